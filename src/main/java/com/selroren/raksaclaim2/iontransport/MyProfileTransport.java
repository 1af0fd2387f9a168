/*
 * Sends the app's profile and policy requests to the single base URL from Util as multipart
 * requests, each naming its server operation in an "api" field. Most methods send the same leading
 * fields: "AND" as device, hardware id, OS version and language from Util, and the stored
 * username, user id and token read from UserStorage at call time. Each then adds its own fields.
 * Every response is parsed as a JSON object and handed to the caller's IonCallback through the
 * future callback built by getJsonFutureCallback from IonMaster. The class keeps no state, and
 * five methods return the request future while the rest return nothing.
 */
package com.selroren.raksaclaim2.iontransport;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.selroren.raksaclaim2.misc.Util;
import com.selroren.raksaclaim2.storage.UserStorage;

/**
 * Static-only request builders; callers pass a Context, which Ion uses to run the request and Util
 * and UserStorage use to read device and login values.
 */
public class MyProfileTransport extends IonMaster {
    /**
     * Loads the current user's profile and returns the future so the caller can keep or cancel the
     * request besides getting the callback.
     */
    public static Future<JsonObject> getProfileData(Context context, final IonCallback callback) {
        // Logs the same device and user values that the request below sends, so a failed request
        // can be matched against what was sent.
        Log.d("getProfileData","Device Id: " + Util.getDeviceId(context));
        Log.d("getProfileData","Os Version: " + Util.getOsVersion());
        Log.d("getProfileData","Language: " + Util.getLanguage(context));
        Log.d("getProfileData","User Id: " + UserStorage.getUserStorage(context).getUserId());
        Log.d("getProfileData","Username: " + UserStorage.getUserStorage(context).getUsername());

        // Each UserStorage.getUserStorage(context) call below reads the stored values again, so a
        // logout or token refresh between calls changes what is sent.
        Future<JsonObject> result = Ion.with(context)
                .load(Util.getBaseUrl())
                .setLogging("IONLOG", Log.DEBUG)
                .setMultipartParameter("api", "display_my_profile")
                .setMultipartParameter("device", "AND")
                .setMultipartParameter("hardwareId", Util.getDeviceId(context))
                .setMultipartParameter("osVersion", Util.getOsVersion())
                .setMultipartParameter("language", Util.getLanguage(context))
                .setMultipartParameter("username", UserStorage.getUserStorage(context).getUsername())
                .setMultipartParameter("userid", UserStorage.getUserStorage(context).getUserId())
                .setMultipartParameter("token", UserStorage.getUserStorage(context).getToken())
                .asJsonObject();
        // The parsed JSON result, or a failure, goes to the callback made by
        // getJsonFutureCallback, not straight to the caller's IonCallback.
        result.setCallback(getJsonFutureCallback(context, callback));
        // The same future that carries the callback is returned, so cancelling it stops both the
        // request and the delivery.
        return result;
    }

    /**
     * Fetches one page of policies through "get_polis" with isAutoOnly fixed to "0";
     * getPolisTowing sends the same fields but lets the caller choose that flag.
     */
    public static Future<JsonObject> getPolis(Context context, String page,final IonCallback callback){

        // page is passed as a string and sent unchanged; the server decides how it is read.
        Future<JsonObject> result = Ion.with(context)
                .load(Util.getBaseUrl())
                .setLogging("IONLOG", Log.DEBUG)
                .setMultipartParameter("api", "get_polis")
                .setMultipartParameter("device", "AND")
                .setMultipartParameter("hardwareId", Util.getDeviceId(context))
                .setMultipartParameter("osVersion", Util.getOsVersion())
                .setMultipartParameter("language", Util.getLanguage(context))
                .setMultipartParameter("username", UserStorage.getUserStorage(context).getUsername())
                .setMultipartParameter("userid", UserStorage.getUserStorage(context).getUserId())
                .setMultipartParameter("token", UserStorage.getUserStorage(context).getToken())
                .setMultipartParameter("page", page)
                .setMultipartParameter("isAutoOnly","0")
                .asJsonObject();

        // These log lines run after the request is built, so they record the values read during
        // logging, not a copy of the sent request.
        Log.i("LOGIPROFILE", "getPolis: "+Util.getDeviceId(context));
        Log.i("LOGIPROFILE", "getPolis: "+Util.getOsVersion());
        Log.i("LOGIPROFILE", "getPolis: "+Util.getLanguage(context));
        Log.i("LOGIPROFILE", "getPolis: "+UserStorage.getUserStorage(context).getUsername());
        Log.i("LOGIPROFILE", "getPolis: "+UserStorage.getUserStorage(context).getUserId());
        // Result handling matches getProfileData: the shared callback wrapper gets the response,
        // and the future is returned to the caller.
        result.setCallback(getJsonFutureCallback(context, callback));
        return result;
    }

