/*
 * Turns a push-message data map into app state changes and a user-facing result. Handle copies the
 * message's "type" and its claim, towing or info keys into a Bundle, and sets the matching
 * list-refresh flags in FirebaseStorage. For claim-done messages (type "3") it also inserts a
 * rating record through the application's DaoSession. It then calls sendNotification, which
 * broadcasts the bundle locally and builds a back stack of activities for that type. When
 * isSpecial is set, most types start those activities at once and return; otherwise a
 * high-importance notification is posted that opens them.
 */
package com.selroren.raksaclaim2.firebase;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.activity.HistoryClaimDetailActivity;
import com.selroren.raksaclaim2.activity.HistoryTowingDetailActivity;
import com.selroren.raksaclaim2.activity.NewHomeActivity;
import com.selroren.raksaclaim2.activity.NotificationActivity;
import com.selroren.raksaclaim2.misc.BaseApplication;
import com.selroren.raksaclaim2.misc.Util;
import com.selroren.raksaclaim2.storage.DaoSession;
import com.selroren.raksaclaim2.storage.FirebaseStorage;
import com.selroren.raksaclaim2.storage.RatingStorage;
import com.selroren.raksaclaim2.storage.UserStorage;

import java.util.Map;
import java.util.Objects;
import java.util.Random;

public class FirebaseHandlerold {

    /**
     * Does nothing when the map is empty or has no non-empty "type"; then no flags are set, no
     * broadcast is sent and no notification is posted.
     */
    public static void Handle(Map<String, String> data, Context context, boolean isSpecial) {

        if (data.size() > 0) {
            Bundle bundle = new Bundle();

            if (data.get("type") != null && !data.get("type").isEmpty()) {
                String notif_type = data.get("type");
                bundle.putString("notif_type", notif_type);

                if (data.get("towing_no") != null) {
                    bundle.putString("towing_no", data.get("towing_no"));
                }

                // claim_reg_no is copied only when claim_no is present, and may itself be null in
                // the bundle.
                if (data.get("claim_no") != null) {
                    bundle.putString("claim_no", data.get("claim_no"));
                    bundle.putString("claim_reg_no", data.get("claim_reg_no"));
                }

                // Only types "50" and "51" set this to true; sendNotification then passes it as
                // the towing-tab extra.
                boolean tellAndroidToRefreshAndShow = false;

                // Type "50" sets both towing refresh flags and then falls through into "51", so
                // both types end up with tellAndroidToRefreshAndShow true.
                switch (notif_type) {
                    case "50":
                        FirebaseStorage.newInstance(context).setIsRefreshTowingHistList(true);
                        FirebaseStorage.newInstance(context).setIsRefreshTowingProgList(true);
                    case "51":
                        tellAndroidToRefreshAndShow = true;
                        break;
                    case "3":
                        FirebaseStorage.newInstance(context).setIsRefreshClaimProgList(true);
                        FirebaseStorage.newInstance(context).setIsRefreshClaimHistList(true);
                        if (data != null) {
                            BaseApplication application = (BaseApplication) context.getApplicationContext();

                            // Builds a label such as "A B C (X)" from make "A", category "B",
                            // model "C" and licence "X"; any missing key adds the text "null"
                            // through string concatenation.
                            String vehicle_reg_no = data.get("vehicle_make") + " " + data.get("vehicle_category") + " " + data.get("vehicle_model") + " (" + data.get("license_no") + ")";

                            RatingStorage ratingStorage = new RatingStorage(null, data.get("claim_no"), "", vehicle_reg_no, data.get("company_code"), data.get("company_code_for_sparepart"), "");
                            // A failed insert is only logged, so the notification below is still
                            // sent.
                            try {
                                application.getDaoSession().getRatingStorageDao().insert(ratingStorage);
                            }catch (Exception ex){
                                Log.e("Claim Done Database", "Except: " + ex.toString());
                            }
                        }
                        break;
                    case "2":
                        FirebaseStorage.newInstance(context).setIsRefreshClaimProgList(true);
                        break;
                    case "1":
                        FirebaseStorage.newInstance(context).setIsRefreshClaimProgList(true);
                        break;
                    case "99":
                        FirebaseStorage.newInstance(context).setIsRefreshClaimProgList(true);
                        FirebaseStorage.newInstance(context).setIsRefreshClaimHistList(true);
                        break;
                    case "60":
                        // Missing NO_REG or INFO_TYPE values become empty strings, and
                        // sendNotification later copies them onto the NotificationActivity intent.
                        String pNo_No_Reg = data.get("NO_REG") == null ? "" : data.get("NO_REG");
                        String pInf_Info_Type = data.get("INFO_TYPE") == null ? "" : data.get("INFO_TYPE");
                        bundle.putString("no_reg", pNo_No_Reg);
                        bundle.putString("info_type", pInf_Info_Type);
                        break;
                    // Any other type, "4" among them, sets all four claim and towing refresh
                    // flags.
                    default:
                        FirebaseStorage.newInstance(context).setIsRefreshClaimProgList(true);
                        FirebaseStorage.newInstance(context).setIsRefreshClaimHistList(true);
                        FirebaseStorage.newInstance(context).setIsRefreshTowingHistList(true);
                        FirebaseStorage.newInstance(context).setIsRefreshTowingProgList(true);
                }

                // title and message come straight from the map and may be null.
                sendNotification(data.get("title"), data.get("message"), bundle, tellAndroidToRefreshAndShow, notif_type, context, isSpecial);
            }

        }
    }

