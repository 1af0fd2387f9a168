/*
 * Sets up process-wide services when the app starts and holds the GreenDAO session that other code
 * reads through getDaoSession. onCreate runs debugging, language, database, analytics, Places and
 * map setup in that order, so the session and the analytics instance exist only after it has run.
 * The app language is applied at start and again on each configuration change.
 */
package com.selroren.raksaclaim2.misc;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;

import com.facebook.stetho.Stetho;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapsSdkInitializedCallback;
import com.google.android.libraries.places.api.Places;
import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.activity.ApplicationMasterActivity;
import com.selroren.raksaclaim2.storage.DaoMaster;
import com.selroren.raksaclaim2.storage.DaoSession;
import com.selroren.raksaclaim2.storage.GreenDaoUpgradeHelper;

import java.util.Locale;

import org.greenrobot.greendao.database.Database;

public class BaseApplication extends Application implements OnMapsSdkInitializedCallback {

    /**
     * Created lazily by getDefaultTracker and then shared by every caller.
     */
    private static Tracker sTracker;
    private static GoogleAnalytics sAnalytics;
    private DaoSession daoSession;

    @Override
    public void onCreate() {
        super.onCreate();

        // setup Stetho
        Stetho.initializeWithDefaults(this);

        // set app language
        setLocale();

        // register GreenDAO
        GreenDaoUpgradeHelper.CustomDevOpenHelper helper = new GreenDaoUpgradeHelper.CustomDevOpenHelper(this, "raksa-db");
        // Opens the raksa-db database for writing; the session built from it lives as long as the
        // application object.
        Database db = helper.getWritableDb();
        daoSession = new DaoMaster(db).newSession();

        // analytics
        sAnalytics = GoogleAnalytics.getInstance(this);

        getResources().getString(R.string.mpkey1);
        getResources().getString(R.string.mpkey2);
        getResources().getString(R.string.mpkey3);

        // init places API
        Places.initialize(getApplicationContext(), getResources().getString(R.string.google_maps_key));

        // Initialize Map renderer
        MapsInitializer.initialize(getApplicationContext(), MapsInitializer.Renderer.LATEST, this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setLocale();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    private void setLocale() {
        ApplicationMasterActivity app = new ApplicationMasterActivity();
        Resources res = this.getResources();
        Configuration config = res.getConfiguration();
        // The ApplicationMasterActivity instance is built only to call getAppLanguage with this
        // context; it is never started.
        Locale locale = app.getAppLanguage(this);
        // The default locale and the resource configuration are touched only when the chosen
        // language differs from the current one, so repeated calls change nothing.
        if (! config.locale.equals(locale)) {
            locale = new Locale(locale.toString().trim());
            Locale.setDefault(locale);
            config.locale = locale;
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
    }

    /*
     * Initialize Tracker analytics
     */
    synchronized public Tracker getDefaultTracker() {
        // Relies on sAnalytics having been set in onCreate; synchronized so concurrent first calls
        // still create a single tracker.
        if (sTracker == null) {
            sTracker = sAnalytics.newTracker(R.xml.global_tracker);
        }
        return sTracker;
    }

    @Override
    public void onMapsSdkInitialized(MapsInitializer.Renderer renderer) {
        // Logs the renderer the SDK actually loaded, which can differ from the one requested.
        switch (renderer) {
            case LATEST:
                Log.d("MapsDemo", "The latest version of the renderer is used.");
                break;
            case LEGACY:
                Log.d("MapsDemo", "The legacy version of the renderer is used.");
                break;
        }
    }
}