    /**
     * Same "get_polis" request as getPolis, but isAutoOnly comes from the caller, for example "1"
     * instead of the fixed "0".
     */
    public static Future<JsonObject> getPolisTowing(Context context, String page, String isAutoOnly, final IonCallback callback){

        // The field list matches getPolis exactly except the last one, so a change to the shared
        // fields has to be made in both methods.
        Future<JsonObject> result = Ion.with(context)
                .load(Util.getBaseUrl())
                .setLogging("IONLOG", Log.DEBUG)
                .setMultipartParameter("api", "get_polis")
                .setMultipartParameter("device", "AND")
                .setMultipartParameter("hardwareId", Util.getDeviceId(context))
                .setMultipartParameter("osVersion", Util.getOsVersion())
                .setMultipartParameter("language", Util.getLanguage(context))
                .setMultipartParameter("username", UserStorage.getUserStorage(context).getUsername())
                .setMultipartParameter("userid", UserStorage.getUserStorage(context).getUserId())
                .setMultipartParameter("token", UserStorage.getUserStorage(context).getToken())
                .setMultipartParameter("page", page)
                .setMultipartParameter("isAutoOnly",isAutoOnly)
                .asJsonObject();

        // The log tag and prefix still read "getPolis" here, so these entries look the same in the
        // log as those from getPolis.
        Log.i("LOGIPROFILE", "getPolis: "+Util.getDeviceId(context));
        Log.i("LOGIPROFILE", "getPolis: "+Util.getOsVersion());
        Log.i("LOGIPROFILE", "getPolis: "+Util.getLanguage(context));
        Log.i("LOGIPROFILE", "getPolis: "+UserStorage.getUserStorage(context).getUsername());
        Log.i("LOGIPROFILE", "getPolis: "+UserStorage.getUserStorage(context).getUserId());
        // Same callback wiring and return as the other methods that return a future.
        result.setCallback(getJsonFutureCallback(context, callback));
        return result;
    }

    /**
     * Sends "submit_4upgrade_or_renewal" with the policy's identifying fields, all passed as
     * strings and sent unchanged under names that match the parameters.
     */
    public static Future<JsonObject> getsubmit4UpgradeOrRenewal (Context context,
                                                                 String corp_id,
                                                                 String line_of_business,
                                                                 String serial_number,
                                                                 String serial_suffix,
                                                                 String effective_month,
                                                                 String effective_year,
                                                                 String unit_no,
                                                                 String renewal_flag,
                                                                 String reg_no,
                                                                 final IonCallback callback){

        // Unlike most requests in this class, no username field is sent; only userid and token
        // identify the user here.
        Future<JsonObject> result = Ion.with(context)
                .load(Util.getBaseUrl())
                .setLogging("IONLOG", Log.DEBUG)
                .setMultipartParameter("api", "submit_4upgrade_or_renewal")
                .setMultipartParameter("device", "AND")
                .setMultipartParameter("hardwareId", Util.getDeviceId(context))
                .setMultipartParameter("osVersion", Util.getOsVersion())
                .setMultipartParameter("language", Util.getLanguage(context))
                .setMultipartParameter("userid", UserStorage.getUserStorage(context).getUserId())
                .setMultipartParameter("token", UserStorage.getUserStorage(context).getToken())
                .setMultipartParameter("corp_id", corp_id)
                .setMultipartParameter("line_of_business", line_of_business)
                .setMultipartParameter("serial_number", serial_number)
                .setMultipartParameter("serial_suffix", serial_suffix)
                .setMultipartParameter("reg_no", reg_no)
                .setMultipartParameter("effective_month", effective_month)
                .setMultipartParameter("effective_year", effective_year)
                .setMultipartParameter("unit_no", unit_no)
                .setMultipartParameter("renewal_flag", renewal_flag)
                .asJsonObject();

        // The parameter order above differs from the field order in the request (reg_no is sent
        // before effective_month), but multipart fields are matched by name, so order does not
        // matter.
        result.setCallback(getJsonFutureCallback(context, callback));
        return result;

    }


