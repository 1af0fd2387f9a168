/*
 * Gets runtime permissions, then loads server master data into the local greenDAO database, then
 * opens login, home or terms based on the user's stored activity state. onCreate finishes the
 * permission list and calls checkPermission. The permission result calls checkPermission again
 * until the four base permissions are granted. The flow then goes to checkVersion for
 * production-type flavors, or straight to initData for the others. initData ends in
 * nextActivitySelection. Each warning dialog carries a string tag, and the two button callbacks
 * switch on that tag to retry a step or finish the activity.
 */
package com.selroren.raksaclaim2.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.Future;
import com.selroren.raksaclaim2.FlavorsConstant;
import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.dialogfragment.GeneralDialog;
import com.selroren.raksaclaim2.firebase.FirebaseHandler;
import com.selroren.raksaclaim2.iontransport.CheckVersionTransport;
import com.selroren.raksaclaim2.iontransport.IonMaster;
import com.selroren.raksaclaim2.iontransport.LoginSignupTransport;
import com.selroren.raksaclaim2.iontransport.WorkshopTransport;
import com.selroren.raksaclaim2.misc.BaseApplication;
import com.selroren.raksaclaim2.misc.Util;
import com.selroren.raksaclaim2.storage.CallMeCallTimeStorage;
import com.selroren.raksaclaim2.storage.CallMeQuestionsStorage;
import com.selroren.raksaclaim2.storage.DaoSession;
import com.selroren.raksaclaim2.storage.GeneralTableStorage;
import com.selroren.raksaclaim2.storage.GeneralTableStorageDao;
import com.selroren.raksaclaim2.storage.PerilStorage;
import com.selroren.raksaclaim2.storage.PolicyStorage;
import com.selroren.raksaclaim2.storage.ProvincesStorage;
import com.selroren.raksaclaim2.storage.RaksaSetupStorage;
import com.selroren.raksaclaim2.storage.TplMasterStorage;
import com.selroren.raksaclaim2.storage.UserStorage;
import com.selroren.raksaclaim2.storage.VehicleAccidentCauseStorage;
import com.selroren.raksaclaim2.storage.VehicleConditionStorage;
import com.selroren.raksaclaim2.storage.VehicleDamagePanelStorage;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.query.Query;

/**
 * The activity is its own GeneralDialogCallback, so every showGeneralDialog tag used here
 * ("fail_permission", "fail_get_master", "update_version", "update_version_fail") must have a
 * matching case in positiveBtnClicked, or a positive click does nothing.
 */
public class SplashScreenActivity extends ApplicationMasterActivity implements GeneralDialog.GeneralDialogCallback {

    private CountDownTimer cd;
    private Future<JsonObject> policyReq;

    /**
     * Replaced by the launching intent's extras in nextActivitySelection, so the empty Bundle set
     * here only lasts until the home route runs.
     */
    private Bundle bundlePush = new Bundle();
    /**
     * Appended to every debug toast and then incremented, so successive toasts read "message 0",
     * "message 1", and so on.
     */
    private int toastCounter = 0;
    private PolicyStorage policyStorage;
    /**
     * Read from UserStorage at the start of initData and passed to nextActivitySelection, where it
     * chooses between login, home and terms.
     */
    private String activityState;
    PerilStorage perilStorage = new PerilStorage();


    /**
     * Stays empty until the linkToPlayStore callback of checkVersion stores a URL; toPlayStore
     * parses whatever value it holds at click time.
     */
    String urlGooglePlayStore = "";

    /**
     * Read once per instance and used in onCreate and in the rationale check of the permission
     * result.
     */
    private final int sdkVersion = Build.VERSION.SDK_INT;
    /**
     * Holds the four base permissions; onCreate always appends exactly one more, so the array has
     * five entries before any request. Its order must match grantResults, because the result
     * handler indexes both with the same i.
     */
    String[] perms = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.CALL_PHONE,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        hideSystemBars();

        // Each Arrays.copyOf adds a trailing null slot, and the next line fills it. On API 30 the
        // array ends with WRITE_EXTERNAL_STORAGE at index 4.
        if (sdkVersion <= 32) perms = Arrays.copyOf(perms, perms.length+1);
        if (sdkVersion <= 32) perms[perms.length-1] = Manifest.permission.WRITE_EXTERNAL_STORAGE;

        // The ranges <=32 and >=33 never overlap, so only one of the two appends runs. On API 34,
        // POST_NOTIFICATIONS lands at index 4.
        if (sdkVersion >= 33) perms = Arrays.copyOf(perms, perms.length+1);
        if (sdkVersion >= 33) perms[perms.length-1] = Manifest.permission.POST_NOTIFICATIONS;

