/*
 * Sends insurance-claim requests to the single endpoint Util.getBaseUrl(), with each request
 * choosing its server operation through the "api" form field. Every request also carries the same
 * device and user fields: "device" set to "AND", plus hardware id, OS version and language from
 * Util. Username, user id and token are read from UserStorage at call time. Reply handling is left
 * to getJsonFutureCallback, inherited from IonMaster, which receives the Context and the
 * IonCallback. submitCLaimPicture takes the claim registration number from UserStorage, whereas
 * sendOkeToServer takes it as an argument, so a stored number must exist before pictures are
 * uploaded.
 */
package com.selroren.raksaclaim2.iontransport;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.ion.Ion;
import com.selroren.raksaclaim2.misc.Util;
import com.selroren.raksaclaim2.storage.UserStorage;

import java.io.File;

/**
 * Extending IonMaster gives the static methods access to getJsonFutureCallback; no instance state
 * is kept here.
 */
public class SubmitClaimTransport extends IonMaster{
    /**
     * Posts a full claim with api "submit_claim". Composite arguments such as tpls, drivers,
     * victimWitness, damages and claimReport are plain Strings, so the caller must serialize any
     * structured data before calling; this method sends them unchanged. It returns the Future so
     * the caller can cancel the submission.
     */
    public static Future<JsonObject> submitClaim(final Context context, String noPolis, String unitNo,
                                                 String lossDate, String lossTime, String longitute, String latitude,
                                                 String address, String tpls, String drivers, String claimReport,
                                                 String victimWitness, String chronology, String damages, String causeCode,
                                                 String insuranceOther, String assetInsurance, String replacementOption,
                                                 String cause, String replacementCost, IonCallback callback){

        // The debug logs echo nearly every field, including username and user id; the token is
        // sent but never logged.
        Log.d("submitClaimTransp", "hardwareId: " + Util.getDeviceId(context));
        Log.d("submitClaimTransp", "osVersion: " + Util.getOsVersion());
        Log.d("submitClaimTransp", "language: " + Util.getLanguage(context));
        Log.d("submitClaimTransp", "username: " + UserStorage.getUserStorage(context).getUsername());
        Log.d("submitClaimTransp", "userid: " + UserStorage.getUserStorage(context).getUserId());
        Log.d("submitClaimTransp", "no_polis: " + noPolis);
        Log.d("submitClaimTransp", "unit_no: " + unitNo);
        Log.d("submitClaimTransp", "date_of_loss: " + lossDate);
        Log.d("submitClaimTransp", "time_of_loss: " + lossTime);
        Log.d("submitClaimTransp", "long: " + longitute);
        Log.d("submitClaimTransp", "lat: " + latitude);
        Log.d("submitClaimTransp", "address: " + address);
        Log.d("submitClaimTransp", "list_tpl: " + tpls);
        Log.d("submitClaimTransp", "data_driver: " + drivers);
        Log.d("submitClaimTransp", "data_witnesses: " + victimWitness);
        Log.d("submitClaimTransp", "other_insurance: " + insuranceOther);
        Log.d("submitClaimTransp", "assets_insurance: " + assetInsurance);
        Log.d("submitClaimTransp", "replacement: " + replacementOption);
        Log.d("submitClaimTransp", "cause: " + cause);
        Log.d("submitClaimTransp", "replacement_value: " + replacementCost);
        Log.d("submitClaimTransp", "chronology: " + chronology);
        Log.d("submitClaimTransp", "cause_code: " + causeCode);
        Log.d("submitClaimTransp", "damage: " + damages);
        Log.d("submitClaimTransp", "data_reporting: " + claimReport);

        // These three values are logged at info level and then sent as osName, deviceName and
        // appVersion. The version string is a literal in both places, so changing it means editing
        // the log line and the parameter together.
        Log.i("submitClaimTransp", "deviceName: "+ Build.BRAND);
        Log.i("submitClaimTransp", "appVersion: 1.5.100");
        Log.i("submitClaimTransp", "osName: Android "+ Build.VERSION.RELEASE);

        // Some argument names differ from their field names: longitute goes out as "long",
        // victimWitness as "data_witnesses", insuranceOther as "other_insurance" and claimReport
        // as "data_reporting".
        Future<JsonObject> future = Ion.with(context)
                .load(Util.getBaseUrl())
                .setLogging("IONLOG", Log.DEBUG)
                .setMultipartParameter("api", "submit_claim")
                .setMultipartParameter("device", "AND")
                .setMultipartParameter("hardwareId", Util.getDeviceId(context))
                .setMultipartParameter("osVersion", Util.getOsVersion())
                .setMultipartParameter("language", Util.getLanguage(context))
                .setMultipartParameter("username", UserStorage.getUserStorage(context).getUsername())
                .setMultipartParameter("userid", UserStorage.getUserStorage(context).getUserId())
                .setMultipartParameter("token", UserStorage.getUserStorage(context).getToken())
                .setMultipartParameter("no_polis", noPolis)
                .setMultipartParameter("unit_no", unitNo)
                .setMultipartParameter("date_of_loss", lossDate)
                .setMultipartParameter("time_of_loss", lossTime)
                .setMultipartParameter("long", longitute)
                .setMultipartParameter("lat", latitude)
                .setMultipartParameter("address", address)
                .setMultipartParameter("list_tpl", tpls)
                .setMultipartParameter("data_driver", drivers)
                .setMultipartParameter("data_witnesses", victimWitness)
                .setMultipartParameter("other_insurance", insuranceOther)
                .setMultipartParameter("assets_insurance", assetInsurance)
                .setMultipartParameter("replacement", replacementOption)
                .setMultipartParameter("cause", cause)
                .setMultipartParameter("replacement_value", replacementCost)
                .setMultipartParameter("chronology", chronology)
                .setMultipartParameter("cause_code", causeCode)
                .setMultipartParameter("damage", damages)
                .setMultipartParameter("data_reporting", claimReport)
                .setMultipartParameter("osName", "Android "+ Build.VERSION.RELEASE)
                .setMultipartParameter("deviceName", Build.BRAND)
                .setMultipartParameter("appVersion", "1.5.100")
                .asJsonObject();

        // Attaching the inherited handler leaves all interpretation of the reply to IonMaster;
        // this method only builds and starts the request.
        future.setCallback(getJsonFutureCallback(context, callback));

        return future;
    }