    /**
     * Third "get_polis" variant: same fields as getPolisTowing plus isExpired, so the caller sets
     * both the expiry and auto-only flags for each page.
     */
    public static Future<JsonObject> getPolisWithExpired(Context context, String page, String isExpired, String isAutoOnly, final IonCallback callback){

        // isExpired and isAutoOnly are sent as given; a null or empty value is passed to Ion as
        // is, with no default here.
        Future<JsonObject> result = Ion.with(context)
                .load(Util.getBaseUrl())
                .setLogging("IONLOG", Log.DEBUG)
                .setMultipartParameter("api", "get_polis")
                .setMultipartParameter("device", "AND")
                .setMultipartParameter("hardwareId", Util.getDeviceId(context))
                .setMultipartParameter("osVersion", Util.getOsVersion())
                .setMultipartParameter("language", Util.getLanguage(context))
                .setMultipartParameter("username", UserStorage.getUserStorage(context).getUsername())
                .setMultipartParameter("userid", UserStorage.getUserStorage(context).getUserId())
                .setMultipartParameter("token", UserStorage.getUserStorage(context).getToken())
                .setMultipartParameter("page", page)
                .setMultipartParameter("isExpired",isExpired)
                .setMultipartParameter("isAutoOnly",isAutoOnly)
                .asJsonObject();

        // Returned like the other list requests, so a list screen can cancel an old page load
        // before starting a new one.
        result.setCallback(getJsonFutureCallback(context, callback));
        return result;
    }

    /**
     * Saves the edited profile through "save_my_profile"; it returns nothing, so the caller only
     * learns the outcome through the callback.
     */
    public static void submitProfile(Context context,
                                     String name,
								     String address,
								     String email,
								     String homeNum,
								     String workNum,
								     String mobileNum1,
                                     String mobileNum2,
                                     int isChangeEmail,
                                     String gender,
                                     String dateOfBirth,
								     final IonCallback callback) {
        // Logs every field that is about to be sent, including the personal ones, under the
        // SubmitProfile tag.
        Log.d("SubmitProfile","Device Id: " + Util.getDeviceId(context));
        Log.d("SubmitProfile","Os Version: " + Util.getOsVersion());
        Log.d("SubmitProfile","Language: " + Util.getLanguage(context));
        Log.d("SubmitProfile","User Id: " + UserStorage.getUserStorage(context).getUserId());
        Log.d("SubmitProfile","Username: " + UserStorage.getUserStorage(context).getUsername());
        Log.d("SubmitProfile","Email: " + email);
        Log.d("SubmitProfile","Name: " + name);
        Log.d("SubmitProfile","Address: " + address);
        Log.d("SubmitProfile","MobileNum1: " + mobileNum1);
        Log.d("SubmitProfile","MobileNum2: " + mobileNum2);
        Log.d("SubmitProfile","HomeNum: " + homeNum);
        Log.d("SubmitProfile","WorkNum: " + workNum);
        // isChangeEmail is an int here and logs as a number, for example 1.
        Log.d("SubmitProfile","IsChangeEmail: " + isChangeEmail);
        Log.d("SubmitProfile","gender: " + gender);
        Log.d("SubmitProfile","dateOfBirth: " + dateOfBirth);


        // The builder chain is not stored, so nothing can cancel this request after it starts;
        // only the callback sees its result.
        Ion.with(context)
                .load(Util.getBaseUrl())
                .setLogging("IONLOG", Log.DEBUG)
                .setMultipartParameter("api", "save_my_profile")
                .setMultipartParameter("device", "AND")
                .setMultipartParameter("hardwareId", Util.getDeviceId(context))
                .setMultipartParameter("osVersion", Util.getOsVersion())
                .setMultipartParameter("language", Util.getLanguage(context))
                .setMultipartParameter("username", UserStorage.getUserStorage(context).getUsername())
                .setMultipartParameter("userid", UserStorage.getUserStorage(context).getUserId())
                .setMultipartParameter("token", UserStorage.getUserStorage(context).getToken())
                .setMultipartParameter("name", name)
                .setMultipartParameter("address", address)
                .setMultipartParameter("email", email)
                .setMultipartParameter("no_telp_home", homeNum)
                .setMultipartParameter("no_telp_office", workNum)
                .setMultipartParameter("no_telp_hp_1", mobileNum1)
                .setMultipartParameter("no_telp_hp_2", mobileNum2)
                .setMultipartParameter("is_change_email", String.valueOf(isChangeEmail))
                .setMultipartParameter("gender", gender)
                .setMultipartParameter("date_of_birth", dateOfBirth)
                .asJsonObject()
                .setCallback(getJsonFutureCallback(context, callback));
	}

