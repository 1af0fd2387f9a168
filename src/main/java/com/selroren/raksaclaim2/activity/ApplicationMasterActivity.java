/*
 * Gives each screen that extends it shared setup: analytics logging, edge-to-edge insets handling,
 * language switching, dialog display and a geocoder lookup that drops stale results. onCreate
 * obtains the FirebaseAnalytics instance that the log methods use. onPostCreate pads the content
 * view by the system bar insets and paints coloured views behind the bars. onStart sends a pending
 * push token to the server until FirebaseStorage records it as sent, and recreates the screen when
 * the stored language no longer matches the resource locale. The language lives in the default
 * SharedPreferences under "language", written by changeLanguage and read by getAppLanguage and
 * onStart.
 */
package com.selroren.raksaclaim2.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.dialogfragment.GeneralDialog;
import com.selroren.raksaclaim2.dialogfragment.SearchAndListDialog;
import com.selroren.raksaclaim2.dialogfragment.SimulationDialog;
import com.selroren.raksaclaim2.iontransport.FirebaseTransport;
import com.selroren.raksaclaim2.iontransport.IonMaster;
import com.selroren.raksaclaim2.misc.Util;
import com.selroren.raksaclaim2.storage.FirebaseStorage;
import com.selroren.raksaclaim2.storage.UserStorage;

import java.util.List;
import java.util.Locale;

public class ApplicationMasterActivity extends AppCompatActivity {
    protected static boolean isBannerFirstTime = true;
    private SharedPreferences langSpref;
    private SharedPreferences.Editor editor;
    private String currentLanguage;
    private Locale currentLanguageLocale;
    private boolean disableBackPressed = false;
    protected FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Number of the latest address lookup; a running lookup hands its result on only if this still
     * equals the number it took when it started.
     */
    private int addressLookup;

    /** Gets the addresses found for a point, or null when the lookup failed. */
    protected interface AddressCallback {
        void onAddresses(List<Address> addresses);
    }

    /**
     * Asks the geocoder for one address of the point on a background thread and hands the result
     * to the callback on the UI thread, unless the screen has closed or a later lookup or
     * dropAddressLookup has come since.
     */
    protected void lookUpAddress(Geocoder geocoder, LatLng point, AddressCallback callback) {
        // Each call takes the next number. For example, two quick calls take 1 and then 2, so when
        // the first finishes later its check against 2 fails and only the second callback runs.
        final int request = ++addressLookup;
        new Thread(() -> {
            List<Address> found;
            try {
                // With maxResults 1 the list holds at most one address; any exception, such as an
                // IOException when the service can't be reached, gives the callback null instead.
                found = geocoder.getFromLocation(point.latitude, point.longitude, 1);
            } catch (Exception e) {
                e.printStackTrace();
                found = null;
            }
            // The lambda below needs an effectively final copy of the result.
            final List<Address> addresses = found;
            runOnUiThread(() -> {
                // Checked on the UI thread after the background work ends; a finishing or
                // destroyed screen gets no callback, so callers don't touch its views after it
                // closes.
                if (isFinishing() || isDestroyed() || request != addressLookup) return;
                callback.onAddresses(addresses);
            });
        }).start();
    }

    /** The result of a lookup still running is not handed on. */
    protected void dropAddressLookup() {
        // Bumping the counter makes the pending lookup's number stale, so its result is discarded
        // without a callback.
        addressLookup++;
    }

