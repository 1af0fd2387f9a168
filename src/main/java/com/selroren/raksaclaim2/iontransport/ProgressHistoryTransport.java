/*
 * Requests the claim, towing, simulation and renewal lists for the logged-in user, plus single
 * claim and towing records, a simulation status update and a history deletion. Each static method
 * reads the stored userid and token from UserStorage and device facts from Util. It puts them in a
 * multipart form aimed at Util.getBaseUrl(), with an "api" field naming the operation, and asks
 * Ion for the reply parsed as a JsonObject. It then attaches the callback from the inherited
 * getJsonFutureCallback and returns the same future. No state is kept between calls; the only
 * shared input is the login held in UserStorage.
 */
package com.selroren.raksaclaim2.iontransport;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.ion.Ion;
import com.selroren.raksaclaim2.misc.Util;
import com.selroren.raksaclaim2.storage.UserStorage;

/**
 * Every method shown is static, so none needs an instance; extending IonMaster is what gives them
 * getJsonFutureCallback.
 */
public class ProgressHistoryTransport extends IonMaster {
    /**
     * Fetches the combined history with page fixed to "1", so unlike the typed list methods below
     * it cannot reach later pages.
     */
    public static Future<JsonObject> getAllHistory(Context context, IonCallback ionCallback) {
        // Debug output only; the "email" label actually prints the stored username.
        Log.d("Get_All_History", "email: " + UserStorage.getUserStorage(context).getUsername());
        Log.d("Get_All_History", "userid: " + UserStorage.getUserStorage(context).getUserId());
        // The stored user fields are read again for each parameter as the chain runs, so the
        // request carries whatever login is stored at call time. asJsonObject starts the request
        // and returns a future that completes with the parsed reply.
        Future<JsonObject> req = Ion.with(context)
                .load(Util.getBaseUrl())
                .setLogging("IONLOG", Log.DEBUG)
                .setMultipartParameter("api", "get_history")
                .setMultipartParameter("device", "AND")
                .setMultipartParameter("hardwareId", Util.getDeviceId(context))
                .setMultipartParameter("osVersion", Util.getOsVersion())
                .setMultipartParameter("language", Util.getLanguage(context))
                .setMultipartParameter("username", UserStorage.getUserStorage(context).getUsername())
                .setMultipartParameter("userid", UserStorage.getUserStorage(context).getUserId())
                .setMultipartParameter("token", UserStorage.getUserStorage(context).getToken())
                .setMultipartParameter("page", "1")
                .asJsonObject();

        // The caller's IonCallback is wrapped and bound to the future here, so results reach the
        // caller through that callback. The returned future is still useful, for example to cancel
        // the request.
        req.setCallback(getJsonFutureCallback(context,ionCallback));

        return req;
    }

    /**
     * Same request shape as getAllHistory, but with api "get_claim_history" and the caller's page
     * string passed through unchanged. The page is not parsed or range-checked here.
     */
    public static Future<JsonObject> getClaimHistory(Context context, String page, IonCallback ionCallback) {
        // These lines reuse the Get_All_History tag, so their log entries mix with those of
        // getAllHistory and the towing methods.
        Log.d("Get_All_History", "email: " + UserStorage.getUserStorage(context).getUsername());
        Log.d("Get_All_History", "userid: " + UserStorage.getUserStorage(context).getUserId());
        Log.d("Get_All_History", "page: " + page);
        // The only differences from the other list calls are the api value and the page field,
        // which takes the argument instead of a constant.
        Future<JsonObject> req = Ion.with(context)
                .load(Util.getBaseUrl())
                .setLogging("IONLOG", Log.DEBUG)
                .setMultipartParameter("api", "get_claim_history")
                .setMultipartParameter("device", "AND")
                .setMultipartParameter("hardwareId", Util.getDeviceId(context))
                .setMultipartParameter("osVersion", Util.getOsVersion())
                .setMultipartParameter("language", Util.getLanguage(context))
                .setMultipartParameter("username", UserStorage.getUserStorage(context).getUsername())
                .setMultipartParameter("userid", UserStorage.getUserStorage(context).getUserId())
                .setMultipartParameter("token", UserStorage.getUserStorage(context).getToken())
                .setMultipartParameter("page", page)
                .asJsonObject();

        // Wired exactly like getAllHistory; the result type is the same JsonObject whatever the
        // api.
        req.setCallback(getJsonFutureCallback(context,ionCallback));

        return req;
    }

