/*
 * Looks up the region hierarchy one level at a time: provinces by keyword, then regencies,
 * districts or villages under a parent code. The type argument picks both the api name and the
 * name of the parent field. One of two request shapes is then built, and the inherited JSON
 * callback is attached.
 */
package com.selroren.raksaclaim2.iontransport;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.ion.Ion;
import com.selroren.raksaclaim2.misc.Util;
import com.selroren.raksaclaim2.storage.UserStorage;

public class SearchTransport extends IonMaster {
    // type 1 = province, 2 = regencies, 3 = districts, 4 = villages
    // [keyword] -> for province way to search, just give empty string on another
    public static Future<JsonObject> search(Context context, int type, String keyword, String parentCode, IonCallback ionCallback) {
        // api is set by every branch of the switch; code stays empty only for type 1, which never
        // sends it.
        String api = "";
        String code = "";
        // Any type other than 1, 2 or 3 falls to default, so 4, 0 or 99 all request villages with
        // district_code. For example, type 3 gives api "get_districts_by_regency" and sends
        // parentCode as regency_code.
        switch (type){
            case 1:
                api = "search_province";
                break;
            case 2:
                api = "get_regencies_by_province";
                code = "province_code";
                break;
            case 3:
                api = "get_districts_by_regency";
                code = "regency_code";
                break;
            default:
                api = "get_villages_by_district";
                code = "district_code";
                break;
        }

        Future<JsonObject> req;
        // Province search sends the keyword and no parent field. The other branch ignores keyword,
        // sends an empty key and adds parentCode under the name chosen above. Neither branch sends
        // the token.
        if(type==1){
            req = Ion.with(context)
                    .load(Util.getBaseUrl())
                    .setLogging("IONLOG", Log.DEBUG)
                    .setMultipartParameter("api", api)
                    .setMultipartParameter("device", "AND")
                    .setMultipartParameter("hardwareId", Util.getDeviceId(context))
                    .setMultipartParameter("osVersion", Util.getOsVersion())
                    .setMultipartParameter("language", Util.getLanguage(context))
                    .setMultipartParameter("username", UserStorage.getUserStorage(context).getUsername())
                    .setMultipartParameter("userid", UserStorage.getUserStorage(context).getUserId())
                    .setMultipartParameter("key", keyword)
                    .asJsonObject();
        }else{
            req = Ion.with(context)
                    .load(Util.getBaseUrl())
                    .setLogging("IONLOG", Log.DEBUG)
                    .setMultipartParameter("api", api)
                    .setMultipartParameter("device", "AND")
                    .setMultipartParameter("hardwareId", Util.getDeviceId(context))
                    .setMultipartParameter("osVersion", Util.getOsVersion())
                    .setMultipartParameter("language", Util.getLanguage(context))
                    .setMultipartParameter("username", UserStorage.getUserStorage(context).getUsername())
                    .setMultipartParameter("userid", UserStorage.getUserStorage(context).getUserId())
                    .setMultipartParameter("key", "")
                    .setMultipartParameter(code, parentCode)
                    .asJsonObject();
        }

        // Same callback wiring as the other transports, so results reach the caller through
        // ionCallback.
        req.setCallback(getJsonFutureCallback(context,ionCallback));

        return req;
    }
}
