/*
 * Queries workshops, workshop comments and the province list. Each query is a multipart post to
 * the base URL, and its JSON reply goes through IonMaster's shared callback. Every method starts
 * the request before returning, and the callback runs later, so results never arrive through the
 * return value itself. All seven calls send device, hardware id, OS version, language and userid.
 * Only some add username or the session token, as noted on each method. Paged calls take the page
 * value as a string and pass it through unchanged.
 */
package com.selroren.raksaclaim2.iontransport;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.ion.Ion;
import com.selroren.raksaclaim2.misc.Util;
import com.selroren.raksaclaim2.storage.UserStorage;

/**
 * Workshop queries against the base URL. Each method builds a multipart form, starts it and wires
 * IonMaster's JSON callback. Each returns the future so the caller can cancel the request.
 */
public class WorkshopTransport extends IonMaster {
    /**
     * Sends page and regional_code along with username and userid, but no token.
     */
    public static
    Future<JsonObject> getAllWorkshop(Context c, String page,
                                      String regionalCode,
                                      IonCallback callback) {
        // Only the page is logged here; regionalCode is not.
        Log.d("getAllWorkshop", "page: " + page);
        Future<JsonObject> future = Ion.with(c)
                .load(Util.getBaseUrl())
                .setLogging("IONLOG", Log.DEBUG)
                .setMultipartParameter("api", "get_workshop")
                .setMultipartParameter("device", "AND")
                .setMultipartParameter("hardwareId",
                        Util.getDeviceId(c))
                .setMultipartParameter("osVersion",
                        Util.getOsVersion())
                .setMultipartParameter("language",
                        Util.getLanguage(c))
                .setMultipartParameter("username",
                        UserStorage.getUserStorage(c).getUsername())
                .setMultipartParameter("userid",
                        UserStorage.getUserStorage(c).getUserId())
                .setMultipartParameter("page", page)
                .setMultipartParameter("regional_code", regionalCode)
                .asJsonObject();

        future.setCallback(
                getJsonFutureCallback(c, callback)
        );

        return future;
    }

    /**
     * Sends the province by name in the province field, together with token and userid but no
     * username. Its log line reuses the getAllWorkshop tag.
     */
    public static
	Future<JsonObject> getWorkshopByProvince(Context context, String page,
                                               String provinceName,
                                               IonMaster.IonCallback callback) {
        Log.d("getAllWorkshop", "page: " + page);
        Future<JsonObject> future = Ion.with(context)
                .load(Util.getBaseUrl())
                .setLogging("IONLOG", Log.DEBUG)
                .setMultipartParameter("api", "get_workshop_by_province")
                .setMultipartParameter("device", "AND")
                .setMultipartParameter("hardwareId", Util.getDeviceId(context))
                .setMultipartParameter("osVersion", Util.getOsVersion())
                .setMultipartParameter("token", UserStorage.getUserStorage(context).getToken())
                .setMultipartParameter("language", Util.getLanguage(context))
                .setMultipartParameter("userid", UserStorage.getUserStorage(context).getUserId())
                .setMultipartParameter("page", page)
                .setMultipartParameter("province", provinceName)
                .asJsonObject();

        future.setCallback(
                getJsonFutureCallback(context, callback)
        );

        return future;
    }

    /**
     * The coordinates go out as separate lat and long fields, each produced by String.valueOf on
     * the double. For example, latitude -6.2 and longitude 106.8 are sent as "-6.2" and "106.8".
     * No page field is sent.
     */
    public static
    Future<JsonObject> getNearbyWorkshop(Context c,
                                         LatLng latLng,
                                         IonCallback callback) {
        // latLng.toString() is called while logging, so a null latLng throws NullPointerException
        // here, before any request is made.
        Log.d("getNearbyBranch", "latlng: " + latLng.toString());
        Future<JsonObject> future = Ion.with(c)
                .load(Util.getBaseUrl())
                .setLogging("IONLOG", Log.DEBUG)
                .setMultipartParameter("api", "get_workshop_by_loc")
                .setMultipartParameter("device", "AND")
                .setMultipartParameter("hardwareId", Util.getDeviceId(c))
                .setMultipartParameter("osVersion", Util.getOsVersion())
                .setMultipartParameter("language", Util.getLanguage(c))
                .setMultipartParameter("username", UserStorage.getUserStorage(c).getUsername())
                .setMultipartParameter("userid", UserStorage.getUserStorage(c).getUserId())
                .setMultipartParameter("lat", String.valueOf(latLng.latitude).trim())
                .setMultipartParameter("long", String.valueOf(latLng.longitude).trim())
                .asJsonObject();

        future.setCallback(
                getJsonFutureCallback(c, callback)
        );

        return future;
    }