    /**
     * Lists claims still in progress. The api string "get_claim_progres" is the only field naming
     * the operation, so it has to stay character for character as written.
     */
    public static Future<JsonObject> getProgressClaim(Context context, String page, IonCallback ionCallback) {
        Log.d("Get_All_History", "email: " + UserStorage.getUserStorage(context).getUsername());
        Log.d("Get_All_History", "userid: " + UserStorage.getUserStorage(context).getUserId());
        Log.d("Get_All_History", "page: " + page);
        // These lines echo each request field under the Get_All_History_Tab tag, except the token.
        // They are typed out by hand, so a change to the chain below will not show up in these
        // logs unless they are edited too.
        Log.d("Get_All_History_Tab", "api: get_claim_progres");
        Log.d("Get_All_History_Tab", "device: AND");
        Log.d("Get_All_History_Tab", "hardwareId: " + Util.getDeviceId(context));
        Log.d("Get_All_History_Tab", "osVersion: " + Util.getOsVersion());
        Log.d("Get_All_History_Tab", "language: " + Util.getLanguage(context));
        Log.d("Get_All_History_Tab", "username: " + UserStorage.getUserStorage(context).getUsername());
        Log.d("Get_All_History_Tab", "userid: " + UserStorage.getUserStorage(context).getUserId());

        Log.d("Get_All_History_Tab", "page: " + page);
        // Apart from the api value, this body carries the same fields as getClaimHistory, page
        // included.
        Future<JsonObject> req = Ion.with(context)
                .load(Util.getBaseUrl())
                .setLogging("IONLOG", Log.DEBUG)
                .setMultipartParameter("api", "get_claim_progres")
                .setMultipartParameter("device", "AND")
                .setMultipartParameter("hardwareId", Util.getDeviceId(context))
                .setMultipartParameter("osVersion", Util.getOsVersion())
                .setMultipartParameter("language", Util.getLanguage(context))
                .setMultipartParameter("username", UserStorage.getUserStorage(context).getUsername())
                .setMultipartParameter("userid", UserStorage.getUserStorage(context).getUserId())
                .setMultipartParameter("token", UserStorage.getUserStorage(context).getToken())
                .setMultipartParameter("page", page)
                .asJsonObject();

        req.setCallback(getJsonFutureCallback(context,ionCallback));

        return req;
    }

    /**
     * Paged list of towing requests in progress; the page string is sent as given, like the claim
     * list methods.
     */
    public static Future<JsonObject> getTowingProgress(Context context, String page, IonCallback ionCallback) {
        Log.d("Get_All_History", "email: " + UserStorage.getUserStorage(context).getUsername());
        Log.d("Get_All_History", "userid: " + UserStorage.getUserStorage(context).getUserId());
        Log.d("Get_All_History", "page: " + page);
        // Built the same way as the claim lists, with api "get_towing_progress".
        Future<JsonObject> req = Ion.with(context)
                .load(Util.getBaseUrl())
                .setLogging("IONLOG", Log.DEBUG)
                .setMultipartParameter("api", "get_towing_progress")
                .setMultipartParameter("device", "AND")
                .setMultipartParameter("hardwareId", Util.getDeviceId(context))
                .setMultipartParameter("osVersion", Util.getOsVersion())
                .setMultipartParameter("language", Util.getLanguage(context))
                .setMultipartParameter("username", UserStorage.getUserStorage(context).getUsername())
                .setMultipartParameter("userid", UserStorage.getUserStorage(context).getUserId())
                .setMultipartParameter("token", UserStorage.getUserStorage(context).getToken())
                .setMultipartParameter("page", page)
                .asJsonObject();

        req.setCallback(getJsonFutureCallback(context,ionCallback));

        return req;
    }

