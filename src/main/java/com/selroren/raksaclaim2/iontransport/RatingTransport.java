/*
 * Submits the user's ratings after a claim and checks whether rating is open for a claim. Both
 * methods send device facts and the stored userid and token in a multipart form to
 * Util.getBaseUrl(), with an "api" field naming the operation. Each returns the Ion future after
 * attaching the inherited getJsonFutureCallback.
 */
package com.selroren.raksaclaim2.iontransport;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.ion.Ion;
import com.selroren.raksaclaim2.misc.Util;
import com.selroren.raksaclaim2.storage.UserStorage;

public class RatingTransport extends IonMaster {

    /**
     * Sends three rating and comment pairs: workshop (rating_wrk, comment_wrk, keyed by
     * company_code), claim (rating_clm, comment_clm, keyed by claim_reg) and sparepart (keyed by
     * company_code_for_sparepart). They all travel as strings, so any range for a rating is not
     * enforced here. Callers must keep the argument order, since adjacent Strings can be swapped
     * without a compile error.
     */
    public static Future<JsonObject> submitRating(Context context, String companyCode, String wrkshopRating, String wrkshopCmmnt,
                                                  String claimReg, String claimRating, String claimCmnt,
                                                  String sparepartRating, String sparepartCmnt, String companyCodeForSparepart, IonCallback ionCallback) {
        // The log lines cover the user, device, workshop and claim fields; the three sparepart
        // values are sent but not logged.
        Log.d("submitRating", "username: " + UserStorage.getUserStorage(context).getUsername());
        Log.d("submitRating", "hardwareId: " + Util.getDeviceId(context));
        Log.d("submitRating", "osVersion: " + Util.getOsVersion());
        Log.d("submitRating", "userid: " + UserStorage.getUserStorage(context).getUserId());
        Log.d("submitRating", "companyCode: " + companyCode);
        Log.d("submitRating", "wrkshopRating: " + wrkshopRating);
        Log.d("submitRating", "wrkshopCmmnt: " + wrkshopCmmnt);
        Log.d("submitRating", "claimReg: " + claimReg);
        Log.d("submitRating", "claimRating: " + claimRating);
        Log.d("submitRating", "claimCmnt: " + claimCmnt);
        Future<JsonObject> req = Ion.with(context)
                .load(Util.getBaseUrl())
                .setLogging("IONLOG", Log.DEBUG)
                .setMultipartParameter("api", "submit_rating")
                .setMultipartParameter("device", "AND")
                .setMultipartParameter("hardwareId", Util.getDeviceId(context))
                .setMultipartParameter("osVersion", Util.getOsVersion())
                .setMultipartParameter("language", Util.getLanguage(context))
                .setMultipartParameter("username", UserStorage.getUserStorage(context).getUsername())
                .setMultipartParameter("userid", UserStorage.getUserStorage(context).getUserId())
                .setMultipartParameter("token", UserStorage.getUserStorage(context).getToken())
                .setMultipartParameter("company_code", companyCode)
                .setMultipartParameter("rating_wrk", wrkshopRating)
                .setMultipartParameter("comment_wrk", wrkshopCmmnt)
                .setMultipartParameter("claim_reg", claimReg)
                .setMultipartParameter("rating_clm", claimRating)
                .setMultipartParameter("comment_clm", claimCmnt)
                .setMultipartParameter("rating_sparepart", sparepartRating)
                .setMultipartParameter("comment_sparepart", sparepartCmnt)
                .setMultipartParameter("company_code_for_sparepart", companyCodeForSparepart)
                .asJsonObject();

        // The caller learns the outcome only through the wrapped IonCallback.
        req.setCallback(getJsonFutureCallback(context,ionCallback));

        return req;
    }

    /**
     * Asks about a single claim by claim_reg. Unlike submitRating it sends no username and writes
     * no log lines.
     */
    public static Future<JsonObject> checkRatingAvailable(Context context, String claimReg, IonCallback ionCallback) {
        Future<JsonObject> req = Ion.with(context)
                .load(Util.getBaseUrl())
                .setLogging("IONLOG", Log.DEBUG)
                .setMultipartParameter("api", "check_rating_available")
                .setMultipartParameter("device", "AND")
                .setMultipartParameter("hardwareId", Util.getDeviceId(context))
                .setMultipartParameter("osVersion", Util.getOsVersion())
                .setMultipartParameter("language", Util.getLanguage(context))
                .setMultipartParameter("userid", UserStorage.getUserStorage(context).getUserId())
                .setMultipartParameter("token", UserStorage.getUserStorage(context).getToken())
                .setMultipartParameter("claim_reg", claimReg)
                .asJsonObject();
        req.setCallback(getJsonFutureCallback(context,ionCallback));

        return req;
    }


}