    /**
     * Removes one policy by sending its id as polis_id through "delete_polis", with the usual user
     * and device fields.
     */
    public static void deletePolis(Context context, String polisId, final IonCallback callback) {
        // No local list is changed here; any view showing the policy has to refresh from the
        // callback result.
        Ion.with(context)
                .load(Util.getBaseUrl())
                .setLogging("IONLOG", Log.DEBUG)
                .setMultipartParameter("api", "delete_polis")
                .setMultipartParameter("device", "AND")
                .setMultipartParameter("hardwareId", Util.getDeviceId(context))
                .setMultipartParameter("osVersion", Util.getOsVersion())
                .setMultipartParameter("language", Util.getLanguage(context))
                .setMultipartParameter("username", UserStorage.getUserStorage(context).getUsername())
                .setMultipartParameter("userid", UserStorage.getUserStorage(context).getUserId())
                .setMultipartParameter("token", UserStorage.getUserStorage(context).getToken())
                .setMultipartParameter("polis_id", polisId)
                .asJsonObject()
                .setCallback(getJsonFutureCallback(context, callback));
    }

    /**
     * Adds a policy by its number and a verification code, sending is_add_polis as "1" together
     * with no_polis and verify_code.
     */
    public static void addPolicyByPolicy(Context context, String policyNum, String verifyCode, final IonCallback callback) {
        // The Device Id, Os Version, Language, User Id and Username lines repeat the log block at
        // the top of most methods here, under this method's own tag.
        Log.d("AddPolicyByPolicy","Device Id: " + Util.getDeviceId(context));
        Log.d("AddPolicyByPolicy","Os Version: " + Util.getOsVersion());
        Log.d("AddPolicyByPolicy","Language: " + Util.getLanguage(context));
        Log.d("AddPolicyByPolicy","User Id: " + UserStorage.getUserStorage(context).getUserId());
        Log.d("AddPolicyByPolicy","Username: " + UserStorage.getUserStorage(context).getUsername());
        Log.d("AddPolicyByPolicy","Policy Number: " + policyNum);
        // Same "add_polis" operation as the other add methods; only the is_add_polis literal and
        // the identifying fields that follow it differ.
        Ion.with(context)
                .load(Util.getBaseUrl())
                .setLogging("IONLOG", Log.DEBUG)
                .setMultipartParameter("api", "add_polis")
                .setMultipartParameter("device", "AND")
                .setMultipartParameter("hardwareId", Util.getDeviceId(context))
                .setMultipartParameter("osVersion", Util.getOsVersion())
                .setMultipartParameter("language", Util.getLanguage(context))
                .setMultipartParameter("username", UserStorage.getUserStorage(context).getUsername())
                .setMultipartParameter("userid", UserStorage.getUserStorage(context).getUserId())
                .setMultipartParameter("token", UserStorage.getUserStorage(context).getToken())
                .setMultipartParameter("is_add_polis", "1")
                .setMultipartParameter("no_polis", policyNum)
                .setMultipartParameter("verify_code", verifyCode)
                .asJsonObject()
                .setCallback(getJsonFutureCallback(context, callback));
    }

    /**
     * Generic form of the "add_polis" request: the caller supplies is_add_polis and all
     * identifying fields, so it can send any combination the fixed-variant methods do not.
     */
    public static void addPolicyGenerally(Context context, String isAddPolis, String gt_key_class,String relationInsured, String no_polis, String param1, String param2, final IonCallback callback) {
        // The log keys here use the field names as sent, unlike the other add methods, which log
        // readable labels.
        Log.d("AddPolicy","hardwareId: " + Util.getDeviceId(context));
        Log.d("AddPolicy","osVersion: " + Util.getOsVersion());
        Log.d("AddPolicy","language: " + Util.getLanguage(context));
        Log.d("AddPolicy","userid: " + UserStorage.getUserStorage(context).getUserId());
        Log.d("AddPolicy","username: " + UserStorage.getUserStorage(context).getUsername());
        Log.d("AddPolicy","is_add_polis: " + isAddPolis);
        Log.d("AddPolicy","gt_key_class: " + gt_key_class);
        Log.d("AddPolicy","relation_insured: " + relationInsured);
        Log.d("AddPolicy","no_polis: " + no_polis);
        Log.d("AddPolicy","param1: " + param1);
        Log.d("AddPolicy","param2: " + param2);
        // param1 and param2 are sent under those literal names; what they hold depends on the
        // isAddPolis value the caller chooses.
        Ion.with(context)
                .load(Util.getBaseUrl())
                .setLogging("IONLOG", Log.DEBUG)
                .setMultipartParameter("api", "add_polis")
                .setMultipartParameter("device", "AND")
                .setMultipartParameter("hardwareId", Util.getDeviceId(context))
                .setMultipartParameter("osVersion", Util.getOsVersion())
                .setMultipartParameter("language", Util.getLanguage(context))
                .setMultipartParameter("username", UserStorage.getUserStorage(context).getUsername())
                .setMultipartParameter("userid", UserStorage.getUserStorage(context).getUserId())
                .setMultipartParameter("token", UserStorage.getUserStorage(context).getToken())
                .setMultipartParameter("is_add_polis", isAddPolis)
                .setMultipartParameter("gt_key_class", gt_key_class)
                .setMultipartParameter("relation_insured", relationInsured)
                .setMultipartParameter("no_polis", no_polis)
                .setMultipartParameter("param1", param1)
                .setMultipartParameter("param2", param2)
                .asJsonObject()
                .setCallback(getJsonFutureCallback(context, callback));
    }

