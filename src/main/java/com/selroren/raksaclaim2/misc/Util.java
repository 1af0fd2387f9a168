package com.selroren.raksaclaim2.misc;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.View;

import com.selroren.raksaclaim2.FlavorsConstant;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers shared by the whole app: server URLs, device parts sent with every request,
 * dates of policies and number formatting.
 */
public class Util {

    /**
     * Every server URL is built on this one setting, so pointing it elsewhere moves all requests.
     */
    private static final String SERVER_PROPERTY = "raksa.server";
    private static final String DEFAULT_SERVER = "http://127.0.0.1:8765";

    private static final String USERNAME_SIMULATION = "raksa_apps";
    private static final String PASSWORD_SIMULATION = "raksa_apps";

    /**
     * Policy dates as the server sends them (EFFECTIVE_DATE, EXPIRED_DATE), e.g. "31-12-2024".
     * "dd-MMM-yyyy" ("31-Dec-2024") is accepted as well.
     */
    private static final String[] POLICY_DATE_FORMATS = {"dd-MM-yyyy", "dd-MMM-yyyy"};

    private static final int GRID_ITEM_WIDTH_DP = 120;
    private static final int GRID_MIN_COLUMNS = 3;

    public static String getServerUrl() {
        return System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
    }

    public static String getBaseUrl() {
        return getServerUrl() + "/api";
    }

    public static String getAgentBaseUrl() {
        return getServerUrl() + "/agent";
    }

    public static String getSimulationUrl() {
        return getServerUrl() + "/simulation";
    }

    public static String getTowingUrl() {
        return getServerUrl() + "/towing";
    }

    public static String getGoogleDirectionUrl() {
        return getServerUrl() + "/directions";
    }

    public static String getUsernameSimulation() {
        return USERNAME_SIMULATION;
    }

    public static String getPasswordSimulation() {
        return PASSWORD_SIMULATION;
    }

    public static int getDebugLogLevel() {
        return FlavorsConstant.TYPE == FlavorsConstant.Type.PRODUCTION ? Log.ERROR : Log.DEBUG;
    }

    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }

    /**
     * The API level, e.g. "35". The release name is Build.VERSION.RELEASE.
     */
    public static String getOsVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /**
     * "id" or "en", as chosen on the language buttons. Indonesian is the default.
     */
    public static String getLanguage(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("language", "id");
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Not cancelable; the caller shows and dismisses it.
     */
    public static ProgressDialog getProgressDialog(Context context, String title, String message) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        return progressDialog;
    }

    /**
     * Lowercase hex of the MD5 digest, 32 characters.
     */
    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean isValidEmaill(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean checkForGps(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Columns of the home menu grid: one per 120dp of screen width, at least three.
     */
    public static int getGridWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int widthDp = (int) (metrics.widthPixels / metrics.density);
        return Math.max(GRID_MIN_COLUMNS, widthDp / GRID_ITEM_WIDTH_DP);
    }

    public static Calendar getNow() {
        return Calendar.getInstance();
    }

    /**
     * Start of the policy's effective day. A date that cannot be read gives the epoch, so the
     * policy is treated as already active.
     */
    public static Calendar getPolicyActiveDate(String effectiveDate) {
        Calendar calendar = Calendar.getInstance();
        Date date = parsePolicyDate(effectiveDate);
        if (date == null) {
            calendar.setTimeInMillis(0);
            return calendar;
        }
        calendar.setTime(date);
        return calendar;
    }

    /**
     * A policy stays valid through its whole expiry day. An empty or unreadable date is not
     * expired.
     */
    public static boolean isPolisExpired(String expiryDate) {
        Date date = parsePolicyDate(expiryDate);
        if (date == null) {
            return false;
        }
        Calendar endOfValidity = Calendar.getInstance();
        endOfValidity.setTime(date);
        endOfValidity.add(Calendar.DATE, 1);
        return !Calendar.getInstance().before(endOfValidity);
    }

    private static Date parsePolicyDate(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        for (String pattern : POLICY_DATE_FORMATS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            try {
                return format.parse(text.trim());
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    /**
     * Month, day and time to the second, e.g. "1231235959": unique within a year and always an
     * int.
     */
    public static String getDeviceTimestamp() {
        return new SimpleDateFormat("MMddHHmmss", Locale.US).format(new Date());
    }

    /**
     * Disables the view for the given time, so a quick second tap is ignored.
     */
    public static void noDoubleClicked(final View view, long millis) {
        view.setEnabled(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, millis);
    }

    /**
     * Rupiah with Indonesian thousand dots, e.g. 1000000 gives "IDR 1.000.000".
     */
    public static String priceForLong(long price) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        symbols.setGroupingSeparator('.');
        DecimalFormat format = new DecimalFormat("#,##0", symbols);
        return "IDR " + format.format(price);
    }

    /**
     * Keeps only the digits of a typed amount and groups them with commas, e.g. "1000000" or
     * "1,00000" gives "1,000,000". Callers remove the commas again before sending. Text without
     * digits (a label such as the "other amount" row) is returned unchanged.
     */
    public static String priceFormatter(String amount) {
        if (amount == null) {
            return "";
        }
        String digits = amount.replaceAll("[^0-9]", "");
        if (digits.isEmpty()) {
            return amount;
        }
        DecimalFormat format = new DecimalFormat("#,##0", new DecimalFormatSymbols(Locale.US));
        return format.format(new BigDecimal(digits));
    }
}