    /**
     * Uploads one image file for a claim with api "upload_image_claim", together with imageType
     * and remarks. The target claim is whatever registration number UserStorage holds at call time
     * rather than an argument, so that number must be stored first.
     */
    public static Future<JsonObject> submitCLaimPicture(final Context context, String imageType, String remarks,
                                                        File imageFile, IonCallback callback){
        // imageFile.length() runs before the request is built, so a null file throws here. A file
        // that does not exist logs 0, because File.length returns 0 for it.
        Log.d("submitClaimTranspPic", "imageFile Ukuran file: " + imageFile.length());
        // The 120 * 1000 ms timeout gives image uploads longer than the calls in this class that
        // set no timeout.
        Future<JsonObject> future = Ion.with(context)
                .load(Util.getBaseUrl())
                .setTimeout(120 * 1000) // 2 menit
                .setLogging("IONLOG", Log.DEBUG)
                .setMultipartParameter("api", "upload_image_claim")
                .setMultipartParameter("device", "AND")
                .setMultipartParameter("hardwareId", Util.getDeviceId(context))
                .setMultipartParameter("osVersion", Util.getOsVersion())
                .setMultipartParameter("language", Util.getLanguage(context))
                .setMultipartParameter("username", UserStorage.getUserStorage(context).getUsername())
                .setMultipartParameter("userid", UserStorage.getUserStorage(context).getUserId())
                .setMultipartParameter("token", UserStorage.getUserStorage(context).getToken())
                .setMultipartParameter("claim_reg_no", UserStorage.getUserStorage(context).getClaimRegNum())
                .setMultipartParameter("image_type", imageType)
                .setMultipartParameter("remarks", remarks)
                .setMultipartFile("image", imageFile)
                .asJsonObject();

        future.setCallback(getJsonFutureCallback(context, callback));

        return future;
    }