    /**
     * Paged list of past towing requests, sent under api "get_towing_history"; it pairs with
     * getTowingProgress the way getClaimHistory pairs with getProgressClaim.
     */
    public static Future<JsonObject> getHistoryTowing(Context context, String page, IonCallback ionCallback) {
        Log.d("Get_All_History", "email: " + UserStorage.getUserStorage(context).getUsername());
        Log.d("Get_All_History", "userid: " + UserStorage.getUserStorage(context).getUserId());
        Log.d("Get_All_History", "page: " + page);
        Future<JsonObject> req = Ion.with(context)
                .load(Util.getBaseUrl())
                .setLogging("IONLOG", Log.DEBUG)
                .setMultipartParameter("api", "get_towing_history")
                .setMultipartParameter("device", "AND")
                .setMultipartParameter("hardwareId", Util.getDeviceId(context))
                .setMultipartParameter("osVersion", Util.getOsVersion())
                .setMultipartParameter("language", Util.getLanguage(context))
                .setMultipartParameter("username", UserStorage.getUserStorage(context).getUsername())
                .setMultipartParameter("userid", UserStorage.getUserStorage(context).getUserId())
                .setMultipartParameter("token", UserStorage.getUserStorage(context).getToken())
                .setMultipartParameter("page", page)
                .asJsonObject();

        req.setCallback(getJsonFutureCallback(context,ionCallback));

        return req;
    }

    /**
     * Fetches one claim, identified by its registration number in no_reg instead of a page, and
     * writes no debug log lines.
     */
    public static Future<JsonObject> getClaimHistoryDetail(Context context, String noReg, IonCallback ionCallback) {
        // Carries the same user and device fields as the list calls, so only the api value and
        // no_reg identify the record.
        Future<JsonObject> req = Ion.with(context)
                .load(Util.getBaseUrl())
                .setLogging("IONLOG", Log.DEBUG)
                .setMultipartParameter("api", "get_detail_claim")
                .setMultipartParameter("device", "AND")
                .setMultipartParameter("hardwareId", Util.getDeviceId(context))
                .setMultipartParameter("osVersion", Util.getOsVersion())
                .setMultipartParameter("language", Util.getLanguage(context))
                .setMultipartParameter("username", UserStorage.getUserStorage(context).getUsername())
                .setMultipartParameter("userid", UserStorage.getUserStorage(context).getUserId())
                .setMultipartParameter("token", UserStorage.getUserStorage(context).getToken())
                .setMultipartParameter("no_reg", noReg)
                .asJsonObject();
        req.setCallback(getJsonFutureCallback(context,ionCallback));

        return req;
    }

    /**
     * This method and the next three send userid and token but no username field, unlike the claim
     * and towing calls in this class.
     */
    public static Future<JsonObject> get_4upgrade_and_renewal_history(Context context, String page, IonCallback ionCallback) {
        Future<JsonObject> req = Ion.with(context)
                .load(Util.getBaseUrl())
                .setLogging("IONLOG", Log.DEBUG)
                .setMultipartParameter("api", "get_4upgrade_and_renewal_history")
                .setMultipartParameter("device", "AND")
                .setMultipartParameter("hardwareId", Util.getDeviceId(context))
                .setMultipartParameter("osVersion", Util.getOsVersion())
                .setMultipartParameter("language", Util.getLanguage(context))
                .setMultipartParameter("userid", UserStorage.getUserStorage(context).getUserId())
                .setMultipartParameter("token", UserStorage.getUserStorage(context).getToken())
                .setMultipartParameter("page", page)
                .asJsonObject();

        // The callback is attached before returning, as in every method here.
        req.setCallback(getJsonFutureCallback(context,ionCallback));
        return req;
    }

    /**
     * Paged simulation progress list; apart from the api value its body matches
     * get_4upgrade_and_renewal_history.
     */
    public static Future<JsonObject> get_simulation_progress(Context context, String page, IonCallback ionCallback) {
        Future<JsonObject> req = Ion.with(context)
                .load(Util.getBaseUrl())
                .setLogging("IONLOG", Log.DEBUG)
                .setMultipartParameter("api", "get_simulation_progress")
                .setMultipartParameter("device", "AND")
                .setMultipartParameter("hardwareId", Util.getDeviceId(context))
                .setMultipartParameter("osVersion", Util.getOsVersion())
                .setMultipartParameter("language", Util.getLanguage(context))
                .setMultipartParameter("userid", UserStorage.getUserStorage(context).getUserId())
                .setMultipartParameter("token", UserStorage.getUserStorage(context).getToken())
                .setMultipartParameter("page", page)
                .asJsonObject();

        req.setCallback(getJsonFutureCallback(context,ionCallback));
        return req;
    }

