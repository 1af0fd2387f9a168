package com.selroren.raksaclaim2.iontransport

import com.selroren.raksaclaim2.misc.Util
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import org.json.JSONTokener

class AppleReqToken {
    fun requestForAccessToken(code: String, clientSecret: String, callback: IonMaster.IonCallback) {
        var postData = "grant_type=authorization_code&code=$code"
        postData += "&redirect_uri=https://insurer-portal.example/claim/index.php/apple/login/"
        postData += "&client_id=APPLE_CLIENT_ID"
        postData += "&client_secret=$clientSecret"

        // The callback runs on this background scope, not the main thread.
        val scope : CoroutineScope = CoroutineScope(Dispatchers.Default)
        scope.launch {
            val connection= withContext(Dispatchers.IO){
                URL(Util.getServerUrl() + "/apple/auth/token").openConnection() as HttpURLConnection
            }
            val jsonObject = try {
            // Method and headers must be set before outputStream is opened, because opening it
            // sends the request.
            connection.requestMethod = "POST"
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            connection.doInput = true
            connection.doOutput = true

            withContext(Dispatchers.IO){
                OutputStreamWriter(connection.outputStream).use { wr ->
                    wr.write(postData)
                    wr.flush()
                }
            }

            // Receive post results from server
            val s_response = connection.inputStream.bufferedReader().use { it.readText() }
            // Reading inputStream throws IOException on a non-2xx status, and the cast throws if
            // the body is not a JSON object; either way the callback gets the failure and no data.
            JSONTokener(s_response).nextValue() as JSONObject
            } catch (e: Exception) {
                callback.onReadyCallback(e.toString(), null)
                return@launch
            } finally {
                connection.disconnect()
            }
            // Called outside the try, so a failure in the caller's own handling is not reported
            // to it a second time as a failed request.
            callback.onReadyCallback(null, jsonObject)
        }
    }
}
