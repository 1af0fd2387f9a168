/*
 * Shows a hotline dialog that either dials a fixed number directly or walks the user through a
 * call-back request: pick a phone number, pick a question, pick a call time, then send.
 * onCreateDialog runs these steps in this order, because each one reads what the one before it
 * set: load the stored questions and call times, inflate and fill the layout, fill the number
 * spinner, then wire the listeners. togleView moves between steps within the single inflated
 * layout by showing and hiding its sections, and the Back button reads which section is visible to
 * decide where to go. The custom date and time live in fields shared by the radio listeners, the
 * date/time picker callbacks and sendCallMeRequest, which hands everything to HotlineTransport and
 * reacts to its callback.
 */
package com.selroren.raksaclaim2.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Time;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.JsonObject;
import com.selroren.raksaclaim2.FlavorsConstant;
import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.iontransport.HotlineTransport;
import com.selroren.raksaclaim2.iontransport.IonMaster;
import com.selroren.raksaclaim2.misc.BaseApplication;
import com.selroren.raksaclaim2.misc.Util;
import com.selroren.raksaclaim2.storage.CallMeCallTimeStorage;
import com.selroren.raksaclaim2.storage.CallMeQuestionsStorage;
import com.selroren.raksaclaim2.storage.DaoSession;
import com.selroren.raksaclaim2.storage.UserStorage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Future;

