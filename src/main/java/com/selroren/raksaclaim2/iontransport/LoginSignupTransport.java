/*
 * Sends account requests to the server at Util.getBaseUrl(): registration, password and
 * social-media login, email verification, setup download, the forgot-password code steps,
 * resending verification and setting a new password. Each static method builds one Ion multipart
 * request. Its "api" field names the server action, and it carries the common device fields (a
 * fixed "AND" platform code, hardware id, OS version and language) plus the method's own fields.
 * The reply is parsed as a Gson JsonObject and handed to the callback made by the inherited
 * getJsonFutureCallback. Every call returns at once and the reply arrives later, so the methods
 * share no state beyond what they read from Util, UserStorage and FirebaseStorage.
 */
package com.selroren.raksaclaim2.iontransport;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.ion.Ion;
import com.selroren.raksaclaim2.misc.Util;
import com.selroren.raksaclaim2.storage.FirebaseStorage;
import com.selroren.raksaclaim2.storage.UserStorage;

public class LoginSignupTransport extends IonMaster {

    /**
     * Creates an account with email as "username" plus the password; push_token is the fixed
     * string "testAndroPushtoken" here, not the Firebase token that login reads.
     */
    public static void register (Context context, String email, String password, IonCallback callback) {
        Ion.with(context)
                .load(Util.getBaseUrl())
                .setLogging("IONLOG", Log.DEBUG)
                .setMultipartParameter("api","register_user")
                .setMultipartParameter("device", "AND")
                .setMultipartParameter("hardwareId", Util.getDeviceId(context))
                .setMultipartParameter("osVersion", Util.getOsVersion())
                .setMultipartParameter("language", Util.getLanguage(context))
                .setMultipartParameter("username", email)
                .setMultipartParameter("password", password)
                .setMultipartParameter("push_token", "testAndroPushtoken")
                .asJsonObject()
                .setCallback(getJsonFutureCallback(context, callback));
    }

    /**
     * Logs in with email and password; the reply reaches callback through
     * getJsonFutureCallback(context, callback) once the request finishes.
     */
    public static void login (Context context, String email, String password, IonMaster.IonCallback callback) {

        // These lines only write to the debug log before the request is built and do not affect
        // what is sent; the user id and username come from storage, so they show the previous
        // session's values, not this login's.
        Log.d("LOGIPROFILE2", "Device Id: " + Util.getDeviceId(context));
        Log.d("LOGIPROFILE2" , "Os Version: " + Util.getOsVersion());
        Log.d("LOGIPROFILE2", "Token: " + FirebaseStorage.newInstance(context).getToken());
        Log.d("LOGIPROFILE2", "Language: " + Util.getLanguage(context));
        Log.d("LOGIPROFILE2", "User Id: " + UserStorage.getUserStorage(context).getUserId());
        Log.d("LOGIPROFILE2", "Username: " + UserStorage.getUserStorage(context).getUsername());
        Log.d("LOGIPROFILE2", "Email: " + email);
        Log.d("LOGIPROFILE2", "Push_token: " + FirebaseStorage.newInstance(context).getToken());

        // push_token is read from FirebaseStorage at call time, so whatever token is stored when
        // the method runs is what the server receives.
        Ion.with(context)
                .load(Util.getBaseUrl())
                .setLogging("IONLOG", Log.DEBUG)
                .setMultipartParameter("api","login")
                .setMultipartParameter("device", "AND") //AND for android
                .setMultipartParameter("hardwareId", Util.getDeviceId(context))
                .setMultipartParameter("osVersion", Util.getOsVersion())
                .setMultipartParameter("language", Util.getLanguage(context))
                .setMultipartParameter("username", email)
                .setMultipartParameter("push_token", FirebaseStorage.newInstance(context).getToken())
                .setMultipartParameter("password", password)
                .asJsonObject()
                .setCallback(getJsonFutureCallback(context, callback));
    }