    /**
     * Adds a policy by plate number and claim number, sending is_add_polis as "0".
     */
    public static void addPolicyByClaim(Context context, String platNum, String claimNum, final IonCallback callback) {
        // Reuses the AddPolicyByPolicy log tag, so entries from this method cannot be told apart
        // by tag alone.
        Log.d("AddPolicyByPolicy","Device Id: " + Util.getDeviceId(context));
        Log.d("AddPolicyByPolicy","Os Version: " + Util.getOsVersion());
        Log.d("AddPolicyByPolicy","Language: " + Util.getLanguage(context));
        Log.d("AddPolicyByPolicy","User Id: " + UserStorage.getUserStorage(context).getUserId());
        Log.d("AddPolicyByPolicy","Username: " + UserStorage.getUserStorage(context).getUsername());
        Log.d("AddPolicyByPolicy","platNum: " + platNum);
        Log.d("AddPolicyByPolicy","claimNum: " + claimNum);
        // The plate number goes out under the field name "no_polisi" and the claim number under
        // "no_claim"; these names must match what the server reads for the "0" variant.
        Ion.with(context)
                .load(Util.getBaseUrl())
                .setLogging("IONLOG", Log.DEBUG)
                .setMultipartParameter("api", "add_polis")
                .setMultipartParameter("device", "AND")
                .setMultipartParameter("hardwareId", Util.getDeviceId(context))
                .setMultipartParameter("osVersion", Util.getOsVersion())
                .setMultipartParameter("language", Util.getLanguage(context))
                .setMultipartParameter("username", UserStorage.getUserStorage(context).getUsername())
                .setMultipartParameter("userid", UserStorage.getUserStorage(context).getUserId())
                .setMultipartParameter("token", UserStorage.getUserStorage(context).getToken())
                .setMultipartParameter("is_add_polis", "0")
                .setMultipartParameter("no_polisi", platNum)
                .setMultipartParameter("no_claim", claimNum)
                .asJsonObject()
                .setCallback(getJsonFutureCallback(context, callback));
    }

    /**
     * Adds a policy by policy number plus chassis number, sending is_add_polis as "2".
     */
    public static void addPolicyByChassis(Context context, String chassisNum, String policyNum, final IonCallback callback) {
        Log.d("AddPolicyByPolicy","Device Id: " + Util.getDeviceId(context));
        Log.d("AddPolicyByPolicy","Os Version: " + Util.getOsVersion());
        Log.d("AddPolicyByPolicy","Language: " + Util.getLanguage(context));
        Log.d("AddPolicyByPolicy","User Id: " + UserStorage.getUserStorage(context).getUserId());
        Log.d("AddPolicyByPolicy","Username: " + UserStorage.getUserStorage(context).getUsername());
        Log.d("AddPolicyByPolicy","policyNum: " + policyNum);
        Log.d("AddPolicyByPolicy","chassisNum: " + chassisNum);
        // The chassis number is sent under the field name "no_chasis", the same name
        // addPolicyByContract uses.
        Ion.with(context)
                .load(Util.getBaseUrl())
                .setLogging("IONLOG", Log.DEBUG)
                .setMultipartParameter("api", "add_polis")
                .setMultipartParameter("device", "AND")
                .setMultipartParameter("hardwareId", Util.getDeviceId(context))
                .setMultipartParameter("osVersion", Util.getOsVersion())
                .setMultipartParameter("language", Util.getLanguage(context))
                .setMultipartParameter("username", UserStorage.getUserStorage(context).getUsername())
                .setMultipartParameter("userid", UserStorage.getUserStorage(context).getUserId())
                .setMultipartParameter("token", UserStorage.getUserStorage(context).getToken())
                .setMultipartParameter("is_add_polis", "2")
                .setMultipartParameter("no_polis", policyNum)
                .setMultipartParameter("no_chasis", chassisNum)
                .asJsonObject()
                .setCallback(getJsonFutureCallback(context, callback));
    }