    /**
     * Asks the server to check a policy with api "check_polis", sending policyNum as "no_polis",
     * accidentDate as "loss_date", accidentTime as "time" and unitNo as "unit_no". The argument
     * order (date, unit, time) differs from the field order, so take care when calling it
     * positionally. It returns nothing, so the request cannot be cancelled.
     */
    public static void checkClaim(final Context context, String policyNum, String accidentDate, String unitNo,
                                  String accidentTime, IonCallback callback){
        Ion.with(context)
                .load(Util.getBaseUrl())
                .setLogging("IONLOG", Log.DEBUG)
                .setMultipartParameter("api", "check_polis")
                .setMultipartParameter("device", "AND")
                .setMultipartParameter("hardwareId", Util.getDeviceId(context))
                .setMultipartParameter("osVersion", Util.getOsVersion())
                .setMultipartParameter("language", Util.getLanguage(context))
                .setMultipartParameter("username", UserStorage.getUserStorage(context).getUsername())
                .setMultipartParameter("userid", UserStorage.getUserStorage(context).getUserId())
                .setMultipartParameter("token", UserStorage.getUserStorage(context).getToken())
                .setMultipartParameter("no_polis", policyNum)
                .setMultipartParameter("loss_date", accidentDate)
                .setMultipartParameter("time", accidentTime)
                .setMultipartParameter("unit_no", unitNo)
                .asJsonObject()
                .setCallback(getJsonFutureCallback(context, callback));
    }

    /**
     * Builds exactly the same "check_polis" request, with the same fields, as checkClaim. The only
     * difference is the debug logging beforehand, so the server receives nothing that tells the
     * two methods apart.
     */
    public static void checkClaimDuplicate(final Context context, String policyNum, String accidentDate, String unitNo,
                                           String accidentTime, IonCallback callback){
        Log.d("checkClaim", "hardwareId: " + Util.getDeviceId(context));
        Log.d("checkClaim", "osVersion: " + Util.getOsVersion());
        Log.d("checkClaim", "language: " + Util.getLanguage(context));
        Log.d("checkClaim", "username: " + UserStorage.getUserStorage(context).getUsername());
        Log.d("checkClaim", "userid: " + UserStorage.getUserStorage(context).getUserId());
        Log.d("checkClaim", "no_polis: " + policyNum);
        Log.d("checkClaim", "loss_date: " + accidentDate);
        Log.d("checkClaim", "time: " + accidentTime);
        Log.d("checkClaim", "unit_no: " + unitNo);
        Ion.with(context)
                .load(Util.getBaseUrl())
                .setLogging("IONLOG", Log.DEBUG)
                .setMultipartParameter("api", "check_polis")
                .setMultipartParameter("device", "AND")
                .setMultipartParameter("hardwareId", Util.getDeviceId(context))
                .setMultipartParameter("osVersion", Util.getOsVersion())
                .setMultipartParameter("language", Util.getLanguage(context))
                .setMultipartParameter("username", UserStorage.getUserStorage(context).getUsername())
                .setMultipartParameter("userid", UserStorage.getUserStorage(context).getUserId())
                .setMultipartParameter("token", UserStorage.getUserStorage(context).getToken())
                .setMultipartParameter("no_polis", policyNum)
                .setMultipartParameter("loss_date", accidentDate)
                .setMultipartParameter("time", accidentTime)
                .setMultipartParameter("unit_no", unitNo)
                .asJsonObject()
                .setCallback(getJsonFutureCallback(context, callback));
    }

    /**
     * Posts api "update_claim_status" with regNum as "claim_reg_no". At 300 * 1000 ms it sets the
     * longest timeout in this class, longer than the 120 000 ms used for an image upload.
     */
    public static Future<JsonObject> sendOkeToServer(final Context context, String regNum, IonCallback callback){
        Log.d("checkClaim", "regNum: " + regNum);
        // regNum is sent as given rather than read from UserStorage as in submitCLaimPicture, so
        // the caller chooses which claim is updated.
        Future<JsonObject> future = Ion.with(context)
                .load(Util.getBaseUrl())
                .setTimeout(300 *1000) //5 menit
                .setLogging("IONLOG", Log.DEBUG)
                .setMultipartParameter("api", "update_claim_status")
                .setMultipartParameter("device", "AND")
                .setMultipartParameter("hardwareId", Util.getDeviceId(context))
                .setMultipartParameter("osVersion", Util.getOsVersion())
                .setMultipartParameter("language", Util.getLanguage(context))
                .setMultipartParameter("username", UserStorage.getUserStorage(context).getUsername())
                .setMultipartParameter("userid", UserStorage.getUserStorage(context).getUserId())
                .setMultipartParameter("token", UserStorage.getUserStorage(context).getToken())
                .setMultipartParameter("claim_reg_no", regNum)
                .asJsonObject();

        // Replies go through the same inherited handler as every other request here, so success
        // and failure reporting behave alike across the class.
        future.setCallback(getJsonFutureCallback(context, callback));

        return future;
    }
}
