/*
 * Turns a push message's data map into a local broadcast and then either opens a screen directly
 * or posts a system notification. Handle checks the payload type, copies its identifiers into a
 * Bundle and sets list-refresh flags in FirebaseStorage. For type 3 it also stores a rating record
 * through the DaoSession, and then it passes everything to sendNotification. sendNotification
 * broadcasts the Bundle and builds a back stack aimed at a towing detail, claim detail,
 * notification or home screen, chosen by type. When the app is in the foreground it opens that
 * screen instead of posting. The getDaoSession overloads reach the DaoSession held by the
 * BaseApplication.
 */
package com.selroren.raksaclaim2.firebase;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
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

public class FirebaseHandler {
    /**
     * Does nothing when the map is empty or its type is missing or empty. Otherwise it ends by
     * calling sendNotification.
     */
    public static void Handle(Map<String, String> data, Context ctx, boolean isForegroundAppear) {
        Log.d("FIREBASE_DATA", "Payload dari Server: " + data.toString());
        if (data.size() > 0) {
            Bundle bundle = new Bundle();
            if (data.get("type") != null && (!data.get("type").isEmpty())) {
                String notifType = data.get("type");
                // The type is stored under notif_type so that receivers of the broadcast and of
                // the notification extras can tell which case applies.
                bundle.putString("notif_type", notifType);
                boolean openTowing = false;
                if (data.get("towing_no") != null) {
                    bundle.putString("towing_no", data.get("towing_no"));
                }

                if (data.get("claim_no") != null) {
                    // claim_reg_no is copied only when claim_no is present, and it may itself be
                    // null.
                    bundle.putString("claim_no", data.get("claim_no"));
                    bundle.putString("claim_reg_no", data.get("claim_reg_no"));
                }

                // Setting refresh flags
                switch (notifType) {
                    // Each case only sets refresh flags or adds Bundle entries. Apart from the
                    // Bundle, openTowing is the only value passed on to sendNotification.
                    case "1":
                    case "2":
                        // Claim Progress
                        FirebaseStorage.newInstance(ctx).setIsRefreshClaimProgList(true);
                        break;
                    case "3":
                        // Claim Finished -> Move to History
                        FirebaseStorage.newInstance(ctx).setIsRefreshClaimProgList(true);
                        FirebaseStorage.newInstance(ctx).setIsRefreshClaimHistList(true);

                        // Prep Data Rating
                        if (data != null) {
                            // Missing keys appear as the text null, because Java string
                            // concatenation turns a null into "null". For example, make A,
                            // category B, model C and license D give "A B C (D)".
                            String vehicle_detail = data.get("vehicle_make") + " " + data.get("vehicle_category") + " " + data.get("vehicle_model") + " (" + data.get("license_no") + ")" ;
                            String claim_no = data.get("claim_no");
                            String phone_no = "";
                            // The phone number is stored empty. Insert errors are logged and
                            // swallowed, so the notification is still shown.
                            RatingStorage ratingStorage = new RatingStorage(null, claim_no, phone_no, vehicle_detail, data.get("company_code"), data.get("company_code_for_sparepart"), "");
                            try {
                                getDaoSession(ctx).getRatingStorageDao().insert(ratingStorage);
                            } catch (Exception e) {
                                Log.e("Claim Done Database", "Except: " + e.toString());
                            }
                        }

                        break;
                    // Type 50 refreshes both towing lists and then falls through to 51, so both
                    // types set openTowing.
                    case "50":
                        // Towing Progress -> Show Progress
                        FirebaseStorage.newInstance(ctx).setIsRefreshTowingHistList(true);
                        FirebaseStorage.newInstance(ctx).setIsRefreshTowingProgList(true);
                    case "51":
                        // Towing Progress -> Show Progress
                        openTowing = true;
                        break;
                    case "60":
                        // Upper-case payload keys are stored under lower-case Bundle keys, with an
                        // empty string in place of a missing value.
                        String no_reg = data.get("NO_REG") == null ? "" : data.get("NO_REG");
                        String info_type = data.get("INFO_TYPE") == null ? "" : data.get("INFO_TYPE");

                        bundle.putString("no_reg", no_reg);
                        bundle.putString("info_type", info_type);
                        break;
                    case "99":
                        // Show Finished Claim
                        FirebaseStorage.newInstance(ctx).setIsRefreshClaimProgList(true);
                        FirebaseStorage.newInstance(ctx).setIsRefreshClaimHistList(true);
                        break;
                    // Any other type, including 4, refreshes all four lists.
                    default:
                        FirebaseStorage.newInstance(ctx).setIsRefreshClaimProgList(true);
                        FirebaseStorage.newInstance(ctx).setIsRefreshClaimHistList(true);
                        FirebaseStorage.newInstance(ctx).setIsRefreshTowingHistList(true);
                        FirebaseStorage.newInstance(ctx).setIsRefreshTowingProgList(true);
                        break;
                }

                sendNotification(data.get("title"), data.get("message"), bundle, openTowing, notifType, ctx, isForegroundAppear);
            }
        }
    }