    /**
     * Adds a policy by contract number plus chassis number, sending is_add_polis as "3"; the first
     * parameter is the chassis number, which comes before the contract number.
     */
    public static void addPolicyByContract(Context context, String chassisNum, String contractNum, final IonCallback callback) {
        Log.d("AddPolicyByPolicy","Device Id: " + Util.getDeviceId(context));
        Log.d("AddPolicyByPolicy","Os Version: " + Util.getOsVersion());
        Log.d("AddPolicyByPolicy","Language: " + Util.getLanguage(context));
        Log.d("AddPolicyByPolicy","User Id: " + UserStorage.getUserStorage(context).getUserId());
        Log.d("AddPolicyByPolicy","Username: " + UserStorage.getUserStorage(context).getUsername());
        Log.d("AddPolicyByPolicy","contractNum: " + contractNum);
        Log.d("AddPolicyByPolicy","chassisNum: " + chassisNum);
        // Sends no_contract instead of no_polis, so it is the only add variant here with no policy
        // number field.
        Ion.with(context)
                .load(Util.getBaseUrl())
                .setLogging("IONLOG", Log.DEBUG)
                .setMultipartParameter("api", "add_polis")
                .setMultipartParameter("device", "AND")
                .setMultipartParameter("hardwareId", Util.getDeviceId(context))
                .setMultipartParameter("osVersion", Util.getOsVersion())
                .setMultipartParameter("language", Util.getLanguage(context))
                .setMultipartParameter("username", UserStorage.getUserStorage(context).getUsername())
                .setMultipartParameter("userid", UserStorage.getUserStorage(context).getUserId())
                .setMultipartParameter("token", UserStorage.getUserStorage(context).getToken())
                .setMultipartParameter("is_add_polis", "3")
                .setMultipartParameter("no_contract", contractNum)
                .setMultipartParameter("no_chasis", chassisNum)
                .asJsonObject()
                .setCallback(getJsonFutureCallback(context, callback));
    }

    /**
     * Both the operation name and the field name holding the secret come from the caller, so one
     * method covers several verification-code requests; for example api "x" and fieldName
     * "password" send the value under "password" to operation "x".
     */
    public static void reqVerifyCodeChangeData(Context context,
                                                               String password,
                                                               String fieldName,
                                                               String isWa,
                                                               String api,
                                                               final IonCallback callback){

        // The password value is sent under whatever key fieldName holds, and isWa is sent
        // unchanged as is_by_wa_verification.
        Ion.with(context)
                .load(Util.getBaseUrl())
                .setLogging("IONLOG", Log.DEBUG)
                .setMultipartParameter("api", api)
                .setMultipartParameter("device", "AND")
                .setMultipartParameter("hardwareId", Util.getDeviceId(context))
                .setMultipartParameter("osVersion", Util.getOsVersion())
                .setMultipartParameter("language", Util.getLanguage(context))
                .setMultipartParameter("username", UserStorage.getUserStorage(context).getUsername())
                .setMultipartParameter("userid", UserStorage.getUserStorage(context).getUserId())
                .setMultipartParameter("token", UserStorage.getUserStorage(context).getToken())
                .setMultipartParameter(fieldName, password)
                .setMultipartParameter("is_by_wa_verification", isWa)
                .asJsonObject()
                .setCallback(getJsonFutureCallback(context, callback));
    }

    /**
     * Requests renewal of one policy through "renew_polis", sending both the policy number and the
     * policy id.
     */
    public static void renewPolicy(Context context, String policyNumber, String policyId, final IonCallback callback) {
        // Only the two policy values are logged here, not the device and user block logged by most
        // other methods.
        Log.d("RenewPolicy","policyNumber: " + policyNumber);
        Log.d("RenewPolicy","policyId: " + policyId);
        Ion.with(context)
                .load(Util.getBaseUrl())
                .setLogging("IONLOG", Log.DEBUG)
                .setMultipartParameter("api", "renew_polis")
                .setMultipartParameter("device", "AND")
                .setMultipartParameter("hardwareId", Util.getDeviceId(context))
                .setMultipartParameter("osVersion", Util.getOsVersion())
                .setMultipartParameter("language", Util.getLanguage(context))
                .setMultipartParameter("username", UserStorage.getUserStorage(context).getUsername())
                .setMultipartParameter("userid", UserStorage.getUserStorage(context).getUserId())
                .setMultipartParameter("token", UserStorage.getUserStorage(context).getToken())
                .setMultipartParameter("no_polis", policyNumber)
                .setMultipartParameter("polis_id", policyId)
                .asJsonObject()
                .setCallback(getJsonFutureCallback(context, callback));
    }

