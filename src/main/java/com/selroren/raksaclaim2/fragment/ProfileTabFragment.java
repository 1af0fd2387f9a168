/*
 * Runs the account tab of the home screen: it shows the stored user's name, email, initial,
 * notification badge and last sync time, and offers language switching, sync, logout, share,
 * terms, FAQ and contact actions. The host activity must be a NewHomeActivity that also implements
 * changeLanguageInterface, because onAttach, onResume and several click handlers cast to those
 * types. onCreateView binds views and sets labels in initUi, then attaches listeners in initCntrl,
 * then sets the badge. A language button stores the choice and updates the locale, reapplies every
 * label, marks the chosen button and then notifies the host.
 */
package com.selroren.raksaclaim2.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.android.gms.analytics.Tracker;
import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.activity.FaqActivity;
import com.selroren.raksaclaim2.activity.MyProfileMainMenuRevampActivity;
import com.selroren.raksaclaim2.activity.NewHomeActivity;
import com.selroren.raksaclaim2.activity.NotificationActivity;
import com.selroren.raksaclaim2.activity.TermAndConditionActivity;
import com.selroren.raksaclaim2.misc.BaseApplication;
import com.selroren.raksaclaim2.misc.Util;
import com.selroren.raksaclaim2.storage.DaoSession;
import com.selroren.raksaclaim2.storage.RaksaSetupStorage;
import com.selroren.raksaclaim2.storage.RaksaSetupStorageDao;
import com.selroren.raksaclaim2.storage.UserStorage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Fragment with a no-argument constructor, so the framework can recreate it.
 */
public class ProfileTabFragment extends Fragment {

    private ImageView home_notif, imgUser, notifBadge;
    private TextView tvName, tvEmail, tocRule, tvCapital, tvVersion, tvShare,
            tvLanguage, tvVersionName, tvSyncText, tvSyncDate, tvHeaderText,
            tvFaq, tvContactDev, btnEditProfile;
    private ProgressDialog progressDialog;
    private RelativeLayout rlBackHeader;
    private ImageButton btnEnglish, btnInd;
    private CardView ibtnShare, tocRuleProfile, btnSync;
    private Button btnLogout;

    private Tracker mTracker;

    /**
     * Set in onAttach from the host context; the language buttons call it after the labels have
     * been reapplied.
     */
    changeLanguageInterface listenerChangeLanguage;

