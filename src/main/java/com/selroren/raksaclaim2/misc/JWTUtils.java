/*
 * Decodes the payload of a JWT into a Gson JsonObject without checking its signature, and holds
 * constants for a sign-in service's authorize, token and callback endpoints and client id.
 */
package com.selroren.raksaclaim2.misc;

import android.util.Base64;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;

public class JWTUtils {

    public static final String URL_APPLE_AUTHORIZE = "https://appleid.apple.com/auth/authorize";
    public static final String URL_APPLE_TOKEN = "https://appleid.apple.com/auth/token";
    public static final String URL_APPLE_CALLBACK = "https://claim-service.example/claim/index.php/apple/login/";
    public static final String APPLE_CLIENT_ID = "YOUR_APPLE_CLIENT_ID";

    public static JsonObject decoded(String jwtToken){
        try {
            // The payload is the second dot-separated part, so the token needs at least one dot.
            String[] splitString = jwtToken.split("\\.");
            return (JsonObject) new JsonParser().parse(getJson(splitString[1]));
        } catch (UnsupportedEncodingException e) {
            Log.e("JWT_DECODED", "error : "+e.toString());
        }
        // Null is returned only when UTF-8 decoding is reported unsupported.
        return null;
    }

    private static String getJson(String strEncoded) throws UnsupportedEncodingException{
        // URL_SAFE decodes the base64url alphabet that JWT parts use.
        byte[] decodedBytes = Base64.decode(strEncoded, Base64.URL_SAFE);
        return new String(decodedBytes, "UTF-8");
    }
}
