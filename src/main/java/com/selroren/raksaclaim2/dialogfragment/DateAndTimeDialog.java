/*
 * Shows a dialog that asks for either a date on spinners or a 24-hour time, and reports the choice
 * to a host through dialogCallback. The host configures it with setInitData, setIsForFuture and
 * setCallback before showing it. onCreateDialog then stores those values in the fragment
 * arguments, or restores them after recreation, and runs initDate, initUi and initCntrl in that
 * order, since each reads fields the one before sets. The OK button checks the pick against
 * minDate or the current device time and calls updateDate or updateTime, while Cancel calls
 * dialogueCancel.
 */
package com.selroren.raksaclaim2.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.selroren.raksaclaim2.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class DateAndTimeDialog extends DialogFragment {

    private DatePicker datePicker;
    private TimePicker timePicker;
    private Button btnOk;
    private Button btnCancel;
    /**
     * Equal to "date" selects the date picker, and any other value selects the time picker; it
     * must not be null, as initUi and the OK handler call equals on it.
     */
    private String dialogueType;
    private AlertDialog.Builder builder;
    private dialogCallback callback;

    private SimpleDateFormat sdf;
    private String hour;
    private String mMinute;
    /**
     * Device clock read in initDate; in date mode initUi moves it one day forward after using it
     * as the max date, so the OK handler compares against this moment tomorrow.
     */
    private Calendar currentDeviceTime;
    /**
     * When true, the date picker cannot go past the moment the dialog was built.
     */
    private boolean isSetMaxDate = true;
    private boolean isForFuture = false;//will check if it is selecting for future days.
    /**
     * Day the time is being picked for, at midnight as built by setInitData; time mode
     * dereferences it, so it must be non-null there.
     */
    private Calendar selectedDate;
    private Calendar minDate;
    private String date;
    private int year;
    private int month;
    private int day;


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A context that does not implement dialogCallback leaves any callback given through
        // setCallback in place.
        if(context instanceof dialogCallback){
            this.callback = (dialogCallback) context;
        }
    }

    /**
     * The host has to close the dialog from these callbacks. The dialog closes itself only when it
     * has no callback, as when restored after recreation for a dialog that passed itself through
     * setCallback.
     */
    public interface dialogCallback{
        void updateDate(String date, Calendar selectedDate);
        void updateTime(String hour, String minute);
        void dialogueCancel();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // A fragment recreated after rotation or process death skips the setters, so what they set
        // is kept in the arguments on first creation and read back here. selectedDate is copied
        // both ways, as initUi moves it on by a day.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putString("dialogueType", dialogueType);
            args.putSerializable("selectedDate", selectedDate == null ? null : (Calendar) selectedDate.clone());
            args.putSerializable("minDate", minDate);
            args.putBoolean("isSetMaxDate", isSetMaxDate);
            args.putBoolean("isForFuture", isForFuture);
            setArguments(args);
        } else {
            dialogueType = getArguments().getString("dialogueType");
            Calendar saved = (Calendar) getArguments().getSerializable("selectedDate");
            selectedDate = saved == null ? null : (Calendar) saved.clone();
            minDate = (Calendar) getArguments().getSerializable("minDate");
            isSetMaxDate = getArguments().getBoolean("isSetMaxDate");
            isForFuture = getArguments().getBoolean("isForFuture");
        }
        initDate();
        initUi();
        initCntrl();
        return builder.create();
    }

    /**
     * Zero-pads the clock to two digits, so 9:05 gives hour "09" and mMinute "05"; the OK handler
     * overwrites both with the picked time before reporting.
     */
    private void initDate(){
        sdf = new SimpleDateFormat("dd-MM-yyyy");
        currentDeviceTime = Calendar.getInstance();
        int mhrs = currentDeviceTime.get(Calendar.HOUR_OF_DAY);
        int mmin = currentDeviceTime.get(Calendar.MINUTE);

        if (mhrs < 10)
            hour = "0" + mhrs;
        else
            hour = mhrs + "";

        if(mmin <10)
            mMinute = "0" +mmin;
        else
            mMinute = mmin + "";
    }

    private void initUi(){
        View view = getActivity().getLayoutInflater().inflate(R.layout.view_date_picker_dialogue, null);
        datePicker = view.findViewById(R.id.datePicker);
        timePicker = view.findViewById(R.id.timePicker);
        btnOk = view.findViewById(R.id.btnDialogueOk);
        btnCancel = view.findViewById(R.id.btnDialogueCancel);

        if(dialogueType.equals("date")){
            datePicker.setVisibility(View.VISIBLE);
            timePicker.setVisibility(View.GONE);
            datePicker.setCalendarViewShown(false);
            datePicker.setSpinnersShown(true);
            // minDate is the lower bound of the spinners only when given; without it the picker
            // keeps its own default range.
            if(minDate != null)
                datePicker.setMinDate(minDate.getTimeInMillis());
            if(isSetMaxDate)
                datePicker.setMaxDate(currentDeviceTime.getTimeInMillis());
            datePicker.updateDate(datePicker.getYear(),datePicker.getMonth(),datePicker.getDayOfMonth());
            // After this, currentDeviceTime is only read again by the date branch of the OK
            // handler.
            currentDeviceTime.add(Calendar.DATE,1);

        }else{
            datePicker.setVisibility(View.GONE);
            timePicker.setVisibility(View.VISIBLE);
            timePicker.setIs24HourView(true);
            // With selectedDate at midnight, today becomes tomorrow midnight, which is after now,
            // and yesterday becomes today midnight, which is before now; the OK check relies on
            // this so that it caps only times on today.
            if((!isForFuture))//is not for future
                selectedDate.add(Calendar.DATE,1);
        }

        // The builder is only configured here; onCreateDialog turns it into the dialog after
        // initCntrl has wired the buttons.
        builder = new AlertDialog.Builder(getActivity(),R.style.CustomDialog);
        builder.setView(view);

    }

    private void initCntrl(){
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback (see dialogCallback) there is no one to answer, so it only
                // closes.
                if(callback == null){
                    dismiss();
                    return;
                }
                if(dialogueType.equals("date")){
                    day = datePicker.getDayOfMonth();
                    month = datePicker.getMonth();
                    year = datePicker.getYear();

                    Calendar pickedDate = Calendar.getInstance();
                    // The calendar keeps the current time of day from getInstance, so the
                    // comparisons below include the clock and not just the date.
                    pickedDate.set(year,month,day);
                    Log.d("TEST DATE", "result: "+pickedDate.compareTo(currentDeviceTime));
                    // Whichever inner branch runs, the date is reported only when pickedDate is
                    // not before minDate; an earlier date ends the click with no callback and the
                    // dialog stays open.
                    if(minDate!= null){
                        if(pickedDate.compareTo(currentDeviceTime) < 0 && pickedDate.compareTo(minDate) >=0){
                            sdf = new SimpleDateFormat("dd-MM-yyyy");
                            date = sdf.format(pickedDate.getTime());
                            callback.updateDate(date,pickedDate);
                        }else{
                            if(pickedDate.compareTo(minDate) >=0){
                                sdf = new SimpleDateFormat("dd-MM-yyyy");
                                date = sdf.format(pickedDate.getTime());
                                callback.updateDate(date,pickedDate);
                            }
                        }
                    }else{
                        // Without minDate any picked date is reported, and when isSetMaxDate is
                        // true the picker's own max date already keeps it from passing now.
                        sdf = new SimpleDateFormat("dd-MM-yyyy");
                        date = sdf.format(pickedDate.getTime());
                        callback.updateDate(date,pickedDate);
                    }

                }else{

                    

                    int hourOfDay = timePicker.getHour();
                    int minute = timePicker.getMinute();

                    // The clock check is skipped when selectedDate is before now and, for future
                    // picks, after minDate. With isForFuture false at 14:30, yesterday was moved
                    // to today midnight, so any time passes, while today was moved to tomorrow
                    // midnight, so the check runs.
                    if(selectedDate.compareTo(currentDeviceTime) <0 &&
                            !(isForFuture && !(selectedDate.after(minDate))) //is not for future or it is after the mindate
                    ){
                        //set value normally

                    }else{
                        int maxHour = currentDeviceTime.get(Calendar.HOUR_OF_DAY);
                        int maxMinute = currentDeviceTime.get(Calendar.MINUTE);

                        Log.d("TEST_TIME", "maxHour: "+ maxHour);
                        Log.d("TEST_TIME", "maxMinute: "+ maxMinute);
                        Log.d("TEST_TIME", "hourOfDay: "+ hourOfDay);
                        Log.d("TEST_TIME", "minute: "+ minute);


                        // Since && binds tighter than ||, this is three alternatives. Without
                        // isForFuture a time later than now fails: at 14:30, 15:00 and 14:31 fail
                        // and 14:30 passes. With isForFuture and selectedDate not after minDate, a
                        // time earlier than now fails: 14:00 and 14:29 fail.
                        if((!isForFuture && hourOfDay > maxHour) ||
                                    (isForFuture && hourOfDay < maxHour) && !(selectedDate.after(minDate)) ||
                                    (hourOfDay == maxHour &&
                                            ((isForFuture && minute < maxMinute && !(selectedDate.after(minDate))) ||
                                                !isForFuture && minute >maxMinute))
                        ){
                            // A rejected time shows a message and returns with no callback,
                            // leaving the dialog open for another try.
                            Toast.makeText(getContext(),R.string.please_enter_right_time, Toast.LENGTH_LONG).show();
                            return;
                        }

                    }

                    // Same two-digit padding as initDate, so 7:03 is reported as "07" and "03".
                    if (hourOfDay < 10)
                        hour = "0" + hourOfDay;
                    else
                        hour = hourOfDay + "";

                    if (minute < 10)
                        mMinute = "0" + minute;
                    else
                        mMinute = minute + "";

                    callback.updateTime(hour,mMinute);
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback == null){
                    dismiss();
                    return;
                }
                // Closing is left to the host on cancel as well.
                callback.dialogueCancel();
            }
        });
    }

    /**
     * When true, time mode leaves selectedDate unshifted and rejects times earlier than now,
     * rather than later, on a day not after minDate.
     */
    public void setIsForFuture(boolean isForFuture) {
        this.isForFuture = isForFuture;
    }

    /**
     * Only year, month and day of initDate go into a new calendar at midnight, so the add calls in
     * initUi never touch the caller's object; minDate is stored as given, and isSetMaxDate keeps
     * its value, true by default.
     */
    public void setInitData(Calendar initDate, Calendar minDate, String type){
        if(initDate != null)
            this.selectedDate = new GregorianCalendar(initDate.get(Calendar.YEAR),initDate.get(Calendar.MONTH),initDate.get(Calendar.DATE));
        else
            this.selectedDate = null;

        this.minDate = minDate;
        this.dialogueType = type;
    }

    /**
     * Same as the three-argument form, but also sets whether the date picker is capped at now.
     */
    public void setInitData(Calendar initDate, Calendar minDate, String type,boolean isSetMaxDate){
        if(initDate != null)
            this.selectedDate = new GregorianCalendar(initDate.get(Calendar.YEAR),initDate.get(Calendar.MONTH),initDate.get(Calendar.DATE));
        else
            this.selectedDate = null;

        this.isSetMaxDate = isSetMaxDate;
        this.minDate = minDate;
        this.dialogueType = type;
    }

    /**
     * A callback set before the fragment attaches is replaced in onAttach when the host context
     * itself implements dialogCallback.
     */
    public void setCallback(dialogCallback callback) {
        this.callback = callback;
    }
}