public class HotlineDialog extends DialogFragment implements DateAndTimeDialog.dialogCallback{
    private final String TAG = "hotlinedialog";
    /**
     * Step ids passed to togleView. VIEW_CALL_ME_REQUEST has no branch of its own there; it falls
     * into the final else, which shows the waiting screen.
     */
    private static final int VIEW_CHOOSE_OPTION = 0, VIEW_CALL_ME = 1,VIEW_CALL_ME_REQUEST = 2,VIEW_CALL_ME_QUESTION = 3,VIEW_CALL_ME_TIME = 4;
    /**
     * Static, so every instance shares them and each newInstance call overwrites them.
     */
    private static String mPhoneNum, mTitle;
    private LinearLayout llCallSelectionHolder, llCallMeHolder;
    private AlertDialog alertDialog;
    private AlertDialog.Builder builder;
    private ImageButton ibtnCallMe, ibtnCallOfficer,ibtnSendCallMe, ibtnClaimAccidentDetailDate;
    private TextView tvHeader, tvDisclaimer, tvMessage, tvCallMeNum;
    private List<String> numberOption;
    private String numSelection;
    private Spinner sNumber;
    private EditText etOtherNumber,etClaimAccidentDetailDate;
    private ImageView ivIconRequest;
    private Button btnExit, btnOk,btnHotlineDlgNext;
    /**
     * Only one pending timer exists at a time; updateNum cancels the previous one before starting
     * another.
     */
    private CountDownTimer countDownTimer;
    /**
     * Pending network request; kept so onDismiss can cancel it, and cleared when the callback
     * arrives.
     */
    private Future<JsonObject> callMeRequest;
    private RadioGroup callmeRGroup,callmeRGroupTime;
    private View callmeQuestionLayout,callmeTimeLayout;
    /**
     * Loaded in initData; each question radio button's id is its index in this list, which
     * sendCallMeRequest uses to look up the gtKey.
     */
    private List<CallMeQuestionsStorage> questions;
    /**
     * Radio ids are indexes into this full list, including the other-time entry that gets no
     * button in the group, so ids and indexes stay aligned.
     */
    private List<CallMeCallTimeStorage> times;
    private RadioButton rbTimeOther;
    // gtKey of the call time entry that lets the user pick a custom date and time
    private final String TIME_OTHER_GTKEY = "09";
    /**
     * Start point for the date/time picker; replaced when the user picks a date or checks the
     * other-time option.
     */
    private Calendar selectedCalendar;
    /**
     * Creates the dialog with the number dialled by the direct-call button and the text for its
     * header.
     */
    public static HotlineDialog newInstance(String phoneNum,String mTitle){
        // The arguments are also kept in the fragment's arguments, from which onCreateDialog sets
        // the static fields that initUi and call() read, so a restored dialog still has them.
        HotlineDialog.mPhoneNum = phoneNum;
        HotlineDialog.mTitle = mTitle;
        HotlineDialog dialog = new HotlineDialog();
        Bundle args = new Bundle();
        args.putString("phoneNum", phoneNum);
        args.putString("title", mTitle);
        dialog.setArguments(args);
        return dialog;
    }
    /**
     * Cancels a call-back request still in flight, so its callback does not update a dialog that
     * has been dismissed.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (callMeRequest != null) {
            callMeRequest.cancel(true);
        }
        super.onDismiss(dialog);
    }
    /**
     * initData must fill questions and times before initUi builds radio buttons from them, and
     * initUi must find the views and create builder before initSpinner, initCntrl and
     * builder.create use them.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getArguments() != null) {
            mPhoneNum = getArguments().getString("phoneNum");
            mTitle = getArguments().getString("title");
        }
        initData();
        initUi();
        initSpinner();
        initCntrl();
        alertDialog =  builder.create();
        return alertDialog;
    }
    /**
     * Inflates the layout, caches its views, starts on the option screen and adds one radio button
     * per stored question and call time. Each button is labelled in Indonesian when the app
     * language is "id" and in English otherwise.
     */
    private void initUi(){
        View view = getActivity().getLayoutInflater().inflate(R.layout.view_dialog_hotline, null);
        tvHeader            = (TextView) view.findViewById(R.id.tvDialogFramgneGeneralTitle);
        tvDisclaimer        = (TextView) view.findViewById(R.id.tvHotlineDlgProviderCost);
        tvCallMeNum         = (TextView) view.findViewById(R.id.tvHotlineDlgCallMeNum);
        tvMessage           = (TextView) view.findViewById(R.id.tvHotlineDialogMessage);
        llCallSelectionHolder  = (LinearLayout) view.findViewById(R.id.llHotlineDlgOptionHolder);
        llCallMeHolder       = (LinearLayout) view.findViewById(R.id.llHotlineDlgNumSelectionHolder);
        ibtnCallMe          = (ImageButton) view.findViewById(R.id.ibtnHotlineDlgCallMe);
        ibtnCallOfficer     = (ImageButton) view.findViewById(R.id.ibtnHotlineDlgRaksa24H);
        ibtnSendCallMe      = (ImageButton) view.findViewById(R.id.ibtnHotlineDlgSendCallMe);
        btnExit             = (Button) view.findViewById(R.id.btnHotlineDlgBack);
        btnOk               = (Button) view.findViewById(R.id.btnHotlineDlgOk);
        sNumber             = view.findViewById(R.id.sHotlineDlgPhoneNum);
        etOtherNumber       = view.findViewById(R.id.etHotlineDlgOtherNum);
        ivIconRequest       = view.findViewById(R.id.ivHotlineDlgIconRequest);
        callmeRGroup        = view.findViewById(R.id.callmeRGroup);
        callmeRGroupTime    = view.findViewById(R.id.callmeRGroupTime);
        callmeQuestionLayout= view.findViewById(R.id.callmeQuestionLayout);
        callmeTimeLayout    = view.findViewById(R.id.callmeTimeLayout);
        btnHotlineDlgNext   = view.findViewById(R.id.btnHotlineDlgNext);
        rbTimeOther         = view.findViewById(R.id.rbTimeOther);
        ibtnClaimAccidentDetailDate = view.findViewById(R.id.ibtnClaimAccidentDetailDate);
        etClaimAccidentDetailDate   = view.findViewById(R.id.etClaimAccidentDetailDate);
        tvHeader.setText(mTitle);
        togleView(VIEW_CHOOSE_OPTION);
        builder = new AlertDialog.Builder(getActivity(),R.style.CustomDialog);
        builder.setView(view);
        if(questions!=null){
            int i = 0;
            for(CallMeQuestionsStorage question:questions){
                RadioButton rb = new RadioButton(getActivity());
                if (Util.getLanguage(getActivity()).equalsIgnoreCase("id")){
                    rb.setText(question.getIndonesia());
                } else {
                    rb.setText(question.getEnglish());
                }
                // The id is the list index, so getCheckedRadioButtonId maps straight back into
                // questions; the first button starts checked.
                rb.setId(i);
                if (i == 0){
                    rb.setChecked(true);
                }
                callmeRGroup.addView(rb);
                i++;
            }
        }
        if(times!=null){
            int i = 0;
            int added = 0;
            for(CallMeCallTimeStorage time:times){
                RadioButton rb = new RadioButton(getActivity());
                if (Util.getLanguage(getActivity()).equalsIgnoreCase("id")){
                    rb.setText(time.getIndonesia());
                } else {
                    rb.setText(time.getEnglish());
                }
                // Uses i, which counts every entry, so the id stays the index into times even
                // after the other-time entry is skipped; added counts only the buttons put in the
                // group. For example, with keys A, 09, B, the buttons for A and B get ids 0 and 2
                // and positions 0 and 1.
                rb.setId(i);
                if (i == 0){
                    rb.setChecked(true);
                }
                // The other-time entry gets no button in the group; instead it reveals the
                // separate section holding rbTimeOther and gives that button its label.
                if (time.getGtKey().equalsIgnoreCase(TIME_OTHER_GTKEY)){
                    View otherTimeSection = view.findViewById(R.id.callmeRadioTimeLayout);
                    if (otherTimeSection != null){
                        otherTimeSection.setVisibility(View.VISIBLE);
                    }
                    if (Util.getLanguage(getActivity()).equalsIgnoreCase("id")){
                        rbTimeOther.setText(time.getIndonesia());
                    } else {
                        rbTimeOther.setText(time.getEnglish());
                    }
                } else {
                    callmeRGroupTime.addView(rb,added++);
                }
                i++;
            }
        }
    }
    /**
     * Builds the number choices in a fixed order (mobile 1, mobile 2, office, home), each only if
     * its stored value is non-empty and written as "label - number", and always appends "other"
     * last. A user with only a home number therefore sees two entries.
     */
    private void initSpinner(){
        numberOption = new ArrayList<>();
        if(!UserStorage.getUserStorage(getContext()).getMobileNum1().isEmpty()){
            numberOption.add(getString(R.string.mobile_phone_1_text)+" - "+UserStorage.getUserStorage(getContext()).getMobileNum1());
        }
        if(!UserStorage.getUserStorage(getContext()).getMobileNum2().isEmpty()){
            numberOption.add(getString(R.string.mobile_phone_2_text)+" - "+UserStorage.getUserStorage(getContext()).getMobileNum2());
        }
        if(!UserStorage.getUserStorage(getContext()).getWorkNum().isEmpty()){
            numberOption.add(getString(R.string.office_phone_text)+" - "+UserStorage.getUserStorage(getContext()).getWorkNum());
        }
        if(!UserStorage.getUserStorage(getContext()).getHomeNum().isEmpty()){
            numberOption.add(getString(R.string.home_phone_text)+" - "+UserStorage.getUserStorage(getContext()).getHomeNum());
        }
        numberOption.add(getString(R.string.other));
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getContext(),R.layout.item_spinner_text,numberOption);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sNumber.setAdapter(spinnerAdapter);
    }
    /**
     * Skipped when there is no activity, which leaves the lists null so initUi adds no radio
     * buttons. selectedCalendar keeps an earlier value if one is set.
     */
    private void initData(){
        if(getActivity()!=null){
            BaseApplication app = (BaseApplication)getActivity().getApplication();
            DaoSession session = app.getDaoSession();
            questions = session.getCallMeQuestionsStorageDao().loadAll();
            times = session.getCallMeCallTimeStorageDao().loadAll();
        }
        if (selectedCalendar == null) {
            selectedCalendar = Util.getNow();
        }
    }
    private void initCntrl(){
        ibtnCallOfficer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In the demo flavor the direct-call button does nothing.
                if(FlavorsConstant.TYPE!= FlavorsConstant.Type.DEMO){
                    call();
                }
            }
        });
        ibtnCallMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togleView(VIEW_CALL_ME);
            }
        });
        // Back steps one screen back according to which section is visible, checked in this order:
        // number selection goes to the option screen, question goes to number selection, time goes
        // to question, and anything else closes the dialog.
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (llCallMeHolder.getVisibility() == View.VISIBLE){
                    togleView(VIEW_CHOOSE_OPTION);
                } else if (callmeQuestionLayout.getVisibility() == View.VISIBLE){
                    togleView(VIEW_CALL_ME);
                } else if (callmeTimeLayout.getVisibility() == View.VISIBLE){
                    togleView(VIEW_CALL_ME_QUESTION);
                } else {
                    dismiss();
                }
            }
        });

        // Next advances from the question step to the time step and, on the time step, sends the
        // request.
        btnHotlineDlgNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callmeQuestionLayout.getVisibility() == View.VISIBLE){
                    togleView(VIEW_CALL_ME_TIME);
                } else if (callmeTimeLayout.getVisibility() == View.VISIBLE){
                    sendCallMeRequest();
                }
            }
        });
        sNumber.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // "Other" is detected by comparing the entry text with the same string resource
                // that initSpinner adds last. The send button is enabled only once the typed
                // number is non-empty.
                if(numberOption.get(i).equals(getString(R.string.other))){
                    etOtherNumber.setVisibility(View.VISIBLE);
                    updateNum(etOtherNumber.getText().toString(),0);
                    if(etOtherNumber.getText().length()>0){
                        ibtnSendCallMe.setEnabled(true);
                    }
                    else {
                        ibtnSendCallMe.setEnabled(false);
                    }
                } else {
                    ibtnSendCallMe.setEnabled(true);
                    etOtherNumber.setVisibility(View.GONE);
                    // numSelection holds the whole "label - number" entry; sendCallMeRequest
                    // splits the number out later.
                    numSelection = numberOption.get(i);
                    updateNum(numberOption.get(i),0);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                ibtnSendCallMe.setEnabled(false);
            }
        });
        ibtnSendCallMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves to the question step; the number is read again when the request is sent.
                togleView(VIEW_CALL_ME_QUESTION);
            }
        });
        etOtherNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                if(editable.length()>0){
                    ibtnSendCallMe.setEnabled(true);
                } else {
                    ibtnSendCallMe.setEnabled(false);
                }
                // A one-second delay, so fast typing keeps restarting the timer in updateNum and
                // the label shows the number only after typing pauses.
                updateNum(editable.toString(),1000);
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Checking the other-time button, whether by the user or by showDatePicker, clears the
        // group and fills in the current date and time. clearCheck fires the group listener below,
        // which unchecks this button and blanks the date and time, so the button is checked again
        // and setToCurrentDateTime runs only after that. setChecked calls made inside this
        // listener do not call it again, because CompoundButton skips broadcasting while a
        // broadcast is in progress.
        rbTimeOther.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean b) {
                if(b){
                    callmeRGroupTime.clearCheck();
                    rbTimeOther.setChecked(true);
                    setToCurrentDateTime();
                }
            }
        });
        // Picking a preset time leaves the other-time option: it unchecks rbTimeOther and empties
        // the custom date, time and text field, so a request with a preset time sends an empty
        // custom date.
        callmeRGroupTime.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                rbTimeOther.setChecked(false);
                selectedDate = "";
                selectedTime = "";
                etClaimAccidentDetailDate.setText("");
            }
        });
        ibtnClaimAccidentDetailDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker("date");
            }
        });
    }
    private DateAndTimeDialog dateAndTimeDialog;
    private String selectedDate = "", selectedTime = "";
    /**
     * Checks the other-time option first, so the picker always edits the custom time, then shows
     * DateAndTimeDialog for future dates starting at selectedCalendar. The "date" mode leads to
     * updateDate, which reopens this method in "time" mode; that mode leads to updateTime.
     */
    private void showDatePicker(String mode){
        rbTimeOther.setChecked(true);
        FragmentTransaction ft = getActivity().getSupportFragmentManager()
                .beginTransaction();
        ft.setCustomAnimations(
                R.anim.enter, R.anim.exit,
                R.anim.pop_enter, R.anim.pop_exit
        );
        dateAndTimeDialog = new DateAndTimeDialog();
        dateAndTimeDialog.setCallback(this);
        dateAndTimeDialog.setIsForFuture(true);
        dateAndTimeDialog.setInitData(selectedCalendar,Util.getNow(),mode,false);
        dateAndTimeDialog.show(ft, "dialog");
    }
    //UI VIEW AND CONTROL METHOD
    private void togleView(int type){
        // Each call first shows the message and hides Next; each branch then sets the sections for
        // its own step.
        tvMessage.setVisibility(View.VISIBLE);
        btnHotlineDlgNext.setVisibility(View.GONE);
        if(type == VIEW_CHOOSE_OPTION){
            llCallMeHolder.setVisibility(View.GONE);
            llCallSelectionHolder.setVisibility(View.VISIBLE);
            btnExit.setText(R.string.exit);
            tvDisclaimer.setVisibility(View.VISIBLE);
            btnOk.setVisibility(View.GONE);
            btnExit.setVisibility(View.VISIBLE);
            tvMessage.setText(getString(R.string.you_will_talk_to_raksa_officer));
            tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
            ivIconRequest.setVisibility(View.GONE);
        } else if(type ==  VIEW_CALL_ME){
            llCallMeHolder.setVisibility(View.VISIBLE);
            llCallSelectionHolder.setVisibility(View.GONE);
            btnExit.setText(R.string.back);
            tvDisclaimer.setVisibility(View.GONE);
            btnOk.setVisibility(View.GONE);
            btnExit.setVisibility(View.VISIBLE);
            tvMessage.setText(getString(R.string.you_will_talk_to_raksa_officer));
            tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
            ivIconRequest.setVisibility(View.GONE);
            callmeQuestionLayout.setVisibility(View.GONE);
        } else if(type == VIEW_CALL_ME_QUESTION){
           callmeQuestionLayout.setVisibility(View.VISIBLE);
           llCallMeHolder.setVisibility(View.GONE);
           tvMessage.setVisibility(View.GONE);
           btnExit.setText(R.string.back);
           btnExit.setVisibility(View.VISIBLE);
           btnHotlineDlgNext.setVisibility(View.VISIBLE);
           callmeTimeLayout.setVisibility(View.GONE);
        } else if (type == VIEW_CALL_ME_TIME){
            tvMessage.setText(getString(R.string.when_to_call));
            callmeQuestionLayout.setVisibility(View.GONE);
            callmeTimeLayout.setVisibility(View.VISIBLE);
            btnHotlineDlgNext.setText(R.string.submitText);
            btnHotlineDlgNext.setVisibility(View.VISIBLE);
        }
        else{
            // VIEW_CALL_ME_REQUEST and any other value land here: every section and button is
            // hidden and a large waiting message is shown.
            callmeTimeLayout.setVisibility(View.GONE);
            llCallMeHolder.setVisibility(View.GONE);
            llCallSelectionHolder.setVisibility(View.GONE);
            tvDisclaimer.setVisibility(View.GONE);
            btnOk.setVisibility(View.GONE);
            btnExit.setVisibility(View.GONE);
            tvMessage.setText(getString(R.string.please_wait_text));
            tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
            ivIconRequest.setVisibility(View.GONE);
        }
    }
    /**
     * Shows text in tvCallMeNum after miles milliseconds, or "..." when the text is empty. The
     * timer's length and interval are both miles, so only the finish matters; with 0 the label
     * updates at once, and with 1000 the update waits a second and is dropped if another call
     * cancels it first.
     */
    private void updateNum(final String text,int miles){
        if(countDownTimer!=null){
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(miles,miles) {
            @Override
            public void onTick(long l) {
            }
            @Override
            public void onFinish() {
                if(text.length()>0){
                    tvCallMeNum.setText(text);
                }
                else{
                    tvCallMeNum.setText("...");
                }
            }
        };
        countDownTimer.start();
    }
    /**
     * Collects the phone number, question key, time key and custom date and time, then sends them.
     * When the other-time option is chosen but the custom date or time is not set, it opens the
     * picker and returns without sending.
     */
    private void sendCallMeRequest(){
        String phoneNumber = "";
        // A visible other-number field means "other" was picked in the spinner, so the typed text,
        // trimmed, is used; an empty field leaves phoneNumber empty.
        if(etOtherNumber.getVisibility()==View.VISIBLE){
            if(etOtherNumber.getText().length()>0){
                numSelection = etOtherNumber.getText().toString().trim();
                phoneNumber = numSelection;
            }
        }
        else{
            // Spinner entries are built in initSpinner as "label - number", so the number is the
            // second piece after splitting once on " - ". For example, "Mobile 1 - 0812" splits into
            // "Mobile 1" and "0812", which trims to "0812".
            String[] tempSplit = numSelection.split(" - ", 2);
            phoneNumber = tempSplit[1].trim();
        }

        int selectedQuestion = callmeRGroup.getCheckedRadioButtonId();
        String questionValue = questions.get(selectedQuestion).getGtKey();
        // This is -1 when no preset time in the group is checked, which is the case while
        // rbTimeOther is chosen, since checking it clears the group.
        int selectedTime = callmeRGroupTime.getCheckedRadioButtonId();
        // Stays the other-time key unless a preset time is checked.
        String timeValue = TIME_OTHER_GTKEY;
        if (selectedTime < 0){
            //maka berarti datetime di dalam kotak kuning yang digunakan
            if (this.selectedDate == "" || this.selectedTime == ""){
                showDatePicker("date");
                return;
            }
        } else {
            timeValue = times.get(selectedTime).getGtKey();
        }

        // While the request runs, the Back key and a tap outside do not close the dialog; the
        // callback turns both back on.
        togleView(VIEW_CALL_ME_REQUEST);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);

        // The last argument joins the custom date and time with a space, as the picker set them;
        // with a preset time both parts are empty and only " " is sent.
        callMeRequest = HotlineTransport.callMe(getContext(),phoneNumber,questionValue,timeValue,this.selectedDate + " " +this.selectedTime,new IonMaster.IonCallback() {
            @Override
            public void onReadyCallback(String result, Object resultObject) {
                callMeRequest = null;
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.setCancelable(true);
                // A non-null result is shown as the message for three seconds, then the dialog
                // returns to number selection if the activity is still running. A null result
                // shows the will-be-contacted message with an OK button that closes the dialog.
                if(result!=null){
                    tvMessage.setText(result);
                    CountDownTimer cdt = new CountDownTimer(3000,3000) {
                        @Override
                        public void onTick(long l) {

                        }

                        @Override
                        public void onFinish() {
                            if(getActivity()!=null&&!getActivity().isFinishing()){
                                {
                                    togleView(VIEW_CALL_ME);
                                }
                            }
                        }
                    };
                    cdt.start();
                }
                else{
                    btnOk.setVisibility(View.VISIBLE);
                    ivIconRequest.setVisibility(View.VISIBLE);
                    tvMessage.setText(R.string.you_will_be_contacted_by_officer);
                }
            }
        });
    }

    /**
     * Sets the custom date and time to now. The date uses a two-digit day, the short month name in
     * the default locale and a four-digit year, joined by dashes. Hour and minute are zero-padded
     * to two digits each, so 9 hours and 5 minutes becomes "09:05".
     */
    private void setToCurrentDateTime(){
        selectedCalendar = Util.getNow();

        String formattedDate = "dd-MMM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(formattedDate);
        String currentDate = sdf.format(selectedCalendar.getTime());
        this.selectedDate = currentDate;

        String currentDateTime = "";
        Time today = new Time();
        today.setToNow();
        String hour = (today.hour < 10)?"0"+today.hour:Integer.toString(today.hour);
        String minute = (today.minute<10)?"0"+today.minute:Integer.toString(today.minute);
        currentDateTime = hour+":"+minute;
        this.selectedTime = currentDateTime;

        etClaimAccidentDetailDate.setText(this.selectedDate+" "+this.selectedTime);
    }

    //OTHER METHOD
    private void call(){
        // Places the call with ACTION_CALL rather than opening the dialer, using the number given
        // to newInstance with surrounding spaces trimmed.
        String uri="tel:"+mPhoneNum.trim() ;
        Intent intent=new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse(uri));
        startActivity(intent);
    }

    /**
     * Second picker callback: stores the time as hour:minute, closes the picker and writes the
     * full custom date and time into the text field.
     */
    @Override
    public void updateTime(String hourOfDay, String minute) {
        this.selectedTime = hourOfDay + ":"+minute;
        dateAndTimeDialog.dismiss();
        etClaimAccidentDetailDate.setText(this.selectedDate+" "+this.selectedTime);
        Log.d(TAG,"date time: "+this.selectedDate+" "+this.selectedTime);
    }

    /**
     * First picker callback: stores the formatted date and its Calendar, so a later picker starts
     * there, then reopens the picker in time mode. The text field is updated only once the time
     * arrives.
     */
    @Override
    public void updateDate(String startDate, Calendar startDateCalendar) {
        dateAndTimeDialog.dismiss();
        String formattedDate = "dd-MMM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(formattedDate);
        String currentDateTime = sdf.format(startDateCalendar.getTime());
        this.selectedDate = currentDateTime;
        this.selectedCalendar = startDateCalendar;
        showDatePicker("time");
    }

    /**
     * Closing the picker keeps whatever custom date and time were already stored.
     */
    @Override
    public void dialogueCancel() {
        dateAndTimeDialog.dismiss();
    }
}