    /**
     * Fetches one policy's details through "get_polis_detail" by its id, with the usual user and
     * device fields.
     */
    public static void getPoliyDetail(Context context,
                                     String polisId,
                                     final IonCallback callback) {
        // Logs the usual device and user block plus the id; the id is labelled policyId in the log
        // but sent as polis_id.
        Log.d("getPoliyDetail","Device Id: " + Util.getDeviceId(context));
        Log.d("getPoliyDetail","Os Version: " + Util.getOsVersion());
        Log.d("getPoliyDetail","Language: " + Util.getLanguage(context));
        Log.d("getPoliyDetail","User Id: " + UserStorage.getUserStorage(context).getUserId());
        Log.d("getPoliyDetail","Username: " + UserStorage.getUserStorage(context).getUsername());
        Log.d("getPoliyDetail","policyId: " + polisId);


        // The timeout is 1000*10*60 = 600000 ms, ten minutes, longer than the Ion default used by
        // the other requests here.
        Ion.with(context)
                .load(Util.getBaseUrl())
                .setLogging("IONLOG", Log.DEBUG)
                .setTimeout(1000*10*60)
                .setMultipartParameter("api", "get_polis_detail")
                    .setMultipartParameter("device", "AND")
                .setMultipartParameter("hardwareId", Util.getDeviceId(context))
                .setMultipartParameter("osVersion", Util.getOsVersion())
                .setMultipartParameter("language", Util.getLanguage(context))
                .setMultipartParameter("username", UserStorage.getUserStorage(context).getUsername())
                .setMultipartParameter("userid", UserStorage.getUserStorage(context).getUserId())
                .setMultipartParameter("token", UserStorage.getUserStorage(context).getToken())
                .setMultipartParameter("polis_id", polisId)

                .asJsonObject()
                .setCallback(getJsonFutureCallback(context, callback));
    }

    /**
     * Same "get_polis_detail" operation as getPoliyDetail but sends only language, the policy
     * number and source "agent", with no device, user or token fields.
     */
    public static void getPoliyDetailNoPolicy(Context context,
                                      String polisId,
                                      final IonCallback callback) {
        // Logs the full device and user block under the getPoliyDetail tag, even though this
        // request does not send those user values.
        Log.d("getPoliyDetail","Device Id: " + Util.getDeviceId(context));
        Log.d("getPoliyDetail","Os Version: " + Util.getOsVersion());
        Log.d("getPoliyDetail","Language: " + Util.getLanguage(context));
        Log.d("getPoliyDetail","User Id: " + UserStorage.getUserStorage(context).getUserId());
        Log.d("getPoliyDetail","Username: " + UserStorage.getUserStorage(context).getUsername());
        Log.d("getPoliyDetail","policyId: " + polisId);


        // polisId is sent as policy_no here, not polis_id, so the caller must pass a policy number
        // rather than a record id.
        Ion.with(context)
                .load(Util.getBaseUrl())
                .setLogging("IONLOG", Log.DEBUG)
                .setTimeout(1000*10*60)
                .setMultipartParameter("api", "get_polis_detail")
                .setMultipartParameter("language", Util.getLanguage(context))
                .setMultipartParameter("policy_no", polisId)
                .setMultipartParameter("source", "agent")

                .asJsonObject()
                .setCallback(getJsonFutureCallback(context, callback));
    }

    /**
     * Asks "get_all_badge" for the current user's badge data, sending only the shared fields with
     * nothing specific to the call.
     */
    public static void get_all_badge(Context context, final IonCallback callback) {
        // The response shape is not checked here; the callback wrapper and the caller's
        // IonCallback deal with whatever JSON comes back.
        Ion.with(context)
                .load(Util.getBaseUrl())
                .setLogging("IONLOG", Log.DEBUG)
                .setMultipartParameter("api", "get_all_badge")
                .setMultipartParameter("device", "AND")
                .setMultipartParameter("hardwareId", Util.getDeviceId(context))
                .setMultipartParameter("osVersion", Util.getOsVersion())
                .setMultipartParameter("language", Util.getLanguage(context))
                .setMultipartParameter("username", UserStorage.getUserStorage(context).getUsername())
                .setMultipartParameter("userid", UserStorage.getUserStorage(context).getUserId())
                .setMultipartParameter("token", UserStorage.getUserStorage(context).getToken())
                .asJsonObject()
                .setCallback(getJsonFutureCallback(context, callback));
    }