    /**
     * Both preference fields are reassigned on every changeLanguage call and are not read anywhere
     * else.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences langSpref;

    /**
     * Reloads the user fields on every resume, so changes saved in the edit-profile screen show
     * when the user returns to this tab.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((NewHomeActivity) getActivity()).logScreen("Profile Screen", getClass().getName());
        onChange();
    }

    /**
     * When the stored name is non-empty it shows the name, the email and the first letter as an
     * initial (for example "Budi" gives "B"), and hides the user image. Otherwise only the email
     * is set. Any exception is printed and the current labels stay as they are.
     */
    private void onChange() {
        String userName = UserStorage.getUserStorage(getContext()).getName();
        String userEmail = UserStorage.getUserStorage(getContext()).getUsername();


        try {
            // Reads the name from storage again instead of using userName; if the name is null,
            // the NullPointerException is caught below.
            if (!UserStorage.getUserStorage(getContext()).getName().equalsIgnoreCase(""))
            {

                String userCaptial = userName.substring(0, 1);
                tvName.setText(userName);
                tvEmail.setText(userEmail);
                tvCapital.setText(userCaptial);
                imgUser.setVisibility(View.GONE);

            }
            else {

                tvEmail.setText(userEmail);

            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Callback the host must implement; it runs after a language button has already updated the
     * locale and the labels in this fragment.
     */
    public interface changeLanguageInterface{
        public void changeLanguage();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException at attach time if the host does not implement the interface.
        listenerChangeLanguage = (changeLanguageInterface)context;
    }

    public ProfileTabFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_profile_tab, container, false);
        // Order matters: initUi binds every field that initCntrl, onChange and initBadge write to,
        // so it must run first.
        initUi(view);
        initCntrl(view);
        initBadge();
        return view;
    }

    /**
     * The badge is shown only when the stored flag equals "1", ignoring case; any other value
     * hides it. onCreateView is the only caller, so the badge is not rechecked on resume.
     */
    private void initBadge() {
        if (UserStorage.getUserStorage(getContext()).getNotificationBadge().equalsIgnoreCase("1")) {
            notifBadge.setVisibility(View.VISIBLE);
        } else {
            notifBadge.setVisibility(View.GONE);
        }
    }


    /**
     * Reads the session from the application object, so it works only while the fragment is
     * attached to an activity.
     */
    private DaoSession getDaoSession() {
        return ((BaseApplication) getActivity().getApplication()).getDaoSession();
    }

    private void initCntrl(final View view) {

        home_notif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(view.getContext(), NotificationActivity.class);
                startActivity(intent);
            }
        });

        btnEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(view.getContext(), MyProfileMainMenuRevampActivity.class);
                // Passes 2 under this key for the profile activity to read.
                intent.putExtra("MY_POLICY_ACTIVITY", 2);
                startActivity(intent);
            }
        });

        btnSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NewHomeActivity) getActivity()).showGeneralDialog(
                        getString(R.string.warning_text), getString(R.string.want_to_synchronize), getString(R.string.synchronize), getString(R.string.cancel_text),
                        "sync", true);
            }
        });

        // Fills the user fields while the view is being created, so they are set before the first
        // onResume as well.
        onChange();

        btnEnglish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The locale must change before changeText, so that getString resolves in the new
                // language. setButtonLanguage then reads the stored language, and the host is
                // notified last.
                changeLanguage(view.getContext(), "en");
                changeText();
                // v is the clicked button; setButtonLanguage uses it only to obtain a context.
                setButtonLanguage(v);
                listenerChangeLanguage.changeLanguage();

            }
        });

        btnInd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeLanguage(view.getContext(), "id");
                changeText();
                setButtonLanguage(v);
                listenerChangeLanguage.changeLanguage();
            }
        });

        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NewHomeActivity) getActivity()).showGeneralDialog(
                        getString(R.string.warning_text), getString(R.string.sure_you_want_to_logout), getString(R.string.logout), getString(R.string.cancel_text),
                        "log_out", true);
            }
        });

        ibtnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Raksa App");
                // The body is the localized install prompt followed by the store link.
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        getString(R.string.install_app_here) + " https://play.google.com/store/apps/details?id=com.selroren.raksaclaim2");
                startActivity(Intent.createChooser(sendIntent, "Share via"));
            }
        });

        tocRuleProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(view.getContext(), TermAndConditionActivity.class);
                startActivity(intent);
            }
        });

        tvFaq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String FAQ;
                    // Picks the FAQ row labelled URLFAQIN for Indonesian and URLFAQEN for any
                    // other language. unique() returns null when no row matches, so getUrl throws
                    // and control reaches the catch, which shows the same toast as an empty URL.
                    if (Util.getLanguage(view.getContext()).equalsIgnoreCase("id")) {
                        FAQ = getDaoSession().getRaksaSetupStorageDao().queryBuilder().where(RaksaSetupStorageDao.Properties.Label.eq("URLFAQIN")).unique().getUrl();
                    } else {
                        FAQ = getDaoSession().getRaksaSetupStorageDao().queryBuilder().where(RaksaSetupStorageDao.Properties.Label.eq("URLFAQEN")).unique().getUrl();
                    }

                    if (FAQ != null && !FAQ.isEmpty()) {
                        Intent intent = new Intent(view.getContext(), FaqActivity.class);
                        intent.putExtra("faq_extra", FAQ);
                        startActivity(intent);
                    } else {
                        Toast.makeText(view.getContext(), R.string.cannot_access_faq, Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    Log.e("ERROR FAQ", "Exception: "+ e.toString() );
                    Toast.makeText(view.getContext(), R.string.cannot_access_faq, Toast.LENGTH_LONG).show();
                }
            }
        });

        tvContactDev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The address, subject and footer all come from the setup table's url column,
                    // selected by label; a missing row ends in the catch and its toast.
                    String EMAIL_USER = getDaoSession().getRaksaSetupStorageDao().queryBuilder().where(RaksaSetupStorageDao.Properties.Label.eq("FBCKEMAIL")).unique().getUrl();
                    String SUBJECT = getDaoSession().getRaksaSetupStorageDao().queryBuilder().where(RaksaSetupStorageDao.Properties.Label.eq("FBCKSBJCT")).unique().getUrl();
                    String FOOTER = getDaoSession().getRaksaSetupStorageDao().queryBuilder().where(RaksaSetupStorageDao.Properties.Label.eq("FBCKFOOTER")).unique().getUrl();

                    // The app version is written as a literal here, and the same literal appears
                    // in changeText.
                    String deviceInfo = "Device : Android," +  Build.VERSION.RELEASE + ", " + Util.getOsVersion() +
                            "\nApp Version : " + "1.5.100";

                    String[] emailAddress = {EMAIL_USER};
                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
                    // The new-task flag is set on the email intent before it is wrapped in the
                    // chooser.
                    emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // ACTION_SENDTO with a bare mailto: URI limits the chooser to email apps; the
                    // recipient, subject and body go in the extras.
                    emailIntent.setData(Uri.parse("mailto:"));

                    emailIntent.putExtra(Intent.EXTRA_EMAIL, emailAddress);
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, SUBJECT);
                    // The body starts with four blank lines, so the user types above the footer
                    // and device details.
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "\n\n\n\n" + FOOTER +  "\n\n" + deviceInfo);

                    startActivity(Intent.createChooser(emailIntent, getString(R.string.contact_by)));

                } catch (Exception e) {
                    Log.e("ERROR FAQ", "Exception: "+ e.toString() );
                    Toast.makeText(view.getContext(), R.string.unable_to_contact_dev, Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * Maps "id" to the Java locale code "in" and anything else to "en". For lang "id" the
     * preference stores "id", not "in". The preference and locale change only when the current
     * locale string differs, for example when the locale is "en" and the target is "in".
     */
    public void changeLanguage(Context context, String lang) {

        langSpref = PreferenceManager.getDefaultSharedPreferences(context);
        editor = langSpref.edit();

        String languageToLoad = "en";
        if (lang.equals("id")) {
            languageToLoad = "in";
        }

        // Uses the fragment's own context rather than the parameter, so the fragment must be
        // attached.
        Resources res = getContext().getResources();
        // Change locale settings in the app.
        DisplayMetrics dm = res.getDisplayMetrics();
        android.content.res.Configuration conf = res.getConfiguration();

        if (!conf.locale.toString().equals(languageToLoad)) {
            editor.putString("language", lang);
            editor.apply();

            Locale locale = new Locale(languageToLoad);
            Locale.setDefault(locale);
            conf.locale = locale;
            // Updates the shared resources configuration in place. Text already shown in views
            // stays the same until changeText sets it again.
            res.updateConfiguration(conf, dm);
        }
    }

    /**
     * Binds every view field and hides the generic back header on this tab.
     */
    private void initUi(View view) {
        home_notif = (ImageView) view.findViewById(R.id.home_notif);
        notifBadge = (ImageView) view.findViewById(R.id.notifBadge);
        imgUser = (ImageView) view.findViewById(R.id.imgUser);
        tvName = (TextView) view.findViewById(R.id.tvName);
        tvEmail = (TextView) view.findViewById(R.id.tvEmail);
        tvCapital = (TextView) view.findViewById(R.id.tvCapital);
        tocRule = (TextView) view.findViewById(R.id.tocRule);
        btnEditProfile = (TextView) view.findViewById(R.id.btnEditProfile);
        rlBackHeader = (RelativeLayout) view.findViewById(R.id.rlBackHeader);
        rlBackHeader.setVisibility(View.GONE);
        tvHeaderText = (TextView) view.findViewById(R.id.tvGenHeaderTitle);
        btnEnglish = (ImageButton) view.findViewById(R.id.btnSettingEnglish);
        btnInd = (ImageButton) view.findViewById(R.id.btnSettingIndonesia);
        ibtnShare = (CardView) view.findViewById(R.id.ibtnSettingShare);
        tocRuleProfile = (CardView) view.findViewById(R.id.tocRuleProfile);
        btnSync = (CardView) view.findViewById(R.id.btnSync);
        btnLogout = (Button) view.findViewById(R.id.btnLogout);
        tvLanguage = (TextView) view.findViewById(R.id.tvSettingLanguage);
        tvShare = (TextView) view.findViewById(R.id.tvSettingShare);
        tvVersion = (TextView) view.findViewById(R.id.tvSettingVersion);
        tvVersionName = (TextView) view.findViewById(R.id.tvSettingVersionName);
        tvSyncText = (TextView) view.findViewById(R.id.tvSettingSyncText);
        tvSyncDate = (TextView) view.findViewById(R.id.tvSettingSyncDate);
        tvFaq = (TextView) view.findViewById(R.id.tvSettingFaq);
        tvContactDev = (TextView) view.findViewById(R.id.tvSettingContactDev);

        // Both calls write to fields bound above, so they must stay at the end of this method.
        setButtonLanguage(view);
        changeText();
    }

    public void toast() {
        Toast.makeText(getContext(), "TEST DATA", Toast.LENGTH_SHORT).show();

    }

    /**
     * Reapplies every localized label, because views keep their old strings after a locale change.
     * A name that is empty or a single space shows the placeholder. The email is set on both
     * branches and again below, so it always shows the stored username. The method ends by
     * refreshing the sync date.
     */
    public void changeText() {
        String userName = UserStorage.getUserStorage(getContext()).getName();

        if (userName.isEmpty() || userName.equalsIgnoreCase(" ")) {
            tvName.setText(R.string.your_name);
        } else {
            tvName.setText(UserStorage.getUserStorage(getContext()).getName());

            String userEmail = UserStorage.getUserStorage(getContext()).getUsername();
            tvEmail.setText(userEmail);

        }


        tvHeaderText.setText(R.string.tab_account);
        tvEmail.setText(UserStorage.getUserStorage(getContext()).getUsername());
        btnLogout.setText(getString(R.string.logout));
        tvVersionName.setText(getString(R.string.version) + " " + "1.5.100");
        tvLanguage.setText(getString(R.string.languageText));
        tvShare.setText(R.string.share);
        tvVersion.setText(R.string.about_app);
        tvSyncText.setText(getString(R.string.last_sync_text));
        tocRule.setText(getString(R.string.term_of_use_text));
        btnEditProfile.setText(getString(R.string.edit_profile));
        tvContactDev.setText(R.string.contact_developer);
        onRefreshSync();
    }

    public void onRefreshSync() {
        // The stored last-update value is in seconds; multiplying by the long literal 1000L
        // converts it to milliseconds as a long. For example, a stored value of 1 becomes 1000.
        Date date = new Date(UserStorage.getUserStorage(getContext()).getLastUpdate()*1000L);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Formats as day-month-year with a 24-hour clock, using the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        tvSyncDate.setText(sdf.format(cal.getTime()));
    }

    /**
     * Marks the active language with the buttons' activated state. A stored language other than
     * "id" or "en" leaves both buttons as they were.
     */
    private void setButtonLanguage(View view) {
        String lang = Util.getLanguage(view.getContext());
        if (lang.equalsIgnoreCase("id")) {
            btnInd.setActivated(true);
            btnEnglish.setActivated(false);
        } else if (lang.equalsIgnoreCase("en")) {
            btnInd.setActivated(false);
            btnEnglish.setActivated(true);
        }
    }
}
