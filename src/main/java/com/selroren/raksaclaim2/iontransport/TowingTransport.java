/*
 * Sends towing requests and polls a tow driver's location over HTTP through Ion. Each reply is
 * parsed as JSON and handed to IonMaster's shared JSON callback. requestTowing posts the full
 * incident to the base URL, together with device and session fields read from Util and
 * UserStorage. getDriverPosition queries the separate towing URL with only a driver identifier.
 * Neither method waits for the reply: each starts the request and returns, and results arrive
 * later through the given IonCallback.
 */
package com.selroren.raksaclaim2.iontransport;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.ion.Ion;
import com.selroren.raksaclaim2.misc.Util;
import com.selroren.raksaclaim2.storage.UserStorage;

public class TowingTransport extends IonMaster {
    /**
     * Every value goes into the form as a string field, unchanged. The liability and damage panel
     * arguments must already be serialised text, since they are sent as plain fields named
     * list_tpl and damage. The method returns nothing, so the caller has no handle to cancel a
     * submission once it has started.
     */
    public static void requestTowing(Context c, String noPolis,
                                     String unitNo,
                                     String dol, String tol,
                                     String lg, String la,
                                     String addr,
                                     String liabilityJsonString,
                                     String chronology,
                                     String damagePanelJsonString, String isWithClaim,
                                     String vehConditionCode,
                                     String locationFlag,
                                     String province,
                                     String city,
                                     String remarks,
                                     IonCallback callback) {

        // Each argument is written to the debug log before the request is built, so the logged
        // values are exactly what goes into the form below.
        Log.d("requestTowing", "no_polis: " + noPolis);
        Log.d("requestTowing", "unit_no: " + unitNo);
        Log.d("requestTowing", "date_of_loss: " + dol);
        Log.d("requestTowing", "time_of_loss: " + tol);
        Log.d("requestTowing", "long: " + lg);
        Log.d("requestTowing", "lat: " + la);
        Log.d("requestTowing", "address: " + addr);
        Log.d("requestTowing", "liabilityJsonString: " + liabilityJsonString);
        Log.d("requestTowing", "chronology: " + chronology);
        Log.d("requestTowing", "damagePanelJsonString: " + damagePanelJsonString);
        Log.d("requestTowing", "isWithClaim: " + isWithClaim);
        Log.d("requestTowing", "vehConditionCode: " + vehConditionCode);
        Log.d("requestTowing", "locationFlag: " + locationFlag);
        Log.d("requestTowing", "province: " + province);
        Log.d("requestTowing", "city: " + city);
        Log.d("requestTowing", "remarks: " + remarks);


        // Ion sends the multipart fields as a form body, and asJsonObject starts the transfer.
        // Username, userid and token are read from UserStorage at this moment, so they reflect
        // whichever user is stored when the method runs. The cause_code field is fixed and does
        // not depend on any argument.
        Future<JsonObject> future = Ion.with(c)
                .load(Util.getBaseUrl())
                .setLogging("IONLOG", Log.DEBUG)
                .setMultipartParameter("api", "submit_towing")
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
                .setMultipartParameter("token",
                        UserStorage.getUserStorage(c).getToken())
                .setMultipartParameter("no_polis", noPolis)
                .setMultipartParameter("unit_no", unitNo)
                .setMultipartParameter("date_of_loss", dol)
                .setMultipartParameter("time_of_loss", tol)
                .setMultipartParameter("long", lg)
                .setMultipartParameter("lat", la)
                .setMultipartParameter("address", addr)
                .setMultipartParameter("list_tpl", liabilityJsonString)
                .setMultipartParameter("chronology", chronology)
                .setMultipartParameter("damage", damagePanelJsonString)
                .setMultipartParameter("is_wtc", isWithClaim)
                .setMultipartParameter("cause_code", "01")
                .setMultipartParameter("condition_of_vehicle_id", vehConditionCode)
                .setMultipartParameter("location_flag", locationFlag)
                .setMultipartParameter("province", province)
                .setMultipartParameter("city", city)
                .setMultipartParameter("remarks", remarks)
                .asJsonObject();

        // The reply is routed through IonMaster's shared JSON callback, so success and failure
        // reach the caller the same way as in the other transports shown here.
        future.setCallback(getJsonFutureCallback(c, callback));
    }

    /**
     * Unlike requestTowing, this goes to Util.getTowingUrl and sends the driver id in the username
     * field. It includes no device, hardware, session or token fields. The future is returned so
     * the caller can cancel an outstanding request.
     */
    public static Future<JsonObject> getDriverPosition(Context c, String driverId,
                                                       IonCallback callback) {
        Log.d("requestTowing", "driverId: " + driverId);
        Future<JsonObject> future = Ion.with(c)
                .load(Util.getTowingUrl())
                .setLogging("IONLOG", Log.DEBUG)
                .setMultipartParameter("api", "getdriverpossition")
                .setMultipartParameter("username", driverId)
                .asJsonObject();

        future.setCallback(getJsonFutureCallback(c, callback));

        return future;
    }
}