    /**
     * Asks "generate_schedule_pdf" for one unit's schedule of a policy; the result comes back as
     * JSON, not as file bytes, through the same callback path.
     */
    public static void getSingleUnitPdf(Context context,
                                        String polisNo,
                                        String numSchedule,
                                        final IonCallback callback) {
        // The log labels match the sent field names: polisNo goes out as policy_no and numSchedule
        // as unit_no.
        Log.d("MyProfileTransport", "getSingleUnitPdf: policy_no: "+polisNo);
        Log.d("MyProfileTransport", "getSingleUnitPdf: unit_no: "+numSchedule);
        // setTimeout(2*60*1000) gives 120000 ms, two minutes, to allow for slow PDF generation.
        Ion.with(context)
                .load(Util.getBaseUrl())
                .setTimeout(2*60*1000)
                .setLogging("IONLOG", Log.DEBUG)
                .setMultipartParameter("api", "generate_schedule_pdf")
                .setMultipartParameter("device", "AND")
                .setMultipartParameter("hardwareId", Util.getDeviceId(context))
                .setMultipartParameter("osVersion", Util.getOsVersion())
                .setMultipartParameter("language", Util.getLanguage(context))
                .setMultipartParameter("username", UserStorage.getUserStorage(context).getUsername())
                .setMultipartParameter("userid", UserStorage.getUserStorage(context).getUserId())
                .setMultipartParameter("token", UserStorage.getUserStorage(context).getToken())
                .setMultipartParameter("policy_no", polisNo)
                .setMultipartParameter("unit_no", numSchedule)
                .asJsonObject()
                .setCallback(getJsonFutureCallback(context, callback));
    }

    /**
     * Links a social media account through "update_account_sosmed"; userName is sent as the
     * account type and googleId as the social media email.
     */
    public static void linkSocialMedia(Context context,
                                       String userName,
                                       String googleId,
                                       final IonCallback callback) {
        // The log labels read socmedType and email, which match the fields these values are sent
        // under, not the parameter names.
        Log.d("MyProfileTransport", "linkSocialMedia: socmedType: "+userName);
        Log.d("MyProfileTransport", "linkSocialMedia: email: "+googleId);
        // Only the two linking fields differ from the shared fields; any account type the caller
        // passes is sent unchanged as type.
        Ion.with(context)
                .load(Util.getBaseUrl())
                .setLogging("IONLOG", Log.DEBUG)
                .setMultipartParameter("api", "update_account_sosmed")
                .setMultipartParameter("device", "AND")
                .setMultipartParameter("hardwareId", Util.getDeviceId(context))
                .setMultipartParameter("osVersion", Util.getOsVersion())
                .setMultipartParameter("language", Util.getLanguage(context))
                .setMultipartParameter("username", UserStorage.getUserStorage(context).getUsername())
                .setMultipartParameter("userid", UserStorage.getUserStorage(context).getUserId())
                .setMultipartParameter("token", UserStorage.getUserStorage(context).getToken())
                .setMultipartParameter("type", userName)
                .setMultipartParameter("email_sosmed", googleId)
                .asJsonObject()
                .setCallback(getJsonFutureCallback(context, callback));
    }

    /**
     * Asks "generate_claim_form_pdf" for the claim form of one claim registration number, with the
     * usual user and device fields.
     */
    public static void getClaimFormPdf(Context context, String claimRegNo,
                                       final IonCallback callback) {
        // Logs the claim registration number before sending it as claim_reg_no.
        Log.d("MyProfileTransport", "getClaimFormPdf: claim reg no: "+claimRegNo);
        // Uses the Ion default timeout, unlike getSingleUnitPdf, which sets two minutes for its
        // PDF request.
        Ion.with(context)
                .load(Util.getBaseUrl())
                .setLogging("IONLOG", Log.DEBUG)
                .setMultipartParameter("api", "generate_claim_form_pdf")
                .setMultipartParameter("device", "AND")
                .setMultipartParameter("hardwareId", Util.getDeviceId(context))
                .setMultipartParameter("osVersion", Util.getOsVersion())
                .setMultipartParameter("language", Util.getLanguage(context))
                .setMultipartParameter("username", UserStorage.getUserStorage(context).getUsername())
                .setMultipartParameter("userid", UserStorage.getUserStorage(context).getUserId())
                .setMultipartParameter("token", UserStorage.getUserStorage(context).getToken())
                .setMultipartParameter("claim_reg_no",claimRegNo )
                .asJsonObject()
                .setCallback(getJsonFutureCallback(context, callback));
    }
}