    /**
     * All three overloads cast the application to BaseApplication, so they throw
     * ClassCastException under any other Application class.
     */
    public static DaoSession getDaoSession(Activity activity) {
        return ((BaseApplication)activity.getApplication()).getDaoSession();
    }

    public static DaoSession getDaoSession(Context context) {
        return ((BaseApplication)context.getApplicationContext()).getDaoSession();
    }

    public static DaoSession getDaoSession(Application application) {
        return ((BaseApplication)application).getDaoSession();
    }

    /**
     * Create and show a simple notification containing the received FCM message
     */
    public static void sendNotification(String title, String messageBody, Bundle dataPayload, boolean tellAndroidToRefreshAndShow, String notif_type, Context context, boolean isSpecial) {

        // The local broadcast goes out before any branch can return, so listeners get the bundle
        // even when activities are started directly instead of notifying.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("broadcast_prog_hist").putExtra("broadcast_bundle", dataPayload));

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        String channelId = "";
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        Intent resultIntent;
        // For towing types with isSpecial set, only the detail activity is started, with no parent
        // stack and no notification.
        if (notif_type.equals("51") || notif_type.equals("50")) {
            resultIntent = new Intent(context, HistoryTowingDetailActivity.class);
            resultIntent.putExtra("registration_number", dataPayload.getString("towing_no"));
            if (isSpecial) {
                context.startActivity(resultIntent);
                return;
            }

            // Setting tab programatically
            stackBuilder.addParentStack(HistoryTowingDetailActivity.class);
            // editIntentAt(0) is the root parent intent added by addParentStack; the tab flag set
            // there lets that parent screen open on the towing tab.
            if (stackBuilder.getIntentCount() > 0) {
                Objects.requireNonNull(stackBuilder.editIntentAt(0)).putExtra("set_tab_to_towing", tellAndroidToRefreshAndShow);
            }
            stackBuilder.addNextIntent(resultIntent);
        } else if (notif_type.equals("2") || notif_type.equals("4") || notif_type.equals("1")) {
            // Claim-progress types "2", "4" and "1" open claim detail with the
            // "set_tab_to_history" flag on the root parent; with isSpecial set, the whole stack is
            // started right away.
            resultIntent = new Intent(context, HistoryClaimDetailActivity.class);
            resultIntent.putExtra("registration_number", dataPayload.getString("claim_reg_no"));
            resultIntent.putExtra("claim_no", dataPayload.getString("claim_no"));
            if (isSpecial) {
                stackBuilder.addParentStack(HistoryClaimDetailActivity.class);
                if (stackBuilder.getIntentCount() > 0) {
                    Objects.requireNonNull(stackBuilder.editIntentAt(0)).putExtra("set_tab_to_history", true);
                }
                stackBuilder.addNextIntent(resultIntent);
                stackBuilder.startActivities();
                return;
            }

            // Setting tab programatically
            stackBuilder.addParentStack(HistoryClaimDetailActivity.class);
            if (stackBuilder.getIntentCount() > 0) {
                Objects.requireNonNull(stackBuilder.editIntentAt(0)).putExtra("set_tab_to_history", true);
            }
            stackBuilder.addNextIntent(resultIntent);
        } else if (notif_type.equals("60")) {
            // Type "60" builds the same stack whether or not isSpecial is set; isSpecial only
            // decides whether it is started now or wrapped in the notification.
            resultIntent = new Intent(context, NotificationActivity.class);
            resultIntent.putExtra("no_reg", dataPayload.getString("no_reg"));
            resultIntent.putExtra("info_type", dataPayload.getString("info_type"));

            stackBuilder.addParentStack(NotificationActivity.class);
            stackBuilder.addNextIntent(resultIntent);
            if (isSpecial) {
                stackBuilder.startActivities();
                return;
            }

        } else if (notif_type.equals("99") || notif_type.equals("3")) {
            // Finished-claim types "99" and "3" match the claim branch above but flag the parent
            // with "set_tab_to_history_done".
            resultIntent = new Intent(context, HistoryClaimDetailActivity.class);
            resultIntent.putExtra("registration_number", dataPayload.getString("claim_reg_no"));
            resultIntent.putExtra("claim_no", dataPayload.getString("claim_no"));
            if (isSpecial) {
                stackBuilder.addParentStack(HistoryClaimDetailActivity.class);
                if (stackBuilder.getIntentCount() > 0) {
                    Objects.requireNonNull(stackBuilder.editIntentAt(0)).putExtra("set_tab_to_history_done", true);
                }
                stackBuilder.addNextIntent(resultIntent);
                stackBuilder.startActivities();
                return;
            }

            // Setting tab programatically
            stackBuilder.addParentStack(HistoryClaimDetailActivity.class);
            if (stackBuilder.getIntentCount() > 0) {
                Objects.requireNonNull(stackBuilder.editIntentAt(0)).putExtra("set_tab_to_history_done", true);
            }
            stackBuilder.addNextIntent(resultIntent);
        } else {
            // Unknown types go straight to the home screen, with no parent stack.
            resultIntent = new Intent(context, NewHomeActivity.class);
            stackBuilder.addNextIntent(resultIntent);
            if (isSpecial) {
                stackBuilder.startActivities();
                return;
            }
        }

        PendingIntent resultPendingIntent;
        // While a claim upload is in progress, the notification gets a PendingIntent over an empty
        // Intent with fixed request code 12 instead of the built back stack.
        if (UserStorage.getUserStorage(context).getIsUploadingClaim()) {
            resultPendingIntent = PendingIntent.getActivity(context, 12, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        } else {
            // Each notification uses its own request code, so FLAG_UPDATE_CURRENT does not let a
            // newer notification replace the extras of an earlier notification's PendingIntent.
            resultPendingIntent = stackBuilder.getPendingIntent((int) System.currentTimeMillis(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Each type gets its own channel, e.g. type "3" gives "rmagentchannel3", so importance
            // and badges apply per type.
            channelId = "rmagentchannel" + notif_type;

            NotificationChannel notificationChannel = new NotificationChannel(channelId, context.getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setShowBadge(true);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        // Before API 26 channelId stays empty; the builder still takes it, but channels do not
        // exist there.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId);
        notificationBuilder.setSmallIcon(R.drawable.icon_notification)
            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo))
            .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
            .setAutoCancel(true)
            .setContentTitle(title)
            .setContentText(messageBody)
            .setSound(defaultSoundUri)
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setContentIntent(resultPendingIntent)
            .addExtras(dataPayload);

        // BigTextStyle lets a long message body expand past one line.
        NotificationCompat.BigTextStyle bigPictureStyle = new NotificationCompat.BigTextStyle();

        bigPictureStyle.setBigContentTitle(title);
        bigPictureStyle.bigText(messageBody);

        notificationBuilder.setStyle(bigPictureStyle);

        // On API 24 and up, the colour is read again through the theme-aware getColor, and
        // setColorized is switched on.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            notificationBuilder.setSmallIcon(R.drawable.icon_notification);
            notificationBuilder.setColor(context.getResources().getColor(R.color.colorPrimary, null));
            notificationBuilder.setColorized(true);
        }

        // Each nextInt(501) yields 0 to 500, so the id is the parsed device timestamp plus 0 to
        // 1000; notifications posted close together usually get different ids and don't replace
        // each other.
        int firstRandom = new Random().nextInt((500 - 0) + 1);
        int secondRandom = new Random().nextInt((500 - 0) + 1);

        notificationManager.notify((Integer.parseInt(Util.getDeviceTimestamp()) + firstRandom + secondRandom), notificationBuilder.build());
    }

}