    /**
     * Paged simulation history; same fields as get_simulation_progress, differing only in the api
     * value.
     */
    public static Future<JsonObject> get_simulation_history(Context context, String page, IonCallback ionCallback) {
        Future<JsonObject> req = Ion.with(context)
                .load(Util.getBaseUrl())
                .setLogging("IONLOG", Log.DEBUG)
                .setMultipartParameter("api", "get_simulation_history")
                .setMultipartParameter("device", "AND")
                .setMultipartParameter("hardwareId", Util.getDeviceId(context))
                .setMultipartParameter("osVersion", Util.getOsVersion())
                .setMultipartParameter("language", Util.getLanguage(context))
                .setMultipartParameter("userid", UserStorage.getUserStorage(context).getUserId())
                .setMultipartParameter("token", UserStorage.getUserStorage(context).getToken())
                .setMultipartParameter("page", page)
                .asJsonObject();

        req.setCallback(getJsonFutureCallback(context, ionCallback));
        return req;
    }

    /**
     * The only update call in the simulation group: it sends no_reg, uw_class and status as given.
     * Their allowed values are decided by the server and not checked here.
     */
    public static Future<JsonObject> update_simulation_fua(Context context, String noReg, String uwClass, String status, IonCallback ionCallback) {
        Future<JsonObject> req = Ion.with(context)
                .load(Util.getBaseUrl())
                .setLogging("IONLOG", Log.DEBUG)
                .setMultipartParameter("api", "update_simulation_fua")
                .setMultipartParameter("device", "AND")
                .setMultipartParameter("hardwareId", Util.getDeviceId(context))
                .setMultipartParameter("osVersion", Util.getOsVersion())
                .setMultipartParameter("language", Util.getLanguage(context))
                .setMultipartParameter("userid", UserStorage.getUserStorage(context).getUserId())
                .setMultipartParameter("token", UserStorage.getUserStorage(context).getToken())
                .setMultipartParameter("no_reg", noReg)
                .setMultipartParameter("uw_class", uwClass)
                .setMultipartParameter("status", status)
                .asJsonObject();

        req.setCallback(getJsonFutureCallback(context,ionCallback));
        return req;
    }

    /**
     * Towing counterpart of getClaimHistoryDetail, with a single log line for the no_reg it asks
     * for.
     */
    public static Future<JsonObject> getTowingHistoryDetail(Context context, String noReg, IonCallback ionCallback) {
        Log.d("getTowingHistoryDetail", "no_reg: " + noReg);
        Future<JsonObject> req = Ion.with(context)
                .load(Util.getBaseUrl())
                .setLogging("IONLOG", Log.DEBUG)
                .setMultipartParameter("api", "get_detail_towing")
                .setMultipartParameter("device", "AND")
                .setMultipartParameter("hardwareId", Util.getDeviceId(context))
                .setMultipartParameter("osVersion", Util.getOsVersion())
                .setMultipartParameter("language", Util.getLanguage(context))
                .setMultipartParameter("username", UserStorage.getUserStorage(context).getUsername())
                .setMultipartParameter("userid", UserStorage.getUserStorage(context).getUserId())
                .setMultipartParameter("token", UserStorage.getUserStorage(context).getToken())
                .setMultipartParameter("no_reg", noReg)
                .asJsonObject();
        req.setCallback(getJsonFutureCallback(context,ionCallback));

        return req;
    }

    /**
     * Despite its name it calls the generic "delete_history" api. history_type travels beside
     * no_reg so the server can tell which kind of record the number refers to.
     */
    public static Future<JsonObject> deleteTowingHistory(Context context, String noReg, String historyType, IonCallback ionCallback) {
        Log.d("deleteTowingHistory", "no_reg: " + noReg);
        Log.d("deleteTowingHistory", "history_type: " + historyType);
        Future<JsonObject> req = Ion.with(context)
                .load(Util.getBaseUrl())
                .setLogging("IONLOG", Log.DEBUG)
                .setMultipartParameter("api", "delete_history")
                .setMultipartParameter("device", "AND")
                .setMultipartParameter("hardwareId", Util.getDeviceId(context))
                .setMultipartParameter("osVersion", Util.getOsVersion())
                .setMultipartParameter("language", Util.getLanguage(context))
                .setMultipartParameter("username", UserStorage.getUserStorage(context).getUsername())
                .setMultipartParameter("userid", UserStorage.getUserStorage(context).getUserId())
                .setMultipartParameter("token", UserStorage.getUserStorage(context).getToken())
                .setMultipartParameter("no_reg", noReg)
                .setMultipartParameter("history_type", historyType)
                .asJsonObject();
        // Any success or failure of the delete reaches the caller only through the wrapped
        // callback.
        req.setCallback(getJsonFutureCallback(context,ionCallback));

        return req;
    }

}