    /**
     * Logs in through an outside account that is identified only by email, with no password; name
     * and loginType are passed unchanged as "name" and "type".
     */
    public static void socialMediaLogin (Context context, String email, String name, String loginType, IonMaster.IonCallback callback) {

        // Debug output only; it prints the same values the request sends, plus the stored user id
        // and username.
        Log.d("LoginTransport", "Device Id: " + Util.getDeviceId(context));
        Log.d("LoginTransport" , "Os Version: " + Util.getOsVersion());
        Log.d("LoginTransport", "Language: " + Util.getLanguage(context));
        Log.d("LoginTransport", "User Id: " + UserStorage.getUserStorage(context).getUserId());
        Log.d("LoginTransport", "Username: " + UserStorage.getUserStorage(context).getUsername());
        Log.d("LoginTransport", "Email: " + email);
        Log.d("LoginTransport", "Name: " + name);
        Log.d("LoginTransport", "Push_token: " + FirebaseStorage.newInstance(context).getToken());
        Log.d("LoginTransport", "Login Type: " + loginType);

        Ion.with(context)
                .load(Util.getBaseUrl())
                .setLogging("IONLOG", Log.DEBUG)
                .setMultipartParameter("api","login_via_sosmed")
                .setMultipartParameter("device", "AND") //AND for android
                .setMultipartParameter("hardwareId", Util.getDeviceId(context))
                .setMultipartParameter("osVersion", Util.getOsVersion())
                .setMultipartParameter("language", Util.getLanguage(context))
                .setMultipartParameter("username", email)
                .setMultipartParameter("push_token", FirebaseStorage.newInstance(context).getToken())
                .setMultipartParameter("name", name)
                .setMultipartParameter("type", loginType)
                .asJsonObject()
                .setCallback(getJsonFutureCallback(context, callback));
    }

    /**
     * Confirms a registration email. Note the argument order, verifyCode before email; the code
     * goes out as "verify_code" and the email as "username".
     */
    public static void verifyEmail (Context context, String verifyCode, String email,IonMaster.IonCallback callback) {
        Ion.with(context)
                .load(Util.getBaseUrl())
                .setLogging("IONLOG", Log.DEBUG)
                .setMultipartParameter("api", "verify_email")
                .setMultipartParameter("device", "AND") //AND for android
                .setMultipartParameter("hardwareId", Util.getDeviceId(context))
                .setMultipartParameter("osVersion", Util.getOsVersion())
                .setMultipartParameter("language", Util.getLanguage(context))
                .setMultipartParameter("username", email)
                .setMultipartParameter("verify_code", verifyCode)
                .asJsonObject()
                .setCallback(getJsonFutureCallback(context, callback));
    }

    /**
     * Downloads setup data for the groups listed in by_gt_code; the reply goes to callback like
     * the other requests.
     */
    public static void getSetup (Context context,IonCallback callback) {

        // Logs the stored last-update value, which the request below does not use.
        Log.d("get_setup","last_uopdate: "+String.valueOf(UserStorage.getUserStorage(context).getLastUpdate()));
        Ion.with(context)
                .load(Util.getBaseUrl())
                .setLogging("IONLOG", Log.DEBUG)
                .setMultipartParameter("api","get_setup")
                .setMultipartParameter("device", "AND") //AND for android
                .setMultipartParameter("hardwareId", Util.getDeviceId(context))
                .setMultipartParameter("osVersion", Util.getOsVersion())
                .setMultipartParameter("language", Util.getLanguage(context))
                .setMultipartParameter("last_update", "0")
                .setMultipartParameter("by_gt_code", "[\"LPRSCLTP\",\"RMASETUP\",\"AUOCP\",\"VHDEP\",\"VEHICLE_PLATE\",\"ECPERIL\",\"SITPL\"]")
                .asJsonObject()
                .setCallback(getJsonFutureCallback(context, callback));

        // The request is asynchronous, so these lines run right after it is queued, before any
        // reply has arrived.
        Log.i("LOGPROFILESET", "getSetup: " + Util.getDeviceId(context));
        Log.i("LOGPROFILESET", "getSetup: " + Util.getOsVersion());
        Log.i("LOGPROFILESET", "getSetup: " + Util.getLanguage(context));
        Log.i("LOGPROFILESET", "getSetup: " + String.valueOf(UserStorage.getUserStorage(context).getLastUpdate()));

    }

