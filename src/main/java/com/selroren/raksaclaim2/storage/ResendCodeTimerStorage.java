/*
 * Keeps five long values, one each for registration, forgot, email, phone1 and phone2, in the
 * private SharedPreferences file resendTimer, so they survive process restarts and are shared by
 * every instance.
 */
package com.selroren.raksaclaim2.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class ResendCodeTimerStorage {
    Context context;
    SharedPreferences spref;

    /**
     * Returns a new instance on each call; all instances read and write the same preference file.
     */
    public static ResendCodeTimerStorage getResendCodeTimerStorage(Context context){
        return new ResendCodeTimerStorage(context);
    }

    public ResendCodeTimerStorage(Context context){
        this.context = context;
        spref = context.getSharedPreferences("resendTimer", Context.MODE_PRIVATE);
    }
    public long getRegistrationTimer(){
        // Yields 0 until the matching setter has run, as does each getter below.
        return spref.getLong("reg_timer", 0);
    }
    public long getForgotTimer(){
        return spref.getLong("forgot_timer", 0);
    }

    public long getEmailTimer(){
        return spref.getLong("email_timer", 0);
    }
    public long getPhone1Timer(){
        return spref.getLong("phone1_timer", 0);
    }
    public long getPhone2Timer(){
        return spref.getLong("phone2_timer", 0);
    }
    public void setRegistrationTimer(long mil_sec){
        SharedPreferences.Editor edt = spref.edit();
        edt.putLong("reg_timer", mil_sec);
        // apply updates the in-memory preferences at once, so a following getter sees the value,
        // and writes to disk in the background.
        edt.apply();
    }
    public void setForgotTimer(long mil_sec){
        SharedPreferences.Editor edt = spref.edit();
        edt.putLong("forgot_timer", mil_sec);
        edt.apply();
    }
    public void setEmailTimer(long mil_sec){
        SharedPreferences.Editor edt = spref.edit();
        edt.putLong("email_timer", mil_sec);
        edt.apply();
    }
    public void setPhone1Timer(long mil_sec){
        SharedPreferences.Editor edt = spref.edit();
        edt.putLong("phone1_timer", mil_sec);
        edt.apply();
    }
    public void setPhone2Timer(long mil_sec){
        SharedPreferences.Editor edt = spref.edit();
        edt.putLong("phone2_timer", mil_sec);
        edt.apply();
    }
}
