/*
 * Drives the profile and settings screen. It shows the signed-in user's name, email and initial,
 * and lets the user switch between English and Indonesian, share the app, or open the terms, the
 * FAQ and a developer email. It also offers a re-sync of master data and logout. onCreate binds
 * views in initUi and wires listeners in initCntrl. Sync and logout are first confirmed through
 * GeneralDialog, whose positive button comes back to positiveBtnClicked with a string tag. Sync
 * writes provinces and general-table master data into the greenDAO session held by
 * BaseApplication, and logout clears local claim tables and user preferences, keeping only the
 * last sync time.
 */
package com.selroren.raksaclaim2.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.google.android.gms.analytics.Tracker;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.dialogfragment.GeneralDialog;
import com.selroren.raksaclaim2.iontransport.FirebaseTransport;
import com.selroren.raksaclaim2.iontransport.IonMaster;
import com.selroren.raksaclaim2.iontransport.LoginSignupTransport;
import com.selroren.raksaclaim2.iontransport.WorkshopTransport;
import com.selroren.raksaclaim2.misc.BaseApplication;
import com.selroren.raksaclaim2.misc.Util;
import com.selroren.raksaclaim2.storage.CallMeCallTimeStorage;
import com.selroren.raksaclaim2.storage.CallMeQuestionsStorage;
import com.selroren.raksaclaim2.storage.DaoSession;
import com.selroren.raksaclaim2.storage.FirebaseStorage;
import com.selroren.raksaclaim2.storage.GeneralTableStorage;
import com.selroren.raksaclaim2.storage.GeneralTableStorageDao;
import com.selroren.raksaclaim2.storage.ProvincesStorage;
import com.selroren.raksaclaim2.storage.RaksaSetupStorage;
import com.selroren.raksaclaim2.storage.RaksaSetupStorageDao;
import com.selroren.raksaclaim2.storage.TplMasterStorage;
import com.selroren.raksaclaim2.storage.UserStorage;
import com.selroren.raksaclaim2.storage.VehicleAccidentCauseStorage;
import com.selroren.raksaclaim2.storage.VehicleConditionStorage;
import com.selroren.raksaclaim2.storage.VehicleDamagePanelStorage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.query.Query;

/**
 * Implements GeneralDialog.GeneralDialogCallback so that every dialog opened here reports its
 * button presses back to this activity by tag.
 */
public class SettingActivity extends ApplicationMasterActivity implements GeneralDialog.GeneralDialogCallback {

    /**
     * Bound in initUi; changeText rewrites most of these labels whenever the language changes or a
     * dialog action completes.
     */
    TextView tvName, btnEditProfile, tvCapital, tvEmail, tocRule, tvLanguage, tvHeaderText, tvShare,
            tvVersion, tvVersionName, tvSyncText, tvSyncDate, tvFaq, tvContactDev;
    Button btnLogout;
    ImageButton btnEnglish, btnInd, btnBackImage;
    /**
     * These CardView containers, not their inner text views, are the click targets for share, sync
     * and terms.
     */
    CardView ibtnShare, btnSync, tocRuleProfile;
    FrameLayout btnBack;
    BottomNavigationView navView;
    /**
     * Always 4 in this class, which makes initCntrl preselect the profile tab of the bottom
     * navigation.
     */
    private int pointerActivity = 4;

    /**
     * Shared by sync, logout and pending-claim deletion: each flow either reuses it or replaces it
     * with a new dialog, and the network callbacks dismiss whatever it refers to at the moment
     * they run.
     */
    private ProgressDialog progressDialog;
    /**
     * Analytics tracker taken from the application in onCreate; within this class it is only
     * assigned.
     */
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication application = (BaseApplication) getApplication();
        mTracker = application.getDefaultTracker();