    /**
     * Fetches one workshop, sending the code as company_code.
     */
    public static Future<JsonObject> getWorkshopDetail(Context c, String workshopCode,
                                         IonCallback callback) {
        // Sends username and userid but no token. The code argument is the only query field beyond
        // the shared device and user fields.
        Log.d("getWorkshopDetail", "workshopCode: " + workshopCode);
        Future<JsonObject> future = Ion.with(c)
                .load(Util.getBaseUrl())
                .setLogging("IONLOG", Log.DEBUG)
                .setMultipartParameter("api", "get_workshop_detail")
                .setMultipartParameter("device", "AND")
                .setMultipartParameter("hardwareId", Util.getDeviceId(c))
                .setMultipartParameter("osVersion", Util.getOsVersion())
                .setMultipartParameter("language", Util.getLanguage(c))
                .setMultipartParameter("username", UserStorage.getUserStorage(c).getUsername())
                .setMultipartParameter("userid", UserStorage.getUserStorage(c).getUserId())
                .setMultipartParameter("company_code", workshopCode)
                .asJsonObject();

        future.setCallback(
                getJsonFutureCallback(c, callback)
        );

        return future;
    }

    /**
     * keyword and page are sent as given, with no trimming or empty check, and no token is
     * included.
     */
    public static Future<JsonObject> searchWorkshop(Context context,
                                                             String keyword,
                                                             String page,
                                                             IonCallback callback) {
        // These lines log under the getAllBranch tag, so a logcat filter on that tag shows search
        // calls too.
        Log.d("getAllBranch", "page: " + page);
        Log.d("getAllBranch", "keyword: " + keyword);
        Future<JsonObject> future = Ion.with(context)
                .load(Util.getBaseUrl())
                .setLogging("IONLOG", Log.DEBUG)
                .setMultipartParameter("api", "search_workshop")
                .setMultipartParameter("device", "AND")
                .setMultipartParameter("hardwareId", Util.getDeviceId(context))
                .setMultipartParameter("osVersion", Util.getOsVersion())
                .setMultipartParameter("language", Util.getLanguage(context))
                .setMultipartParameter("username", UserStorage.getUserStorage(context).getUsername())
                .setMultipartParameter("userid", UserStorage.getUserStorage(context).getUserId())
                .setMultipartParameter("page", page)
                .setMultipartParameter("keyword", keyword)
                .asJsonObject();

        future.setCallback(
                getJsonFutureCallback(context, callback)
        );

        return future;
    }

    /**
     * This is the only call in this class that sends username, userid and token together. Comments
     * are paged by page and keyed on company_code, the same field getWorkshopDetail uses for its
     * code.
     */
    public static Future<JsonObject> getWorkshopComment(Context context,
                                                                 String page,
                                                                 String companyCode,
                                                                 IonMaster.IonCallback callback) {
        Log.d("getCommentWorkshop", "page: " + page);
        Log.d("getCommentWorkshop", "companyCode: " + companyCode);
        Future<JsonObject> future = Ion.with(context)
                .load(Util.getBaseUrl())
                .setLogging("IONLOG", Log.DEBUG)
                .setMultipartParameter("api", "get_comment_workshop")
                .setMultipartParameter("device", "AND")
                .setMultipartParameter("hardwareId", Util.getDeviceId(context))
                .setMultipartParameter("osVersion", Util.getOsVersion())
                .setMultipartParameter("language", Util.getLanguage(context))
                .setMultipartParameter("username", UserStorage.getUserStorage(context).getUsername())
                .setMultipartParameter("userid", UserStorage.getUserStorage(context).getUserId())
                .setMultipartParameter("token", UserStorage.getUserStorage(context).getToken())
                .setMultipartParameter("page", page)
                .setMultipartParameter("company_code", companyCode)
                .asJsonObject();

        future.setCallback(
                getJsonFutureCallback(context, callback)
        );

        return future;
    }

    /**
     * Takes nothing beyond the context and callback, so every call posts the same form. It sends
     * userid and token but no username and no page field.
     */
    public static Future<JsonObject> getAllProvinces(Context context,
                                                     IonMaster.IonCallback callback) {
        Future<JsonObject> future = Ion.with(context)
                .load(Util.getBaseUrl())
                .setLogging("IONLOG", Log.DEBUG)
                .setMultipartParameter("api", "get_all_provinces")
                .setMultipartParameter("device", "AND")
                .setMultipartParameter("hardwareId", Util.getDeviceId(context))
                .setMultipartParameter("osVersion", Util.getOsVersion())
                .setMultipartParameter("language", Util.getLanguage(context))
                .setMultipartParameter("userid", UserStorage.getUserStorage(context).getUserId())
                .setMultipartParameter("token", UserStorage.getUserStorage(context).getToken())
                .asJsonObject();

        future.setCallback(
                getJsonFutureCallback(context, callback)
        );

        return future;
    }
}
