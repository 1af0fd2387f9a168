/*
 * Fetches vehicle lookup lists and submits a vehicle simulation. Each is a multipart post whose
 * JSON reply is delivered through IonMaster's shared callback. The lookups go to the agent base
 * URL and carry no device, user or token fields; only the simulation goes to the base URL with
 * device and session fields. The lookups chain by argument: the make from getVehicleMake is passed
 * into getVehicleCategory, and both make and category are passed into getVehicleModel. No method
 * here returns the future, so these requests cannot be cancelled by the caller.
 */
package com.selroren.raksaclaim2.iontransport;

import android.content.Context;
import android.util.Log;

import com.koushikdutta.ion.Ion;
import com.selroren.raksaclaim2.misc.Util;
import com.selroren.raksaclaim2.storage.UserStorage;

public class VehicleTransport extends IonMaster {
    /**
     * Every argument is sent unchanged as a form field, with vehicle_year going out under the key
     * year. The session userid and token are read from UserStorage when the form is built, and no
     * username is sent.
     */
    public static void submit_simulation_4auto_or_motor(
            Context context,
            String vehicle_make,
            String vehicle_category,
            String vehicle_model,
            String price,
            String license_plate,
            String vehicle_reg_no,
            String vehicle_year,
            String usage,
            String occupation,
            String coverage_desc,
            String coverage_type,
            String uw_coverage,
            String uw_class,
            IonMaster.IonCallback callback) {
        Ion.with(context)
                .load(Util.getBaseUrl())
                .setLogging("IONLOG", Log.DEBUG)
                .setMultipartParameter("api", "submit_simulation_4auto_or_motor")
                .setMultipartParameter("device", "And")
                .setMultipartParameter("hardwareId", Util.getDeviceId(context))
                .setMultipartParameter("osVersion", Util.getOsVersion())
                .setMultipartParameter("language", Util.getLanguage(context))
                .setMultipartParameter("userid", UserStorage.getUserStorage(context).getUserId())
                .setMultipartParameter("token", UserStorage.getUserStorage(context).getToken())
                .setMultipartParameter("uw_class", uw_class)
                .setMultipartParameter("vehicle_make", vehicle_make)
                .setMultipartParameter("vehicle_category", vehicle_category)
                .setMultipartParameter("vehicle_model", vehicle_model)
                .setMultipartParameter("coverage_type", coverage_type)
                .setMultipartParameter("coverage_desc", coverage_desc)
                .setMultipartParameter("license_plate", license_plate)
                .setMultipartParameter("vehicle_reg_no", vehicle_reg_no)
                .setMultipartParameter("year", vehicle_year)
                .setMultipartParameter("occupation", occupation)
                .setMultipartParameter("usage", usage)
                .setMultipartParameter("price", price)
                .setMultipartParameter("uw_coverage", uw_coverage)
                .asJsonObject()
                .setCallback(
                        getJsonFutureCallback(context, callback)
                );

        // This log runs as soon as the request has been dispatched, before any reply arrives. It
        // only shows what uw_class was sent, not whether the server accepted it.
        Log.i("TESTPOSTAPIBIKE", "submit_simulation_4auto_or_motor: " + uw_class);
    }

    /**
     * vehicle is sent as vehicle_make, param as next_page and isAuto as is_auto, all passed
     * through unchanged. No session or device fields are included.
     */
    public static void getVehicleMake(Context context,
                                                  String vehicle,
                                                  String param,
                                                  String isAuto,
                                                  IonMaster.IonCallback callback) {
        Ion.with(context)
                .load(Util.getAgentBaseUrl())
                .setLogging("IONLOG", Log.DEBUG)
                .setMultipartParameter("api", "getVehicleMake")
                .setMultipartParameter("vehicle_make", vehicle)
                .setMultipartParameter("next_page", param)
                .setMultipartParameter("is_auto", isAuto)
                .asJsonObject()
                .setCallback(
                        getJsonFutureCallback(context, callback)
                );
    }

    /**
     * Here vehicle fills vehicle_category, while vehicleMake carries the make selected in the
     * previous step. The same next_page and is_auto pair is passed through as in getVehicleMake.
     */
    public static void getVehicleCategory(Context context,
                                                  String vehicle,
                                                  String param,
                                                  String isAuto,
                                                  String vehicleMake,
                                                  IonMaster.IonCallback callback) {
        Ion.with(context)
                .load(Util.getAgentBaseUrl())
                .setLogging("IONLOG", Log.DEBUG)
                .setMultipartParameter("api", "getVehicleCategory")
                .setMultipartParameter("vehicle_category", vehicle)
                .setMultipartParameter("next_page", param)
                .setMultipartParameter("is_auto", isAuto)
                .setMultipartParameter("vehicle_make", vehicleMake)
                .asJsonObject()
                .setCallback(
                        getJsonFutureCallback(context, callback)
                );
    }

    /**
     * This is the last step of the chain. It repeats the make and category alongside
     * vehicle_model, next_page and is_auto, so the form holds six fields in all, counting api.
     */
    public static void getVehicleModel(Context context,
                                               String vehicleCategory,
                                               String param,
                                               String isAuto,
                                               String vehicleMake,
                                               String vehicleModel,
                                               IonMaster.IonCallback callback) {
        Ion.with(context)
                .load(Util.getAgentBaseUrl())
                .setLogging("IONLOG", Log.DEBUG)
                .setMultipartParameter("api", "getVehicleModel")
                .setMultipartParameter("vehicle_category", vehicleCategory)
                .setMultipartParameter("next_page", param)
                .setMultipartParameter("is_auto", isAuto)
                .setMultipartParameter("vehicle_make", vehicleMake)
                .setMultipartParameter("vehicle_model", vehicleModel)
                .asJsonObject()
                .setCallback(
                        getJsonFutureCallback(context, callback)
                );
    }

    /**
     * The request names the getsetup api, sends last_update as an empty string and sends nothing
     * else. Whatever the server returns is handed to the callback whole.
     */
    public static void getUsage(Context context,
                                IonMaster.IonCallback callback) {
        Ion.with(context)
                .load(Util.getAgentBaseUrl())
                .setLogging("IONLOG", Log.DEBUG)
                .setMultipartParameter("api", "getsetup")
                .setMultipartParameter("last_update", "")
                .asJsonObject()
                .setCallback(
                        getJsonFutureCallback(context, callback)
                );
    }

}