        // initUi must run first because it calls setContentView and binds the views that initCntrl
        // then fills with user data and attaches listeners to.
        initUi();
        initCntrl();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs a screen view on every resume, so returning from another activity counts again, not
        // only the first creation.
        logScreen("Setting Screen", this.getClass().getName());
    }

    /**
     * The session is fetched from BaseApplication on each call rather than cached, so all database
     * work here uses the application-wide session.
     */
    private DaoSession getDaoSession() {
        return ((BaseApplication)getApplication()).getDaoSession();
    }

    private void initUi() {
        // The layout must be set before any findViewById below, otherwise every lookup returns
        // null.
        setContentView(R.layout.activity_setting);

        tvName = findViewById(R.id.tvName);
        tvEmail = findViewById(R.id.tvEmail);
        tvCapital = findViewById(R.id.tvCapital);
        tocRule = findViewById(R.id.tocRule);
        btnEditProfile = findViewById(R.id.btnEditProfile);
        navView = findViewById(R.id.bottom_navigation);
        // A null tint list keeps the menu icons in their own drawable colors instead of the
        // default selected and unselected tint.
        navView.setItemIconTintList(null);
        btnBack = findViewById(R.id.flGenHeaderBack);
        // The shared header's back control is hidden on this tab. GONE removes its space, while
        // the back image below is only INVISIBLE and still takes room.
        btnBack.setVisibility(View.GONE);

        btnEnglish = findViewById(R.id.btnSettingEnglish);
        btnBackImage = findViewById(R.id.btnBackImage);
        btnBackImage.setVisibility(View.INVISIBLE);
        btnInd = findViewById(R.id.btnSettingIndonesia);
        ibtnShare = findViewById(R.id.ibtnSettingShare);
        tocRuleProfile = findViewById(R.id.tocRuleProfile);
        btnSync = findViewById(R.id.btnSync);
        btnLogout = findViewById(R.id.btnLogout);

        tvLanguage = findViewById(R.id.tvSettingLanguage);
        tvHeaderText = findViewById(R.id.tvGenHeaderTitle);
        tvShare = findViewById(R.id.tvSettingShare);
        tvVersion = findViewById(R.id.tvSettingVersion);
        tvVersionName = findViewById(R.id.tvSettingVersionName);
        tvSyncText = findViewById(R.id.tvSettingSyncText);
        tvSyncDate = findViewById(R.id.tvSettingSyncDate);
        tvFaq = findViewById(R.id.tvSettingFaq);
        tvContactDev = findViewById(R.id.tvSettingContactDev);

        // Both rely on the views bound above, and they are the same pair the language buttons call
        // after switching locale.
        setButtonLanguage();
        changeText();
    }

    private void initCntrl() {
        btnEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getBaseContext(), MyProfileMainMenuRevampActivity.class);
                // The edit-profile button sends 2 here while the my-policy tab sends 1, so the
                // profile activity receives different values from the two entry points.
                intent.putExtra("MY_POLICY_ACTIVITY", 2);
                startActivity(intent);
            }
        });

        btnSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only asks for confirmation; the tag "sync" routes a positive press to the sync
                // branch of positiveBtnClicked.
                showGeneralDialog(getString(R.string.warning_text), getString(R.string.want_to_synchronize), getString(R.string.synchronize), getString(R.string.cancel_text), "sync", true);
            }
        });

        // Name and username come from stored user data. The name must be non-empty because its
        // first character becomes the avatar initial, e.g. a name of Budi shows B.
        String name = UserStorage.getUserStorage(SettingActivity.this).getName();
        String email = UserStorage.getUserStorage(SettingActivity.this).getUsername();
        String capital = name.substring(0, 1);

        tvName.setText(name);
        tvEmail.setText(email);
        tvCapital.setText(capital);

        // The selection is set before the listener is attached, so preselecting the profile item
        // does not fire navigation and relaunch this activity.
        if (pointerActivity == 4) {
            navView.setSelectedItemId(R.id.profile);
        }

        //atur menu bottom navigation dan kemana button itu di klik
        navView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.home:
                        Intent homeIntent = new Intent(getBaseContext(), NewHomeActivity.class);
                        startActivity(homeIntent);
                        break;
                    case R.id.myPolicy:
                        Intent profileIntent = new Intent(getBaseContext(), MyProfileMainMenuRevampActivity.class);
                        profileIntent.putExtra("MY_POLICY_ACTIVITY", 1);
                        startActivity(profileIntent);
                        break;
                    case R.id.history:
                        Intent historyIntent = new Intent(getBaseContext(), ProgressHistoryMainMenuActivity.class);
                        startActivity(historyIntent);
                        break;
                    case R.id.profile:
                        // Tapping the profile tab launches a fresh copy of this activity on top of
                        // the current one.
                        Intent settingIntent = new Intent(getBaseContext(), SettingActivity.class);
                        startActivity(settingIntent);
                        break;
                }
                // Returning true marks the tapped item as selected for every item id, including
                // ids not matched above.
                return true;
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        btnEnglish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches the locale, then redraws the labels with the new strings and updates
                // which language button looks active; the Indonesian button below runs the same
                // three steps.
                changeLanguage(SettingActivity.this, "en");
                changeText();
                setButtonLanguage();
            }
        });

        btnInd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeLanguage(SettingActivity.this, "id");
                changeText();
                setButtonLanguage();
            }
        });

        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tag "log_out" sends a confirmed press to logOut.
                showGeneralDialog(getString(R.string.warning_text), getString(R.string.sure_you_want_to_logout), getString(R.string.logout), getString(R.string.cancel_text), "log_out", true);
            }
        });

        ibtnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A plain-text ACTION_SEND is wrapped in a chooser, so the user picks any app that
                // can share text instead of a default being used.
                Intent sendIntent = new Intent();
                String msg = getString(R.string.install_app_here) + " https://www.claimapp.example/mks/app/droid.html";
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Raksa App");
                sendIntent.putExtra(Intent.EXTRA_TEXT,msg );
                startActivity(Intent.createChooser(sendIntent, "Share via"));
            }
        });

        tocRuleProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), TermAndConditionActivity.class);
                startActivity(intent);
            }
        });

        tvFaq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String url;
                    RaksaSetupStorage faq = null;
                    // The FAQ link is read from the setup table, which sync fills from ECSETUP
                    // records. The label depends on the current language, and any language other
                    // than Indonesian uses the English row.
                    if (Util.getLanguage(SettingActivity.this).equalsIgnoreCase("id")) {
                        faq = getDaoSession().getRaksaSetupStorageDao().queryBuilder()
                                .where(RaksaSetupStorageDao.Properties.Label.eq("URLFAQIN"))
                                .unique();
                    } else {
                        faq = getDaoSession().getRaksaSetupStorageDao().queryBuilder()
                                .where(RaksaSetupStorageDao.Properties.Label.eq("URLFAQEN"))
                                .unique();
                    }
                    // unique() returns null when no row has the label, so getUrl throws and the
                    // catch shows the same toast as an empty URL; greenDAO's unique() also throws
                    // if more than one row matches.
                    url = faq.getUrl();

                    // A null or empty URL means the setup row exists but holds no link, so the FAQ
                    // screen is not opened.
                    if (url != null && !url.isEmpty()) {
                        Intent intent = new Intent(getBaseContext(), FaqActivity.class);
                        intent.putExtra("faq_extra", url);
                        startActivity(intent);
                    } else {
                        Toast.makeText(SettingActivity.this, R.string.cannot_access_faq, Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    Log.e("ERROR FAQ", "Exception: " + e.toString());
                    Toast.makeText(SettingActivity.this, R.string.cannot_access_faq, Toast.LENGTH_LONG).show();
                }
            }
        });

        tvContactDev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The feedback address, subject and footer are each stored as the url value of
                    // a setup row with its own label. If any of the three rows is missing, getUrl
                    // throws and the catch reports that the developer cannot be contacted.
                    RaksaSetupStorage from = getDaoSession().getRaksaSetupStorageDao().queryBuilder().where(RaksaSetupStorageDao.Properties.Label.eq("FBCKEMAIL")).unique();
                    RaksaSetupStorage subject = getDaoSession().getRaksaSetupStorageDao().queryBuilder().where(RaksaSetupStorageDao.Properties.Label.eq("FBCKSBJCT")).unique();
                    RaksaSetupStorage footerMessage = getDaoSession().getRaksaSetupStorageDao().queryBuilder().where(RaksaSetupStorageDao.Properties.Label.eq("FBCKFOOTER")).unique();

                    String emailFrom = from.getUrl();
                    String subjectMsg = subject.getUrl();
                    String footer = footerMessage.getUrl();

                    // ACTION_SENDTO with a bare mailto: URI limits the chooser to email clients,
                    // while the recipient, subject and body travel as extras.
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("mailto:")); // only email apps should handle this
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailFrom });
                    intent.putExtra(Intent.EXTRA_SUBJECT, subjectMsg);
                    intent.putExtra(Intent.EXTRA_TEXT, footer);

                    startActivity(Intent.createChooser(intent, getString(R.string.contact_by)));
                } catch (Exception e) {
                    Log.e("ERROR FAQ", "Exception: " + e.toString());
                    Toast.makeText(SettingActivity.this, R.string.unable_to_contact_dev, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Rewrites the labels from string resources so they follow the current locale, since views
     * inflated before a language switch still hold the old text.
     */
    private void changeText() {
        btnLogout.setText(getString(R.string.logout));
        tvVersionName.setText(getString(R.string.version) + " 1.5.100");
        tvLanguage.setText(getString(R.string.languageText));
        tvHeaderText.setText(R.string.profile);
        tvShare.setText(R.string.share);
        tvVersion.setText(R.string.about_app);
        tvSyncText.setText(getString(R.string.last_sync_text));
        tocRule.setText(getString(R.string.term_of_use_text));
        btnEditProfile.setText(getString(R.string.edit_profile));
        tvContactDev.setText(R.string.contact_developer);

        // The last update is stored in seconds (sync saves currentTimeMillis() / 1000), so it is
        // multiplied by 1000L to get the milliseconds Date expects. For example, a stored 1,700
        // becomes 1,700,000 ms.
        Date date = new Date(UserStorage.getUserStorage(this).getLastUpdate() * 1000L);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Formats in the device's default time zone as day-month-year with 24-hour time, so a time
        // 5 seconds past 9:03 in the evening shows as 21:03:05.
        String dateString = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(cal.getTime());
        tvSyncDate.setText(dateString);
    }

    /**
     * Marks the current language's button as activated so its state-based drawable shows the
     * selection. For any language other than id or en, both buttons keep their previous state.
     */
    private void setButtonLanguage() {
        String language = Util.getLanguage(SettingActivity.this);

        if (language.equalsIgnoreCase("id")) {
            btnInd.setActivated(true);
            btnEnglish.setActivated(false);
        } else if (language.equalsIgnoreCase("en")) {
            btnInd.setActivated(false);
            btnEnglish.setActivated(true);
        }
    }

    @Override
    public void positiveBtnClicked(String tag) {
        if (tag.equals("sync")) {
            // When offline, no request starts and a warning dialog is shown instead.
            if (Util.isNetworkAvailable(this)) {

                // A dialog that is already showing is reused so repeated presses don't stack
                // spinners; a null or hidden one is replaced by a new dialog.
                if (progressDialog == null) {
                    progressDialog = Util.getProgressDialog(this,getString(R.string.please_wait_text),getString(R.string.updating_app_data));
                    progressDialog.show();
                } else if (!progressDialog.isShowing()) {
                    progressDialog = Util.getProgressDialog(this,getString(R.string.please_wait_text),getString(R.string.updating_app_data));
                    progressDialog.show();
                }

                //get master provinces
                WorkshopTransport.getAllProvinces(getBaseContext(), new IonMaster.IonCallback() {
                    @Override
                    public void onReadyCallback(String error, Object response) {
                        // The provinces request runs alongside the setup request below and never
                        // touches progressDialog; an error here is dropped silently and leaves
                        // stored provinces unchanged.
                        if (error == null) {
                            Log.d("SEMUA_PROVINSI", response.toString());

                            JsonObject json = (JsonObject) response;
                            JsonArray dataJson = json.get("data").getAsJsonArray();
                            // Each province is parsed into its own row and written with
                            // insertOrReplace, so rows with the same primary key are overwritten,
                            // and an empty array writes nothing.
                            if (dataJson.size() > 0) {
                                for (JsonElement e: dataJson) {
                                    JsonObject jsonProvinces = e.getAsJsonObject();

                                    ProvincesStorage provincesStorage = new ProvincesStorage();
                                    provincesStorage.provincesParse(jsonProvinces);
                                    getDaoSession().getProvincesStorageDao().insertOrReplace(provincesStorage);
                                }
                            }
                        }
                    }
                });

                // The setup request carries the general-table master data. Only its callback
                // dismisses the progress dialog and reports success or failure to the user.
                LoginSignupTransport.getSetup(SettingActivity.this, new IonMaster.IonCallback() {
                    @Override
                    public void onReadyCallback(String error, Object response) {
                        if (error == null) {
                            // Set as soon as a response arrives without error, before any parsing,
                            // flagging that banners should be refreshed.
                            UserStorage.getUserStorage(SettingActivity.this).setIsUpdateBanner(true);

                            JsonObject jsonObject = (JsonObject) response;
                            JsonObject jsonData = jsonObject.get("data").getAsJsonObject();
                            JsonArray arrayGeneralTable = jsonData.get("GENERAL_TABLE").getAsJsonArray();
                            // Built once with placeholder values and re-bound for each record
                            // below. Parameter indexes 0, 1 and 2 follow the order of the code,
                            // key and user-id conditions.
                            Query<GeneralTableStorage> queryGenerealTable = getDaoSession().getGeneralTableStorageDao().queryBuilder().where(
                                    GeneralTableStorageDao.Properties.GtCode.eq("?"),
                                    GeneralTableStorageDao.Properties.GtKey.eq("?"),
                                    GeneralTableStorageDao.Properties.UserId.eq("?")
                            ).build();

                            for (int i = 0; i < arrayGeneralTable.size(); ++i) {
                                JsonObject generalTableJson = arrayGeneralTable.get(i).getAsJsonObject();
                                GeneralTableStorage generalTableStorage = new GeneralTableStorage();
                                generalTableStorage.generalTableParse(generalTableJson);

                                queryGenerealTable.setParameter(0, generalTableStorage.getGtCode());
                                queryGenerealTable.setParameter(1, generalTableStorage.getGtKey());
                                queryGenerealTable.setParameter(2, generalTableStorage.getUserId());

                                // If no stored row has the same code, key and user id, the record
                                // is inserted. Otherwise the matching rows get their descriptions
                                // and discontinue flag refreshed.
                                if (queryGenerealTable.list().size() <= 0) {
                                    getDaoSession().getGeneralTableStorageDao().insert(generalTableStorage);
                                } else {
                                    updateGeneralTableRecord(queryGenerealTable, generalTableStorage);
                                }

                                // Some codes are also copied into a dedicated table on top of the
                                // general table: damage panels, accident causes, vehicle
                                // conditions, setup values (including the FAQ and feedback rows
                                // read above), call-me times and questions, and Tpl masters. Any
                                // other code stays only in the general table.
                                String code = generalTableJson.get("GT_CODE").getAsString();

                                long id;
                                switch (code) {
                                    case "ECPDMG":
                                        VehicleDamagePanelStorage vehicleDamagePanelStorage = new VehicleDamagePanelStorage();
                                        vehicleDamagePanelStorage.jsonParse(generalTableJson);
                                        id = getDaoSession().getVehicleDamagePanelStorageDao().insertOrReplace(vehicleDamagePanelStorage);
                                        Log.d("PANEL_INSERT", "id: " + id);

                                        break;
                                    case "ECCAUSE":
                                        VehicleAccidentCauseStorage vehicleAccidentCauseStorage = new VehicleAccidentCauseStorage();
                                        vehicleAccidentCauseStorage.jsonParse(generalTableJson);
                                        id = getDaoSession().getVehicleAccidentCauseStorageDao().insertOrReplace(vehicleAccidentCauseStorage);
                                        Log.d("CAUSE_INSERT", "id: " + id);

                                        break;
                                    case "ECVEHCON":
                                        VehicleConditionStorage vehicleConditionStorage = new VehicleConditionStorage();
                                        vehicleConditionStorage.jsonParse(generalTableJson);
                                        id = getDaoSession().getVehicleConditionStorageDao().insertOrReplace(vehicleConditionStorage);
                                        Log.d("CON_INSERT", "id: " + id);

                                        break;
                                    case "ECSETUP":
                                        RaksaSetupStorage raksaSetupStorage = new RaksaSetupStorage();
                                        raksaSetupStorage.jsonParse(generalTableJson);
                                        id = getDaoSession().getRaksaSetupStorageDao().insertOrReplace(raksaSetupStorage);
                                        Log.d("SETUP_INSERT", "id: " + id);

                                        break;
                                    case "ECCMRQTM":
                                        CallMeCallTimeStorage callMeCallTimeStorage = new CallMeCallTimeStorage();
                                        callMeCallTimeStorage.callTimeParse(generalTableJson);
                                        getDaoSession().getCallMeCallTimeStorageDao().insertOrReplace(callMeCallTimeStorage);

                                        break;
                                    case "ECCMRQTY":
                                        CallMeQuestionsStorage callMeQuestionsStorage = new CallMeQuestionsStorage();
                                        callMeQuestionsStorage.questionParse(generalTableJson);
                                        getDaoSession().getCallMeQuestionsStorageDao().insertOrReplace(callMeQuestionsStorage);

                                        break;
                                    case "ECTPL":
                                        TplMasterStorage tplMasterStorage = new TplMasterStorage();
                                        tplMasterStorage.tplParse(generalTableJson);
                                        getDaoSession().getTplMasterStorageDao().insertOrReplace(tplMasterStorage);

                                        break;
                                    default:
                                        break;
                                }
                            }
                            // Saved in seconds, which changeText multiplies back to milliseconds.
                            // This and the policy flag below are written only after every record
                            // has been processed.
                            UserStorage.getUserStorage(SettingActivity.this).setLastUpdate(System.currentTimeMillis() / 1000);
                            UserStorage.getUserStorage(SettingActivity.this).setGetPolicy(false);

                            // Dismisses the dialog shown before both requests started, whichever
                            // request finished first.
                            progressDialog.dismiss();

                            showGeneralDialog(getString(R.string.success_text), getString(R.string.your_data_success_renewed), "OK", "", "ok_dismiss", false);
                        } else {
                            Log.d("GET_MASTER", "" + error);
                            progressDialog.dismiss();

                            // The error string from the transport is shown directly as the dialog
                            // message.
                            showGeneralDialog(getString(R.string.warning_text), error, "OK", "", "ok_dismiss", false);
                        }
                    }
                });
            } else {
                showGeneralDialog(getString(R.string.warning_text), getString(R.string.check_your_internet_connection), "OK", "", "ok_dismiss", false);
            }
        } else if (tag.equals("log_out")) {
            logOut();
        } else if (tag.equals("unfinished_claim")) {
            Intent uploadDokumenClaimIntent = new Intent(getBaseContext(), UploadClaimImageActivity.class);
            uploadDokumenClaimIntent.putExtra("hasSendClaim", true);
            startActivity(uploadDokumenClaimIntent);
        } else if (tag.equals("fail_delete_history")) {
            deletePendingClaim();
        }

        // Runs as soon as the tag is handled. For sync and log_out that is right after the
        // requests start, before their callbacks arrive, so the date shown here comes from values
        // already stored.
        changeText();
    }

    /**
     * Shows a deleting-history progress dialog and stores it in progressDialog, replacing any
     * earlier reference.
     */
    private void deletePendingClaim() {
        progressDialog = Util.getProgressDialog(SettingActivity.this,getString(R.string.please_wait_text),getString(R.string.deleteing_history));
        progressDialog.show();
    }

    /**
     * Copies the four description fields and the discontinue flag from the freshly parsed record
     * onto every row the bound query returns. Code, key, user id and each row's own key stay as
     * stored, so insertOrReplace overwrites the existing row instead of adding one.
     */
    private void updateGeneralTableRecord(Query query, GeneralTableStorage generalTableStorage) {
        List<GeneralTableStorage> listGt = query.list();

        for (GeneralTableStorage gt : listGt) {
            gt.setGtDesc1(generalTableStorage.getGtDesc1());
            gt.setGtDesc2(generalTableStorage.getGtDesc2());
            gt.setGtDesc3(generalTableStorage.getGtDesc3());
            gt.setGtDesc4(generalTableStorage.getGtDesc4());
            gt.setDiscontinue(generalTableStorage.getDiscontinue());

            getDaoSession().getGeneralTableStorageDao().insertOrReplace(gt);
        }
    }

    @Override
    public void negativeBtnClicked(String tag) {

    }

    /**
     * Logout first sends an empty string as the push token to the server. Local data is cleared
     * only if that request succeeds.
     */
    private void logOut() {
        if (Util.isNetworkAvailable(getApplicationContext())) {
            progressDialog = Util.getProgressDialog(SettingActivity.this,getString(R.string.please_wait_text),getString(R.string.logging_out));
            progressDialog.show();

            Log.d("FIREBASE_SEND", "Starting Request");

            // The sending flag is true while the request is in flight. The callback resets it on
            // either outcome, and the offline branch below resets it as well.
            FirebaseStorage.newInstance(getApplicationContext()).setIsSendingToken(true);

            FirebaseTransport.sendPushTokenToServer(getApplicationContext(), "", new IonMaster.IonCallback() {
                @Override
                public void onReadyCallback(String s, Object object) {
                    progressDialog.dismiss();
                    FirebaseStorage.newInstance(getApplicationContext()).setIsSendingToken(false);

                    if (s == null) {
                        Log.d("FIREBASE_SEND_SUCCESS", "Success");

                        FirebaseStorage.newInstance(getApplicationContext()).setIsSendToken(true);

                        // The last sync time is read before clearSpref wipes the preferences and
                        // written back afterwards, so it survives logout, while the master-data
                        // flag and the login activity state are set fresh.
                        long lastSync = UserStorage.getUserStorage(SettingActivity.this).getLastUpdate();

                        // Deletes all rows of the claim damage, claim document, expired policy and
                        // rating tables. The master tables filled by sync are left in place.
                        getDaoSession().getSubmitClaimDamageStorageDao().deleteAll();
                        getDaoSession().getSubmitClaimDocumentStorageDao().deleteAll();
                        getDaoSession().getExpiredPolicyStorageDao().deleteAll();
                        getDaoSession().getRatingStorageDao().deleteAll();
                        UserStorage.getUserStorage(SettingActivity.this).clearSpref();
                        UserStorage.getUserStorage(SettingActivity.this).setIsMasterData(true);
                        UserStorage.getUserStorage(SettingActivity.this).setActivityState("login");
                        UserStorage.getUserStorage(SettingActivity.this).setLastUpdate(lastSync);
                        FirebaseStorage.newInstance(getApplicationContext()).setIsSendToken(false);

                        Intent intent = new Intent(getBaseContext(), LoginSignupActivity.class);
                        startActivity(intent);
                        // finish removes this screen, so pressing back on the login screen does
                        // not return to the logged-out profile.
                        finish();
                    } else {
                        Log.e("FIREBASE_SEND_ERROR", "message: " + s);

                        // On failure nothing is cleared and the user stays logged in, seeing the
                        // server's message.
                        showGeneralDialog(getString(R.string.warning_text), s, "OK", "", "ok_dismiss", true);
                    }
                }
            });
        } else {
            Log.e("FIREBASE_SEND_ERROR", "No internet connection");

            FirebaseStorage.newInstance(getApplicationContext()).setIsSendingToken(false);

            showGeneralDialog(getString(R.string.warning_text), getString(R.string.check_your_internet_connection), "OK", "", "ok_dismiss", true);
        }
    }
}
