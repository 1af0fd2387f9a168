/*
 * Sends four branch queries: by location, a full paged list, a keyword search and one branch's
 * detail. Each one is a multipart request to the base URL with its own "api" name, the common
 * device fields (device "AND", hardwareId, osVersion, language), username and userid. These four
 * calls send no session token. Every reply is routed through IonMaster.getJsonFutureCallback, so
 * the IonCallback gets a null message on success and the whole reply as data.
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
 * Branch queries against the base URL, shaped like WorkshopTransport. Lists come back in
 * data.LIST_BRANCH with data.NEXT for paging. All methods except getBranchDetail return the
 * future so the caller can cancel the request.
 */
public class BranchTransport extends IonMaster {

    /**
     * latLng must not be null, because the log line below reads it before any request is made.
     */
    public static Future<JsonObject> getNearbyBranch(Context c,
                                                     LatLng latLng,
                                                     IonCallback callback) {
        // latLng is dereferenced here, so a null value throws NullPointerException before any
        // request is sent.
        Log.d("getNearbyBranch", "latlng: " + latLng.toString());
        // The coordinates go out as decimal strings in the "lat" and "long" fields. For example, a
        // latitude of -6.2 becomes "-6.2".
        Future<JsonObject> future = Ion.with(c)
                .load(Util.getBaseUrl())
                .setLogging("IONLOG", Log.DEBUG)
                .setMultipartParameter("api", "get_branch_by_loc")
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
     * page is sent unchanged as the "page" field. The caller takes the value for the following
     * request from data.NEXT in the reply.
     */
    public static Future<JsonObject> getAllBranch(Context context, String page,
                                                  IonCallback callback) {
        Log.d("getAllBranch", "page: " + page);
        // No location or keyword is sent, so the server pages through every branch.
        Future<JsonObject> future = Ion.with(context)
                .load(Util.getBaseUrl())
                .setLogging("IONLOG", Log.DEBUG)
                .setMultipartParameter("api", "get_all_branch")
                .setMultipartParameter("device", "AND")
                .setMultipartParameter("hardwareId", Util.getDeviceId(context))
                .setMultipartParameter("osVersion", Util.getOsVersion())
                .setMultipartParameter("language", Util.getLanguage(context))
                .setMultipartParameter("username", UserStorage.getUserStorage(context).getUsername())
                .setMultipartParameter("userid", UserStorage.getUserStorage(context).getUserId())
                .setMultipartParameter("page", page)
                .asJsonObject();

        // The callback is attached after the future is built, and the same future is returned so
        // the caller can cancel it while it is in flight.
        future.setCallback(
                getJsonFutureCallback(context, callback)
        );

        return future;
    }

    /**
     * keyword and page are sent together, so a new keyword needs its own starting page value from
     * the caller.
     */
    public static Future<JsonObject> searchBranch(Context context,
                                                  String keyword,
                                                  String page,
                                                  IonCallback callback) {
        Log.d("searchBranch", "page: " + page);
        Log.d("searchBranch", "keyword: " + keyword);
        // The fields match getAllBranch, plus "keyword".
        Future<JsonObject> future = Ion.with(context)
                .load(Util.getBaseUrl())
                .setLogging("IONLOG", Log.DEBUG)
                .setMultipartParameter("api", "search_branch")
                .setMultipartParameter("device", "AND")
                .setMultipartParameter("hardwareId", Util.getDeviceId(context))
                .setMultipartParameter("osVersion", Util.getOsVersion())
                .setMultipartParameter("language", Util.getLanguage(context))
                .setMultipartParameter("username", UserStorage.getUserStorage(context).getUsername())
                .setMultipartParameter("userid", UserStorage.getUserStorage(context).getUserId())
                .setMultipartParameter("page", page)
                .setMultipartParameter("keyword", keyword)
                .asJsonObject();

        // Errors reach the caller as a localized message. A network or timeout failure gives
        // check_your_internet_connection, and any other failure gives the generic processing
        // error.
        future.setCallback(
                getJsonFutureCallback(context, callback)
        );

        return future;
    }

    /**
     * Fetches one branch by its code. Nothing is returned, so the caller cannot cancel this
     * request.
     */
    public static void getBranchDetail(Context c, String branchCode,
                                       IonCallback callback) {
        // branchCode is sent as "branch_code" and logged unchanged.
        Log.d("getBranchDetail", "branchCode: " + branchCode);
        // setCallback is chained directly onto asJsonObject, so the future is never stored and
        // cannot be returned.
        Ion.with(c)
                .load(Util.getBaseUrl())
                .setLogging("IONLOG", Log.DEBUG)
                .setMultipartParameter("api", "get_branch_detail")
                .setMultipartParameter("device", "AND")
                .setMultipartParameter("hardwareId", Util.getDeviceId(c))
                .setMultipartParameter("osVersion", Util.getOsVersion())
                .setMultipartParameter("language", Util.getLanguage(c))
                .setMultipartParameter("username", UserStorage.getUserStorage(c).getUsername())
                .setMultipartParameter("userid", UserStorage.getUserStorage(c).getUserId())
                .setMultipartParameter("branch_code", branchCode)
                .asJsonObject()
                .setCallback(
                        getJsonFutureCallback(c, callback)
                );
    }
}