    /**
     * All three overloads cast to BaseApplication, so they throw ClassCastException if the
     * application is of another class. Handle calls the Context overload.
     */
    public static DaoSession getDaoSession(Activity context) {
        BaseApplication application = (BaseApplication) context.getApplication();
        return application.getDaoSession();
    }

    public static DaoSession getDaoSession(Application context) {
        BaseApplication application = (BaseApplication) context;
        return application.getDaoSession();
    }

    public static DaoSession getDaoSession(Context context) {
        BaseApplication application = (BaseApplication) context.getApplicationContext();
        return application.getDaoSession();
    }

    public static void sendNotification(String title_, String body_, Bundle bundle, boolean isTowing, String notifType, Context ctx, boolean isForegroundAppear) {
            // The broadcast goes out before any screen or notification is prepared, so in-app
            // listeners receive the Bundle even when a foreground branch returns early.
            LocalBroadcastManager tempLbm = LocalBroadcastManager.getInstance(ctx);
            Intent tempBroadcast = new Intent("broadcast_prog_hist");
            tempBroadcast.putExtra("broadcast_bundle", bundle);

            tempLbm.sendBroadcast(tempBroadcast);


        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Build Deep Link
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(ctx);
        // Types 50 and 51 take the towing branch. Every other type is handled as a claim or a
        // general message.
        boolean isClaim = !(notifType.equals("51") || notifType.equals("50"));

        if (!isClaim) {
            // If Not Claim Notification
            Intent towingIntent = new Intent(ctx, HistoryTowingDetailActivity.class);
            towingIntent.putExtra("registration_number", bundle.getString("towing_no"));
            // In the foreground the towing detail screen is started directly from ctx, and no
            // notification is posted.
            if (isForegroundAppear) {
                ctx.startActivity(towingIntent);
                return;
            }
            stackBuilder.addParentStack(HistoryTowingDetailActivity.class);
            // Index 0 is the root of the parent chain declared for the activity. The count check
            // skips the extra when no parent is declared.
            if (stackBuilder.getIntentCount() > 0) {
                // Handle passes isTowing as true for both towing types.
                Objects.requireNonNull(stackBuilder.editIntentAt(0)).putExtra("set_tab_to_towing", isTowing);
            }

            stackBuilder.addNextIntent(towingIntent);
        } else {
            // If it Claim Payload
            if (notifType.equals("2") || notifType.equals("4") || notifType.equals("1")) {
                // Claim In Progress
                Intent claimIntent = new Intent(ctx, HistoryClaimDetailActivity.class);
                // Types 1, 2 and 4 open the claim detail over a parent that is flagged for the
                // history tab. Types 3 and 99 below differ only in using set_tab_to_history_done.
                claimIntent.putExtra("registration_number", bundle.getString("claim_reg_no"));
                claimIntent.putExtra("claim_no", bundle.getString("claim_no"));
                stackBuilder.addParentStack(HistoryClaimDetailActivity.class);
                if (stackBuilder.getIntentCount() > 0) {
                    Objects.requireNonNull(stackBuilder.editIntentAt(0)).putExtra("set_tab_to_history", true);
                }

                stackBuilder.addNextIntent(claimIntent);
                // In the foreground the whole stack is started at once, and the method returns
                // without posting a notification.
                if (isForegroundAppear) {
                    stackBuilder.startActivities();
                    return;
                }
            } else if (notifType.equals("99") || notifType.equals("3")) {
                // Jika Claim Finished
                Intent claimIntent = new Intent(ctx, HistoryClaimDetailActivity.class);
                claimIntent.putExtra("registration_number", bundle.getString("claim_reg_no"));
                claimIntent.putExtra("claim_no", bundle.getString("claim_no"));
                stackBuilder.addParentStack(HistoryClaimDetailActivity.class);
                if (stackBuilder.getIntentCount() > 0) {
                    Objects.requireNonNull(stackBuilder.editIntentAt(0)).putExtra("set_tab_to_history_done", true);
                }

                stackBuilder.addNextIntent(claimIntent);

                if (isForegroundAppear) {
                    stackBuilder.startActivities();

                    return;
                }
            } else if (notifType.equals("60")) {
                // Type 60 adds no extra to the parent intent; only NotificationActivity receives
                // no_reg and info_type.
                Intent notifIntent = new Intent(ctx, NotificationActivity.class);
                notifIntent.putExtra("no_reg", bundle.getString("no_reg"));
                notifIntent.putExtra("info_type", bundle.getString("info_type"));
                stackBuilder.addParentStack(NotificationActivity.class);
                stackBuilder.addNextIntent(notifIntent);

                if (isForegroundAppear) {
                    stackBuilder.startActivities();

                    return;
                }
            } else {
                // Another Payload
                stackBuilder.addNextIntent(new Intent(ctx, NewHomeActivity.class));

                // Any other type leads to the home screen, started immediately when in the
                // foreground.
                if (isForegroundAppear) {
                    stackBuilder.startActivities();

                    return;
                }
            }
        }

        // Android 12 (S) and later require FLAG_IMMUTABLE on PendingIntents. Each notification's
        // notify id is its request code, so FLAG_UPDATE_CURRENT never rewrites another's tap.
        int immutableVal = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            immutableVal = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            immutableVal = PendingIntent.FLAG_UPDATE_CURRENT;
        }