        // "DELAY" enables the notification-first or 300 ms path in checkPermission; every other
        // caller passes "NOT_DELAY" to request at once.
        checkPermission("DELAY");

    }

    @Override
    protected boolean shouldApplySafeInsets() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs a screen view on every resume, so returning from the settings screen or the
        // permission prompt logs it again.
        logScreen("Splash Screen", this.getClass().getName());
    }

    @Override
    protected void logScreen(String screenName, String screenClass){
        // Uses the standard Firebase SCREEN_VIEW event with its screen name and class parameters;
        // mFirebaseAnalytics comes from the base activity.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenClass);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    /**
     * Fetches the session from the application object on each call instead of caching it in a
     * field.
     */
    private DaoSession getDaoSession(){
        BaseApplication app = (BaseApplication) getApplication();
        return app.getDaoSession();
    }

    /**
     * Only the four base permissions decide this branch. The appended storage or notification
     * permission is requested with the others but is not tested here, so once the four are granted
     * the flow goes on.
     */
    private void checkPermission(String setting){
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

            if(setting.equals("DELAY")){
                // On API 33+ without notification permission, the notification request is issued
                // first with code 1, and its result starts the combined request. Otherwise the
                // combined request is posted 300 ms later.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(SplashScreenActivity.this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ActivityCompat.requestPermissions(SplashScreenActivity.this, perms, 230);
                        }
                    }, 300);
                }

            } else {
                // Any setting other than "DELAY" requests the full perms array at once with code
                // 230, whose result is handled in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(SplashScreenActivity.this, perms, 230);
            }
        } else {
            // Development, demo and staging flavors skip the server version check and load data at
            // once; every other flavor must pass checkVersion before initData runs.
            if(FlavorsConstant.TYPE == FlavorsConstant.Type.DEVELOPMENT || FlavorsConstant.TYPE == FlavorsConstant.Type.DEMO || FlavorsConstant.TYPE == FlavorsConstant.Type.STAGING) {
                initData();
            } else {
                checkVersion();
            }
        }
    }

    private void createDebugToast(String message){
        // Shows the message with the current counter, then increments the counter for the next
        // toast.
        Toast.makeText(SplashScreenActivity.this, message + " " + toastCounter, Toast.LENGTH_SHORT).show();
        toastCounter++;
    }

    private void checkVersion(){
        CheckVersionTransport.checkVersion(this, new CheckVersionTransport.CheckVersionCallback() {
            @Override
            public void success(int newVersion) {
                // A reported version above 47 stops the flow with the update dialog; 47 or lower
                // continues. For example, 48 shows the dialog and 47 calls initData.
                if(newVersion > 47){
                    showGeneralDialog(getString(R.string.warning_text), getString(R.string.app_new_update), "Ok", "", "update_version",false);
                } else {
                    initData();
                }
            }

            @Override
            public void linkToPlayStore(String url) {
                urlGooglePlayStore = url;
            }

            @Override
            public void fail() {
                // On failure, the "update_version_fail" dialog reruns checkVersion on the positive
                // button; the negative button finishes the activity.
                showGeneralDialog(getString(R.string.warning_text), getString(R.string.error_when_processing_your_data), getString(R.string.try_again_text), getString(R.string.cancel_text), "update_version_fail", false);
            }
        });
    }

    private void initData(){

        // Read before any network call, because the online, failed and offline branches all end in
        // nextActivitySelection with this value.
        activityState = UserStorage.getUserStorage(SplashScreenActivity.this).getActivityState();
        Log.d("SPLASH", UserStorage.getUserStorage(this).getIsMasterData()+"");

        // When online, the provinces and setup requests run side by side. Only the setup callback
        // moves the flow on, so a failed provinces request never blocks navigation.
        if(Util.isNetworkAvailable(SplashScreenActivity.this)){
            WorkshopTransport.getAllProvinces(getBaseContext(), new IonMaster.IonCallback() {
                @Override
                public void onReadyCallback(String error, Object result) {
                    // A provinces error is dropped without a dialog. On success each row goes
                    // through insertOrReplace, so a repeat run overwrites existing rows instead of
                    // duplicating them.
                    if(error == null){
                        Log.d("SEMUA_PROVINSI", result.toString());
                        JsonObject jsonObject = (JsonObject) result;
                        JsonArray dataProvinces = jsonObject.get("data").getAsJsonArray();
                        if(dataProvinces.size() > 0){
                            for (JsonElement data : dataProvinces){
                                JsonObject dataObj = data.getAsJsonObject();
                                ProvincesStorage pStorage = new ProvincesStorage();
                                pStorage.provincesParse(dataObj);
                                getDaoSession().getProvincesStorageDao().insertOrReplace(pStorage);
                            }
                        }
                    }
                }
            });

            LoginSignupTransport.getSetup(SplashScreenActivity.this, new IonMaster.IonCallback() {
                @Override
                public void onReadyCallback(String error, Object result) {
                    if(error == null){// callback jika sukses dapat master data
                        // The flag is set as soon as setup succeeds, so a later start that is
                        // offline or fails can skip the dialog and go on with the stored data.
                        UserStorage.getUserStorage(SplashScreenActivity.this).setIsMasterData(true);

                        JsonObject jsonObject = (JsonObject) result;
                        JsonObject data = jsonObject.get("data").getAsJsonObject();

                        JsonArray setupArr = data.get("GENERAL_TABLE").getAsJsonArray();


                        // Built once with placeholder values and rebound for each row through
                        // setParameter, instead of being rebuilt inside the loop.
                        Query<GeneralTableStorage> generalTableStorageQuery = getDaoSession().getGeneralTableStorageDao()
                                .queryBuilder()
                                .where(GeneralTableStorageDao.Properties.GtCode.eq("?"),
                                        GeneralTableStorageDao.Properties.GtKey.eq("?"),
                                        GeneralTableStorageDao.Properties.UserId.eq("?")).build();

                        for (int i=0; i<setupArr.size(); i++){

                            JsonObject jobj = setupArr.get(i).getAsJsonObject();

                            GeneralTableStorage generalTableStorage = new GeneralTableStorage();

                            generalTableStorage.generalTableParse(jobj);

                            // Parameter indexes 0, 1 and 2 follow the order of the where
                            // conditions: GtCode, GtKey, then UserId.
                            generalTableStorageQuery.setParameter(0, generalTableStorage.getGtCode());
                            generalTableStorageQuery.setParameter(1, generalTableStorage.getGtKey());
                            generalTableStorageQuery.setParameter(2, generalTableStorage.getUserId());

                            List<GeneralTableStorage> generalTableRecords = generalTableStorageQuery.list();

                            // A new code, key and user combination is inserted. For an existing
                            // one, updateGeneralTableRecord overwrites its description and
                            // discontinue fields and keeps the stored row's identity.
                            if(generalTableRecords.size() <= 0){
                                getDaoSession().getGeneralTableStorageDao().insert(generalTableStorage);
                            }else{
                                updateGeneralTableRecord(generalTableStorageQuery, generalTableStorage);
                            }

                            // Besides the general table, rows with one of the seven codes below
                            // are also parsed into their own table. Rows with any other GT_CODE
                            // are stored only in the general table.
                            String gtCode = jobj.get("GT_CODE").getAsString();

                            switch (gtCode){
                                case "ECCAUSE":
                                    VehicleAccidentCauseStorage vas = new VehicleAccidentCauseStorage();
                                    vas.jsonParse(jobj);

                                    long insertId = getDaoSession().getVehicleAccidentCauseStorageDao().insertOrReplace(vas);
                                    Log.d("CAUSE_INSERT", "id: " + insertId);
                                    break;
                                case "ECSETUP":
                                    RaksaSetupStorage rss = new RaksaSetupStorage();
                                    rss.jsonParse(jobj);

                                    long setupId = getDaoSession().getRaksaSetupStorageDao().insertOrReplace(rss);
                                    Log.d("SETUP_INSERT", "id: " + setupId);
                                    break;

                                case "ECPDMG":
                                    VehicleDamagePanelStorage vds = new VehicleDamagePanelStorage();
                                    vds.jsonParse(jobj);

                                    long panelId = getDaoSession().getVehicleDamagePanelStorageDao().insertOrReplace(vds);
                                    Log.d("PANEL_INSERT", "id: " + panelId);
                                    break;

                                case "ECVEHCON":
                                    VehicleConditionStorage vcs = new VehicleConditionStorage();
                                    vcs.jsonParse(jobj);

                                    long conId = getDaoSession().getVehicleConditionStorageDao().insertOrReplace(vcs);
                                    Log.d("CON_INSERT", "id: " + conId);
                                    break;

                                case "ECTPL":
                                    TplMasterStorage tplMasterStorage = new TplMasterStorage();
                                    tplMasterStorage.tplParse(jobj);
                                    getDaoSession().getTplMasterStorageDao().insertOrReplace(tplMasterStorage);
                                    break;

                                case "ECCMRQTY":
                                    CallMeQuestionsStorage callMeQuestionsStorage = new CallMeQuestionsStorage();
                                    callMeQuestionsStorage.questionParse(jobj);
                                    getDaoSession().getCallMeQuestionsStorageDao().insertOrReplace(callMeQuestionsStorage);
                                    break;

                                case "ECCMRQTM":
                                    CallMeCallTimeStorage callMeCallTimeStorage = new CallMeCallTimeStorage();
                                    callMeCallTimeStorage.callTimeParse(jobj);
                                    getDaoSession().getCallMeCallTimeStorageDao().insertOrReplace(callMeCallTimeStorage);
                                    break;
                            }

                        }

                        // PERIL is replaced only when the response has it as an array. deleteAll
                        // runs first, so perils missing from the response are removed, and an
                        // empty array leaves the table empty. A missing or non-array PERIL keeps
                        // the old rows.
                        if(data.get("PERIL") != null && data.get("PERIL") instanceof JsonArray){
                            JsonArray perilArr = data.get("PERIL").getAsJsonArray();
                            getDaoSession().getPerilStorageDao().deleteAll();
                            if(perilArr.size() > 0){
                                for(JsonElement data2 : perilArr){
                                    JsonObject perilObj = data2.getAsJsonObject();
                                    PerilStorage pStorage = new PerilStorage();
                                    pStorage.perilStorageParse(perilObj);
                                    getDaoSession().getPerilStorageDao().insertOrReplace(pStorage);
                                }
                            }
                        }

                        // Stored in whole seconds: currentTimeMillis 1,700,000,000,123 becomes
                        // 1,700,000,000.
                        UserStorage.getUserStorage(SplashScreenActivity.this).setLastUpdate(System.currentTimeMillis() / 1000);

                        nextActivitySelection(activityState); // udah dapet master data, masuk ke home / login dsb

                    } else {

                        // When setup fails, stored master data from any earlier success lets the
                        // flow go on. Without it, the user gets a retry dialog whose positive
                        // button reruns initData.
                        Log.d("GET_MASTER", error+"");

                        if(!UserStorage.getUserStorage(SplashScreenActivity.this).getIsMasterData()){
                            // dialog get master gagal
                            showGeneralDialog(getString(R.string.warning_text), error, getString(R.string.try_again_text), getString(R.string.cancel_text), "fail_get_master",false);

                        } else {
                            // bypass aja alert nya
                            nextActivitySelection(activityState);
                        }
                    }
                }
            });

        } else {

            // Offline follows the same rule without any request: go on with earlier master data,
            // or show the internet-connection retry dialog.
            if(UserStorage.getUserStorage(SplashScreenActivity.this).getIsMasterData()){
                nextActivitySelection(activityState);
            } else {
                showGeneralDialog(getString(R.string.warning_text),
                        getString(R.string.check_your_internet_connection),
                        getString(R.string.try_again_text),
                        getString(R.string.cancel_text),
                        "fail_get_master",
                        false);
            }
        }

    }

    /**
     * Reruns the query while it is still bound to the new row's code, key and user. It copies four
     * descriptions and the discontinue flag onto each matching stored row. Each old record keeps
     * its own key, so insertOrReplace rewrites it in place instead of adding a row.
     */
    private void updateGeneralTableRecord(Query generalTableRecordQuery, GeneralTableStorage generalTableNewRecord){
        List<GeneralTableStorage> generalTableRecords = generalTableRecordQuery.list();

        for(GeneralTableStorage oldRecord : generalTableRecords){
            oldRecord.setGtDesc1(generalTableNewRecord.getGtDesc1());
            oldRecord.setGtDesc2(generalTableNewRecord.getGtDesc2());
            oldRecord.setGtDesc3(generalTableNewRecord.getGtDesc3());
            oldRecord.setGtDesc4(generalTableNewRecord.getGtDesc4());
            oldRecord.setDiscontinue(generalTableNewRecord.getDiscontinue());
            getDaoSession().getGeneralTableStorageDao().insertOrReplace(oldRecord);
        }
    }

    private void nextActivitySelection(String activityString){

        // Stays null unless activityString matches one of the three cases below.
        Intent intent = null;

        switch (activityString){
            case "login":
                intent = new Intent(getBaseContext(), LoginSignupActivity.class);
                break;
            case "home":

                Log.d("SPLASH", "nextActivitySelection: intent");
                intent = new Intent(getBaseContext(), NewHomeActivity.class);

                // On the home route, the launching intent's extras are copied into a string map.
                // Bundle.getString gives null for a non-string value, so such keys map to null.
                Bundle data = getIntent().getExtras();
                bundlePush = data;
                if(bundlePush != null){
                    Map<String, String> map = new HashMap<>();
                    for (String key : bundlePush.keySet()) {
                        map.put(key, bundlePush.getString(key));
                    }

                    // A non-empty "type" extra hands the push payload to FirebaseHandler. The
                    // return then skips the plain home launch and the finish below.
                    if(map.get("type") != null && !map.get("type").isEmpty()){
                        FirebaseHandler.Handle(map, this, true);
                        return;
                    }

                }

                break;
            case "term_and_condition":
                intent = new Intent(getBaseContext(), TermAndConditionActivity.class);
                break;
        }

        // finish removes the splash screen from the back stack, so Back from the next screen does
        // not return here.
        startActivity(intent);
        finish();

    }

    @Override
    public void positiveBtnClicked(String tag) {
        // Each tag reruns the step that raised its dialog: the permission check, the master data
        // load or the version check. "update_version" opens the store instead.
        switch (tag) {
            case "fail_permission":
                checkPermission("NOT_DELAY");
                break;
            case "fail_get_master":
                initData();
                break;
            case "update_version":
                // Opens the store link and then finishes the splash screen, so the flow does not
                // go past the update prompt.
                toPlayStore();
                finish();
                break;
            case "update_version_fail":
                checkVersion();
                break;
        }
    }

    private void toPlayStore(){
        // Parses urlGooglePlayStore into an ACTION_VIEW intent and lets the system pick the app
        // that handles the link.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(urlGooglePlayStore));
        startActivity(intent);
    }

    @Override
    public void negativeBtnClicked(String tag) {
        // Every tag closes the splash screen on the negative button, whichever step raised the
        // dialog.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The separate notification request made with code 1 only starts the combined request
        // with code 230. A result of 0 is PERMISSION_GRANTED, so isGranted needs
        // every requested permission, including the storage or notification entry appended in
        // onCreate. An empty result array (a cancelled request) is no grant.
        if (requestCode == 1) {
            // The notification result itself is ignored; it only starts the combined request.
            ActivityCompat.requestPermissions(SplashScreenActivity.this, perms, 230);
        }
        if (requestCode == 230) {
            // For example, results {0,0,-1,0,0} with CAMERA denied give isGranted false. If the
            // rationale for CAMERA is true, isPermittedNotDeny stays true and only the dialog
            // appears; if it is false, the settings screen opens as well.
            boolean isGranted = grantResults.length > 0;
            boolean isPermittedNotDeny = true;
            for (int i=0; i<grantResults.length; i++) {
                if (grantResults[i] != 0)
                    isGranted = false;

                // Keeps perms[i] within range in case grantResults has more entries than perms.
                if(i < perms.length){
                    // Below API 30 isPermittedNotDeny always stays true, so a denial there only
                    // shows the retry dialog and never opens settings.
                    if(sdkVersion >= 30){
                        // shouldShowRequestPermissionRationale returns false for permanently
                        // denied permissions and also for granted ones, so only a false result for
                        // a denied permission sends the user to the app settings screen.
                        boolean showRationale = shouldShowRequestPermissionRationale(perms[i]);
                        if (grantResults[i] != 0 && !showRationale)
                            isPermittedNotDeny = false;
                    }
                }
            }

            if (isGranted) {
                // A full grant calls checkPermission again, which finds the base four granted and
                // moves on to the version check or initData. The return skips the warning dialog.
                checkPermission("NOT_DELAY");
                return;
            } else if (!isPermittedNotDeny) {
                // Opens this app's details page in system settings, built from the package name,
                // so the user can grant a permission that can no longer be requested from here.
                Intent intentApl = new Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", this.getPackageName(), null));
                intentApl.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); //For intent to start another activity outside the app without error
                startActivity(intentApl);
            }

            // Shown on any denial, including after settings was opened. Its positive button calls
            // checkPermission with "NOT_DELAY", which requests the whole array again at once.
            showGeneralDialog(getString(R.string.warning_text), getString(R.string.all_permission_must_be_accepted), getString(R.string.try_again_text), getString(R.string.cancel_text), "fail_permission", false);
        }

    }
}