    /**
     * Runs on every start, including after recreate(), so both the token check and the language
     * check repeat each time the screen comes into view.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // The locale the resources use now, compared below with the locale built from the stored
        // preference.
        currentLanguageLocale = getResources().getConfiguration().locale;

        // The token is logged only when FirebaseStorage holds a non-empty one.
        if (!com.selroren.raksaclaim2.storage.FirebaseStorage.newInstance(this).getToken().isEmpty())
            Log.d("FIREBASE_TOKEN", "Token: " + com.selroren.raksaclaim2.storage.FirebaseStorage.newInstance(this).getToken());

        //For Firebase Token issue
        //Send token when: 1. Token not yet sent, 2. Token from Firebase exists, 3. No send in progress, 4. User id exists
        if (!com.selroren.raksaclaim2.storage.FirebaseStorage.newInstance(getApplicationContext()).getIsSendToken() &&
                !com.selroren.raksaclaim2.storage.FirebaseStorage.newInstance(getApplicationContext()).getToken().isEmpty() &&
                !com.selroren.raksaclaim2.storage.FirebaseStorage.newInstance(getApplicationContext()).getIsSendingToken() &&
                !UserStorage.getUserStorage(getApplicationContext()).getUserId().isEmpty()) {
            // Reached only when the token isn't yet marked sent, is non-empty, no send is marked
            // in progress and a user id is stored; without a network it stops here and a later
            // onStart tries again.
            if (Util.isNetworkAvailable(getApplicationContext())) {
                Log.d("FIREBASE_SEND", "Starting Request");
                // Marked in progress before the request, so a screen that starts meanwhile fails
                // the check above and doesn't send the token a second time.
                com.selroren.raksaclaim2.storage.FirebaseStorage.newInstance(getApplicationContext()).setIsSendingToken(true);
                FirebaseTransport.sendPushTokenToServer(getApplicationContext(), com.selroren.raksaclaim2.storage.FirebaseStorage.newInstance(getApplicationContext()).getToken(), new IonMaster.IonCallback() {
                    @Override
                    public void onReadyCallback(String message, Object data) {
                        // Cleared on either outcome, so a failed send can be retried on a later
                        // start.
                        com.selroren.raksaclaim2.storage.FirebaseStorage.newInstance(getApplicationContext()).setIsSendingToken(false);
                        // A null message counts as success here; any non-null message is logged as
                        // an error and the sent flag stays false.
                        if (message == null) {
                            Log.d("FIREBASE_SEND_SUCCESS", "Success");
                            // While this stays true the first condition above fails, so no further
                            // sends start from here.
                            com.selroren.raksaclaim2.storage.FirebaseStorage.newInstance(getApplicationContext()).setIsSendToken(true);
                        } else {
                            Log.e("FIREBASE_SEND_ERROR", "message: " + message);
                        }
                    }
                });
            } else {
                Log.e("FIREBASE_SEND_ERROR", "No internet connection");
                // The in-progress flag is written false here too, so it is false for the next
                // start.
                com.selroren.raksaclaim2.storage.FirebaseStorage.newInstance(getApplicationContext()).setIsSendingToken(false);
            }
        }
        //End For Firebase Token Issue

        //If Language Changes, Resume Activity with new Locale
        if (!currentLanguageLocale.equals(getAppLanguage(this))) {
            //Changing Current Locale
            langSpref = PreferenceManager.getDefaultSharedPreferences(this);
            // The stored code defaults to "id" when none is saved. changeLanguage updates the
            // resource locale and recreate() rebuilds the screen with it. For example, stored "en"
            // while the resources use "in" gives a mismatch and one rebuild, after which the
            // locales match.
            currentLanguage = langSpref.getString("language", "id");
            changeLanguage(this, currentLanguage);

            //Restarting Current Activity
            recreate();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    /**
     * Runs after onCreate, so the content view set there already exists under
     * android.R.id.content.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        View rootView = findViewById(android.R.id.content);

        if (rootView != null && shouldApplySafeInsets()) {
            // extract default statusBarColor from theme
            TypedValue typedValue = new TypedValue();
            // With resolveRefs true, data holds the resolved colour of the theme's statusBarColor;
            // both fake bars below use it.
            getTheme().resolveAttribute(android.R.attr.statusBarColor, typedValue, true);
            int statusBarColor = typedValue.data;

            // The listener runs on every insets dispatch, such as after rotation or when bars
            // appear, so bar heights and padding follow the current insets.
            ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());

                // add fake system bars views dynamically to match theme-substracted space on top and bottom
                ViewGroup decorView = (ViewGroup) getWindow().getDecorView();

                // The top bar takes the status-bar height and the bottom one the navigation-bar
                // height, filling the strips the padding leaves empty.
                updateFakeSystemBar(decorView, "FAKE_TOP", statusBarColor, systemBars.top, Gravity.TOP);

                updateFakeSystemBar(decorView, "FAKE_BOTTOM", statusBarColor, systemBars.bottom, Gravity.BOTTOM);

                v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
                // Returning CONSUMED stops the insets from reaching child views, so they aren't
                // padded a second time.
                return WindowInsetsCompat.CONSUMED;
            });
        }
    }

    /**
     * Finds the bar by its tag, so repeated inset passes resize one view instead of stacking new
     * ones; the colour is set only when the view is first made.
     */
    private void updateFakeSystemBar(ViewGroup decorView, String tag, int color, int height, int gravity) {
        View existing = decorView.findViewWithTag(tag);
        if (existing == null) {
            View fakeSystemBar = new View(this);
            fakeSystemBar.setTag(tag);
            fakeSystemBar.setBackgroundColor(color);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    height);
            params.gravity = gravity;

            // The decor view is a FrameLayout on Android, so the gravity in these params pins the
            // bar to the top or bottom edge.
            decorView.addView(fakeSystemBar, params);
        } else {
            existing.getLayoutParams().height = height;
            existing.requestLayout();
        }
    }

    /**
     * Same inset handling as onPostCreate, but with the revamp_main colour, its own bar tags and a
     * light bar appearance; setting it replaces any listener the content view already has.
     */
    private void applyEdgeToEdgeSupport() {

        View rootView = findViewById(android.R.id.content);
        int barColor = ContextCompat.getColor(this, R.color.revamp_main);

        if (rootView != null && shouldApplySafeInsets()) {
            ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
                // Ini mendapatkan inset bar sistem
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());

                setupSystemBarView("status_bar_tag", systemBars.top, barColor, true);

                setupSystemBarView("nav_bar_tag", systemBars.bottom, barColor, false);

                // Menambahkan padding ke content
                v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);

                // Mengatur warna ikon bar sistem (Light Status Bar)
                WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(getWindow(), v);
                if (insetsController != null) {
                    // Light appearance asks for dark status and navigation icons, so they stay
                    // readable on the bar colour.
                    insetsController.setAppearanceLightStatusBars(true);
                    insetsController.setAppearanceLightNavigationBars(true);
                }

                return WindowInsetsCompat.CONSUMED;
            });
        }
    }

    /**
     * The tag lookup keeps one view per tag across inset passes; isTop picks the edge, and the
     * colour applies only when the view is created.
     */
    private void setupSystemBarView(String tag, int height, int color, boolean isTop) {
        ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        View view = decorView.findViewWithTag(tag);

        if (view == null) {
            view = new View(this);
            view.setTag(tag);
            view.setBackgroundColor(color);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    height
            );
            params.gravity = isTop ? Gravity.TOP : Gravity.BOTTOM;
            decorView.addView(view, params);
        } else {
            // Update jika sudah ada
            view.getLayoutParams().height = height;
            view.requestLayout();
        }
    }

    /**
     * Subclasses return false to skip the inset listener, which leaves the content unpadded with
     * no coloured bars added.
     */
    protected boolean shouldApplySafeInsets() {
        return true; // default: enabled
    }

    /**
     * Needs mFirebaseAnalytics, which onCreate sets, so a call before onCreate would fail on the
     * null field.
     */
    protected void logScreen(String screenName, String screenClass) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenClass);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
    }

    /**
     * Logs the generate_lead event with the claim type under a parameter of the same name.
     */
    protected void logSubmitClaim(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("generate_lead", type);
        mFirebaseAnalytics.logEvent("generate_lead", bundle);
    }

    /**
     * Runs before onStart when the screen returns from stopped, and stores the locale built from
     * the preference.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        Locale currentLocale;
        currentLocale = getAppLanguage(this);
        if (!currentLocale.equals(currentLanguageLocale)) {
            currentLanguageLocale = currentLocale;
        }
    }

    /**
     * Maps the stored code to a Java locale: "id" becomes "in", the older code Java uses for
     * Indonesian, "en" stays, and any other value passes through unchanged. For example, "id"
     * gives new Locale("in").
     */
    public Locale getAppLanguage(Context context) {
        langSpref = PreferenceManager.getDefaultSharedPreferences(context);
        currentLanguage = langSpref.getString("language", "id");
        switch (currentLanguage) {
            case "en":
                currentLanguage = "en";
                break;
            case "id":
                currentLanguage = "in";
                break;
        }
        return new Locale(currentLanguage);
    }

    /**
     * Any code but "id" is treated as English. The work runs only when the base resources' locale
     * string differs; for example, "in_ID" differs from "in", so it runs. The preference is saved
     * as the code passed in, not the mapped one, and both the JVM default locale and the resource
     * configuration change.
     */
    public void changeLanguage(Context context, String lang) {
        langSpref = PreferenceManager.getDefaultSharedPreferences(context);
        editor = langSpref.edit();
        String localeLang;
        if (lang.equals("id")) {
            localeLang = "in";
        } else {
            localeLang = "en";
        }
        Resources res = getBaseContext().getResources();
        Configuration conf = res.getConfiguration();
        if (!conf.locale.toString().equals(localeLang)) {
            editor.putString("language", lang);
            editor.apply();
            Locale locale = new Locale(localeLang);
            Locale.setDefault(locale);
            conf.locale = locale;
            res.updateConfiguration(conf, res.getDisplayMetrics());
        }
    }

    /**
     * Removes any dialog tagged genDialog in the same transaction, so only one shows.
     * commitAllowingStateLoss lets the dialog be added even after state was saved, and failures
     * are only printed.
     */
    public void showGeneralDialog(String title, String message, String negativeButton, String positiveButton, String neutralButton, boolean cancelable) {
        GeneralDialog generalDialog = GeneralDialog.newInstance(title, message, negativeButton, positiveButton, neutralButton);
        generalDialog.setCancelable(cancelable);

        try {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
            Fragment prevFragment = getSupportFragmentManager().findFragmentByTag("genDialog");
            if (prevFragment != null) {
                fragmentTransaction.remove(prevFragment);
            }
            fragmentTransaction.add(generalDialog, "genDialog").commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shares the genDialog tag, so it replaces a shown general dialog and the reverse. The
     * arguments reach newInstance reordered as title, message, right, left, activity type, middle.
     */
    public void showGeneralDialogSimulation(String vTitle, String vMessage, String btnRight, String btnLeft, String btnMid, String ActType ,boolean cancelable) {
        SimulationDialog generalDialogSimulation = SimulationDialog.newInstance( vTitle, vMessage, btnRight, btnLeft,ActType,btnMid);
        generalDialogSimulation.setCancelable(cancelable);

        try {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
            Fragment prevFragment = getSupportFragmentManager().findFragmentByTag("genDialog");
            if (prevFragment != null) {
                fragmentTransaction.remove(prevFragment);
            }
            fragmentTransaction.add(generalDialogSimulation, "genDialog").commitAllowingStateLoss();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * show commits the transaction itself; no earlier searchDialog is removed, and the position is
     * passed on to the dialog.
     */
    public void showSearch(int position,String vJsonStringArray,String vTitle,String vCurrent ) {
        try {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
            SearchAndListDialog searchAndListDialog = SearchAndListDialog.newInstance(position, vJsonStringArray,vTitle,vCurrent);
            searchAndListDialog.setCancelable(true);
            searchAndListDialog.show(fragmentTransaction, "searchDialog");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With swipe behaviour, the hidden bars reappear briefly on an edge swipe and then hide again.
     */
    protected void hideSystemBars() {
        WindowInsetsControllerCompat windowInsetsController =
                WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        if (windowInsetsController != null) {
            windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());
            windowInsetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }
    }

}