    /**
     * First password-recovery step: asks the server to issue a code for email. Unlike the void
     * methods, it returns the Future so the caller can hold on to the pending request, for example
     * to cancel it.
     */
    public static Future<JsonObject> forgotPasswordReqVerCode (Context context,  String email, IonCallback callback) {
        Log.d("forpas1", "email: " + email);
        Future<JsonObject> httpRequest = Ion.with(context)
                .load(Util.getBaseUrl())
                .setLogging("IONLOG", Log.DEBUG)
                .setMultipartParameter("api","get_forgotpass_code")
                .setMultipartParameter("device", "AND") //AND for android
                .setMultipartParameter("hardwareId", Util.getDeviceId(context))
                .setMultipartParameter("osVersion", Util.getOsVersion())
                .setMultipartParameter("language", Util.getLanguage(context))
                .setMultipartParameter("username", email)
                .asJsonObject();

        // The callback is attached to the stored Future before it is returned, so the caller gets
        // a request that already reports to callback.
        httpRequest.setCallback(getJsonFutureCallback(context, callback));

        return httpRequest;

    }

    /**
     * Second recovery step: checks the code the user typed for email. The code is sent as "code",
     * not "verify_code" as in verifyEmail, and arguments are email first, then code.
     */
    public static void forgotPasswordVerifyVerCode (Context context, String email, String verCode, IonCallback callback) {
        Log.d("forpas2", "email: " + email);
        Ion.with(context)
                .load(Util.getBaseUrl())
                .setLogging("IONLOG", Log.DEBUG)
                .setMultipartParameter("api","validate_forgotpass_code")
                .setMultipartParameter("device", "AND") //AND for android
                .setMultipartParameter("hardwareId", Util.getDeviceId(context))
                .setMultipartParameter("osVersion", Util.getOsVersion())
                .setMultipartParameter("language", Util.getLanguage(context))
                .setMultipartParameter("username", email)
                .setMultipartParameter("code", verCode)
                .asJsonObject()
                .setCallback(getJsonFutureCallback(context, callback));
    }

    /**
     * Asks the server to send the verification code again; verCodeDestination is sent as
     * "username" with no other user field, and the Future is returned like in
     * forgotPasswordReqVerCode.
     */
    public static Future<JsonObject> resendVerCode (Context context, String verCodeDestination, IonCallback callback) {
        Log.d("resendVerCode", "verCodeDestination: " + verCodeDestination);

        Future<JsonObject> httpRequest = Ion.with(context)
                .load(Util.getBaseUrl())
                .setLogging("IONLOG", Log.DEBUG)
                .setMultipartParameter("api","resend_verification")
                .setMultipartParameter("device", "AND") //AND for android
                .setMultipartParameter("hardwareId", Util.getDeviceId(context))
                .setMultipartParameter("osVersion", Util.getOsVersion())
                .setMultipartParameter("language", Util.getLanguage(context))
                .setMultipartParameter("username", verCodeDestination)
                .asJsonObject();

        httpRequest.setCallback(getJsonFutureCallback(context, callback));

        return httpRequest;
    }

    /**
     * Final recovery step: sends password as "new_password" for email. Argument order is password
     * then email, the reverse of most methods here, and no recovery code is included in this
     * request.
     */
    public static Future<JsonObject> updateNewPassword (Context context, String password, String email, IonCallback callback) {
        Log.d("forpas3", "email: " + email);
        Future<JsonObject> httpRequest = Ion.with(context)
                .load(Util.getBaseUrl())
                .setLogging("IONLOG", Log.DEBUG)
                .setMultipartParameter("api","update_password")
                .setMultipartParameter("device", "AND") //AND for android
                .setMultipartParameter("hardwareId", Util.getDeviceId(context))
                .setMultipartParameter("osVersion", Util.getOsVersion())
                .setMultipartParameter("language", Util.getLanguage(context))
                .setMultipartParameter("username", email)
                .setMultipartParameter("new_password", password)
                .asJsonObject();

        // Same pattern as the other Future-returning methods: attach the callback, then hand the
        // pending request back.
        httpRequest.setCallback(getJsonFutureCallback(context, callback));

        return httpRequest;
    }
}
