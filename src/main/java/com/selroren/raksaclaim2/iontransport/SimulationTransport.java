/*
 * Wraps the premium-simulation HTTP calls made with Ion and reports each JSON reply to a
 * SimulationCallback as either a success or a failure. Four methods post multipart form fields,
 * including the api_key, to paths under Util.getServerUrl(). They accept a reply only when its
 * "error_code" is a primitive whose trimmed string is exactly "0000". sendCompleteSimulation
 * instead posts a JSON body to Util.getSimulationUrl() and requires a "StatusCode" of 1. Every
 * failure, whether a network exception or a rejected code, reports the same localized message from
 * R.string.error_when_processing_your_data, so callers cannot tell the causes apart.
 */
package com.selroren.raksaclaim2.iontransport;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.misc.Util;

/**
 * Class to handle transport to server for simulation
 */
public class SimulationTransport {

    /**
     * Fetches "/api-services/global-variables/" with only the api_key field and passes the whole
     * parsed object to callback.success, so callers read whatever keys they need from it. It
     * returns nothing, so unlike the other methods here the request cannot be cancelled by the
     * caller.
     */
    public static void getSimulationMasterData(Context context, final SimulationCallback callback){
        Ion.with(context)
                .load(Util.getServerUrl() + "/api-services/global-variables/")
                .setLogging("IONLOG", Log.DEBUG)
                .setMultipartParameter("api_key", "API_KEY_PLACEHOLDER")
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // A non-null exception means the request or JSON parsing failed and result
                        // cannot be used, so this check must come before anything reads result.
                        if (e != null){
                            callback.fail(context.getString(R.string.error_when_processing_your_data));
                            return;
                        }

                        Log.d("getSimulationMasterData", "onCompleted: " + result.toString());
                        // A reply without an "error_code" key counts as a failure even if it
                        // carries other data.
                        if (result.get("error_code") == null){
                            callback.fail(context.getString(R.string.error_when_processing_your_data));
                            return;
                        }

                        // getAsString on a JsonObject or JsonArray throws rather than returning
                        // text, so the type is checked first; a key present with a JSON null value
                        // yields a JsonNull, which is not a JsonPrimitive and also fails here.
                        if (!(result.get("error_code") instanceof JsonPrimitive)){
                            callback.fail(context.getString(R.string.error_when_processing_your_data));
                            return;
                        }

                        // The comparison is by string, so " 0000 " passes after trim, while a
                        // numeric 0 becomes "0" and fails.
                        if (!result.get("error_code").getAsString().trim().equals("0000")){
                            callback.fail(context.getString(R.string.error_when_processing_your_data));
                            return;
                        }

                        // Only a reply that passes all three checks reaches success, and it is
                        // handed over unchanged.
                        callback.success(result);
                    }
                });
    }


    /**
     * Posts carPrice as "harga_mobil" to "/api-services/biaya-tjh/" and applies the same
     * error_code rules as getSimulationMasterData. The price goes out exactly as the caller
     * formatted it; nothing here parses or validates it.
     */
    public static Future<JsonObject> getTaxCoverage(Context context, String carPrice, final SimulationCallback callback){
        Log.d("PREMICALC", "carPrice: " + carPrice);

        // Holding the Future in a variable instead of chaining setCallback lets the same object
        // receive the callback and be returned to the caller.
        Future<JsonObject> future = Ion.with(context)
                .load(Util.getServerUrl() + "/api-services/biaya-tjh/")
                .setLogging("IONLOG", Log.DEBUG)
                .setMultipartParameter("api_key", "API_KEY_PLACEHOLDER")
                .setMultipartParameter("harga_mobil", carPrice)
                .asJsonObject();
        future.setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (e != null){
                            callback.fail(context.getString(R.string.error_when_processing_your_data));
                            return;
                        }

                        Log.d("getTaxCoverage", "onCompleted: " + result.toString());
                        if (result.get("error_code") == null){
                            callback.fail(context.getString(R.string.error_when_processing_your_data));
                            return;
                        }

                        if (!(result.get("error_code") instanceof JsonPrimitive)){
                            callback.fail(context.getString(R.string.error_when_processing_your_data));
                            return;
                        }

                        if (!result.get("error_code").getAsString().trim().equals("0000")){
                            callback.fail(context.getString(R.string.error_when_processing_your_data));
                            return;
                        }

                        callback.success(result);
                    }
                });

        // Returned so the caller can cancel a request that is still pending.
        return future;
    }

    /**
     * Sends insuranceType and plateCode as "jenis_asuransi" and "kode_plat" to
     * "/api-services/change-form-by-jenis-asuransi/". The reply must pass the same trimmed "0000"
     * error_code check before it reaches callback.success.
     */
    public static Future<JsonObject> getVehProd(Context context, String insuranceType, String plateCode, final SimulationCallback callback){
        Future<JsonObject> future = Ion.with(context)
                .load(Util.getServerUrl() + "/api-services/change-form-by-jenis-asuransi/")
                .setLogging("IONLOG", Log.DEBUG)
                .setMultipartParameter("api_key", "API_KEY_PLACEHOLDER")
                .setMultipartParameter("jenis_asuransi", insuranceType)
                .setMultipartParameter("kode_plat", plateCode)
                .asJsonObject();
        future.setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                if (e != null){
                    callback.fail(context.getString(R.string.error_when_processing_your_data));
                    return;
                }

                Log.d("getVehProd", "onCompleted: " + result.toString());
                if (result.get("error_code") == null){
                    callback.fail(context.getString(R.string.error_when_processing_your_data));
                    return;
                }

                if (!(result.get("error_code") instanceof JsonPrimitive)){
                    callback.fail(context.getString(R.string.error_when_processing_your_data));
                    return;
                }

                if (!result.get("error_code").getAsString().trim().equals("0000")){
                    callback.fail(context.getString(R.string.error_when_processing_your_data));
                    return;
                }

                callback.success(result);
            }
        });

        return future;
    }

    /**
     * Sends every premium input as its own multipart field to "/api-services/perhitungan-premi/".
     * All inputs are Strings, including flag-like ones such as isTplChecked, earthquake and
     * isVoucher, so the caller decides their textual form. A null argument is passed to Ion as it
     * stands.
     */
    public static Future<JsonObject> calculateTotalPremium(Context context, String carPrice, String insuranceType,
                                                           String prodYear, String licenceCode, String isTplChecked, String tplOpt,
                                                           String earthquake, String flood, String strike, String workshop,
                                                           String isVoucher, String voucherCode, final SimulationCallback callback){
        Log.d("PREMICALC", "carPrice: " + carPrice);
        Log.d("PREMICALC", "insuranceType: " + insuranceType);
        Log.d("PREMICALC", "prodYear: " + prodYear);
        Log.d("PREMICALC", "licenceCode: " + licenceCode);
        Log.d("PREMICALC", "isTplChecked: " + isTplChecked);
        Log.d("PREMICALC", "tplOpt: " + tplOpt);
        Log.d("PREMICALC", "earthquake: " + earthquake);
        Log.d("PREMICALC", "flood: " + flood);
        Log.d("PREMICALC", "strike: " + strike);
        Log.d("PREMICALC", "workshop: " + workshop);
        Log.d("PREMICALC", "isVoucher: " + isVoucher);
        Log.d("PREMICALC", "voucherCode: " + voucherCode);

        // Each argument maps to one form field. For example, licenceCode goes out as "kode_plat",
        // the same field that getVehProd fills from plateCode.
        Future<JsonObject> future = Ion.with(context)
                .load(Util.getServerUrl() + "/api-services/perhitungan-premi/")
                .setLogging("IONLOG", Log.DEBUG)
                .setMultipartParameter("api_key", "API_KEY_PLACEHOLDER")
                .setMultipartParameter("harga_mobil", carPrice)
                .setMultipartParameter("jenis_asuransi", insuranceType)
                .setMultipartParameter("tahun_pembuatan", prodYear)
                .setMultipartParameter("kode_plat", licenceCode)
                .setMultipartParameter("chk_tpl", isTplChecked)
                .setMultipartParameter("opt_tpl", tplOpt)
                .setMultipartParameter("chk_gempa", earthquake)
                .setMultipartParameter("chk_banjir", flood)
                .setMultipartParameter("chk_strike", strike)
                .setMultipartParameter("chk_bengkel", workshop)
                .setMultipartParameter("is_voucher", isVoucher)
                .setMultipartParameter("kode_voucher", voucherCode)
                .asJsonObject();
        future.setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                if (e != null){
                    callback.fail(context.getString(R.string.error_when_processing_your_data));
                    return;
                }

                // The reply goes through the same checks as the other multipart calls, and only a
                // trimmed "0000" error_code reaches success.
                Log.d("getTaxCoverage", "onCompleted: " + result.toString());
                if (result.get("error_code") == null){
                    callback.fail(context.getString(R.string.error_when_processing_your_data));
                    return;
                }

                if (!(result.get("error_code") instanceof JsonPrimitive)){
                    callback.fail(context.getString(R.string.error_when_processing_your_data));
                    return;
                }

                if (!result.get("error_code").getAsString().trim().equals("0000")){
                    callback.fail(context.getString(R.string.error_when_processing_your_data));
                    return;
                }

                callback.success(result);
            }
        });

        return future;
    }

    /**
     * Posts a caller-built JsonObject as the request body to Util.getSimulationUrl() with no
     * api_key field, so everything the server needs must already be inside obj. Unlike the other
     * calls it sets a timeout, 60 * 1000 ms or 60 s, and judges the reply by "StatusCode" instead
     * of "error_code".
     */
    public static Future<JsonObject> sendCompleteSimulation(Context context, JsonObject obj, final SimulationCallback callback){
        Future<JsonObject> future = Ion.with(context)
                .load(Util.getSimulationUrl())
                .setTimeout(60 * 1000)
                .setLogging("IONLOG", Log.DEBUG)
                .setJsonObjectBody(obj)
                .asJsonObject();
        future.setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                if (e != null){
                    callback.fail(context.getString(R.string.error_when_processing_your_data));
                    return;
                }

                Log.d("getTaxCoverage", "onCompleted: " + result.toString());
                // A reply without a "StatusCode" key fails, whatever else it contains.
                if (result.get("StatusCode") == null){
                    callback.fail(context.getString(R.string.error_when_processing_your_data));
                    return;
                }

                if (!(result.get("StatusCode") instanceof JsonPrimitive)){
                    callback.fail(context.getString(R.string.error_when_processing_your_data));
                    return;
                }

                // getAsInt accepts either a numeric 1 or the string "1"; any other integer, such
                // as 0, is treated as a failure.
                if (result.get("StatusCode").getAsInt() != 1){
                    callback.fail(context.getString(R.string.error_when_processing_your_data));
                    return;
                }

                callback.success(result);
            }
        });

        return future;
    }

    /**
     * Receives the outcome of each request in this class. success gets the full reply object,
     * while fail gets a ready-to-show localized message rather than the exception or the server's
     * code.
     */
    public interface SimulationCallback {
        void success(JsonObject result);
        void fail(String error);
    }
}
