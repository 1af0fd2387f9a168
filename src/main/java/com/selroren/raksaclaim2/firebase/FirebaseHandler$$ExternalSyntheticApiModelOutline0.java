/*
 * Static helpers that build a NotificationChannel from an id, a name and an importance, or an
 * ExifInterface from a File, plus two methods with empty bodies.
 */
package com.selroren.raksaclaim2.firebase;

import android.app.NotificationChannel;
import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;

public final /* synthetic */ class FirebaseHandler$$ExternalSyntheticApiModelOutline0 {
    public static /* synthetic */ NotificationChannel m(String channelId, CharSequence channelName, int importance) {
        return new NotificationChannel(channelId, channelName, importance);
    }

    public static /* synthetic */ ExifInterface m(File file) throws IOException {
        return new ExifInterface(file);
    }

    public static /* synthetic */ void m() {}

    public static /* synthetic */ void m$1() {}
}