        // Each nextInt(501) gives a value from 0 to 500, so the id is the parsed device timestamp
        // plus 0 to 1000. For example, a timestamp value of 1000 with draws 37 and 412 gives 1449.
        // parseInt throws NumberFormatException if the timestamp text is not an integer within int
        // range.
        int rand1 = new Random().nextInt(500 + 1);
        int rand2 = new Random().nextInt(500 + 1);
        int notifyId = Integer.parseInt(Util.getDeviceTimestamp()) + rand1 + rand2;

        UserStorage us = UserStorage.getUserStorage(ctx);
        PendingIntent deepLink;
        // While a claim upload is in progress, the tap target wraps an empty Intent instead of the
        // built stack.
        if (us.getIsUploadingClaim()) {
            deepLink = PendingIntent.getActivity(ctx, notifyId, new Intent(), immutableVal);
        } else {
            deepLink = stackBuilder.getPendingIntent(notifyId, immutableVal);
        }


        NotificationManager notificationManager =
                (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        String channelId = "rmagentchannel";
        // From Android 8, one channel is created per type, all named after the app with high
        // importance. For example, type 3 uses rmagentchannel3. On older versions the builder
        // ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = "rmagentchannel" + notifType;
            NotificationChannel channel = new NotificationChannel(channelId,
                    ctx.getResources().getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setShowBadge(true);

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }

        // Build Notification
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(ctx, channelId);
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        // The payload Bundle is attached as notification extras, and auto-cancel removes the
        // notification once it is tapped.
        notificationBuilder.setSmallIcon(R.drawable.icon_notification)
                .setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.logo))
                .setColor(ContextCompat.getColor(ctx, R.color.colorPrimary))
                .setAutoCancel(true)
                .setContentTitle(title_)
                .setContentText(body_)
                .setSound(defaultSoundUri)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(deepLink)
                .addExtras(bundle);

        // BigTextStyle shows the full body when the notification is expanded, while the collapsed
        // view shows the text from setContentText.
        style.setBigContentTitle(title_); // Summary Title
        style.bigText(body_); // Summary Body

        notificationBuilder.setStyle(style);

        // From Android 7 the colour is set again from resources and the notification is colorized.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            notificationBuilder.setSmallIcon(R.drawable.icon_notification);
            notificationBuilder.setColor(ctx.getResources().getColor(R.color.colorPrimary, null));
            notificationBuilder.setColorized(true);
        }

        // Because the id changes with the timestamp and the random draws, messages usually appear
        // as separate notifications rather than replacing one another.
        notificationManager.notify(notifyId, notificationBuilder.build());
    }
}
