/*
 * Sign-up screen that reads an email, a password and its retype, validates them on tap, and passes
 * the trimmed values to the host activity through FragmentCallback. The email field is filled from
 * the "email" fragment argument both when the view is built and on every resume, while onPause
 * wipes both password fields. Two image buttons each toggle masking of one password field, and the
 * fragment tracks that state in boolean flags kept in step with each button's activated state. The
 * tooltip, back and sign-up actions all go through the callback rather than navigating from here.
 */
package com.selroren.raksaclaim2.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.misc.Util;

public class SignUpFragment extends Fragment {

    /**
     * Set in onAttach by casting the host context; every click handler calls through it.
     */
    private FragmentCallback callback;
    private Button btnSignUp, btnBack;
    private EditText etEmail, etPass, etRetypePass;
    private TextView tvemailError, tvPassError, tvRetypePassError;
    private ImageButton ibtnTooltip, ibtnSeePassword, ibtnSeeRetypePassword;
    /**
     * True while the matching field shows plain text; each toggle flips the flag and the button's
     * activated state together.
     */
    private boolean isPasswordVisible, isRetypePasswordVisible;
    private View rootView;
    /**
     * Last value read from the "email" argument and copied into etEmail; validation reads the
     * field, not this value.
     */
    private String email = null;

    /**
     * Contract the host activity must fulfil; signUpNewUser only ever receives input that has
     * passed validation and been trimmed.
     */
    public interface FragmentCallback {
        void signUpNewUser(String email, String password);
        void showGeneralDlg(String title, String content, String btnOk, String btnCancel, String type, boolean cancelable);
        void backToLogin();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Throws ClassCastException if the host does not implement FragmentCallback, so any
        // activity showing this fragment must implement it.
        callback = (FragmentCallback) context;

        isPasswordVisible = false;
        isRetypePasswordVisible = false;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_sign_up, container, false);

        // Order matters: initData and initCntrl use the views that initUi looks up.
        initUi();
        initData();
        initCntrl();

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passwords are cleared whenever the fragment leaves the foreground, so returning to it
        // always asks for them again.
        etPass.getText().clear();
        etRetypePass.getText().clear();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The email is reset to the argument on each resume, so any edit typed before leaving is
        // discarded.
        etEmail.getText().clear();

        // Requires arguments to have been set, since getArguments() is dereferenced without a null
        // check here and in initData.
        email = getArguments().getString("email");
        etEmail.setText(email);
    }

    private void initUi() {
        btnSignUp = (Button) rootView.findViewById(R.id.btnSignupSignup);
        btnBack = (Button) rootView.findViewById(R.id.btnSignupBack);

        etEmail = (EditText) rootView.findViewById(R.id.etSignupEmail);
        etPass = (EditText) rootView.findViewById(R.id.etSignupPass);
        etRetypePass = (EditText) rootView.findViewById(R.id.etSignupRetypePass);

        tvemailError = (TextView) rootView.findViewById(R.id.tvSignupErrorEmail);
        tvPassError = (TextView) rootView.findViewById(R.id.tvSignupErrorPass);
        tvRetypePassError = (TextView) rootView.findViewById(R.id.tvSignupErrorRetypePass);

        ibtnTooltip = (ImageButton) rootView.findViewById(R.id.ibtnSignupTooltip);
        ibtnSeePassword = (ImageButton) rootView.findViewById(R.id.ibtnSignupPasswordViewChange);
        ibtnSeeRetypePassword = (ImageButton) rootView.findViewById(R.id.ibtnSignupRetypePasswordViewChange);

        // Start masked and deactivated so the flags, button state and field agree before the first
        // toggle.
        ibtnSeePassword.setActivated(false);
        ibtnSeeRetypePassword.setActivated(false);
        isPasswordVisible = false;
        isRetypePasswordVisible = false;
    }

    private void initData() {
        email = getArguments().getString("email");
        etEmail.setText(email);
    }

    private void initCntrl() {
        btnSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags start false and only the valid branches set them true, so any error
                // keeps sign-up from running.
                boolean emailValidate = false;
                boolean passwordValidate = false;

                // The emptiness check uses the untrimmed text, so spaces-only input passes here
                // and is judged on its trimmed form by Util.isValidEmaill.
                if (etEmail.getText().toString().equalsIgnoreCase("")) {
                    tvemailError.setText(getString(R.string.please_insert_email_text));
                    tvemailError.setVisibility(View.VISIBLE);
                } else {
                    if(Util.isValidEmaill(etEmail.getText().toString().trim())) {
                        tvemailError.setVisibility(View.GONE);
                        emailValidate = true;
                    } else {
                        tvemailError.setText(R.string.email_must_be_valid);
                        tvemailError.setVisibility(View.VISIBLE);
                        emailValidate = false;
                    }
                }

                // Length is measured after trimming, matching the trimmed password that is sent.
                if (etPass.getText().toString().equalsIgnoreCase("")) {
                    tvPassError.setText(getString(R.string.insert_your_password_text));
                    tvPassError.setVisibility(View.VISIBLE);
                    tvRetypePassError.setText(getString(R.string.insert_your_password_text));
                    tvRetypePassError.setVisibility(View.VISIBLE);
                } else if(etPass.getText().toString().trim().length()<5) {
                    tvPassError.setText(R.string.password_minimum_5);
                    tvPassError.setVisibility(View.VISIBLE);
                    tvRetypePassError.setText(R.string.password_minimum_5);
                    tvRetypePassError.setVisibility(View.VISIBLE);
                } else if(!etPass.getText().toString().trim().equals(etRetypePass.getText().toString().trim())){
                    tvPassError.setVisibility(View.GONE);
                    tvRetypePassError.setText(getString(R.string.not_equal_password_text));
                    tvRetypePassError.setVisibility(View.VISIBLE);
                } else {
                    tvPassError.setVisibility(View.GONE);
                    tvRetypePassError.setVisibility(View.GONE);
                    passwordValidate = true;
                }

            /*
             * Sign up only when both email and password are valid
             */
                if (emailValidate == true && passwordValidate == true) {
                    // Both values are trimmed again so the host gets exactly the text that was
                    // validated.
                    callback.signUpNewUser(etEmail.getText().toString().trim(), etPass.getText().toString().trim());
                }
            }
        });

        ibtnTooltip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the minimum-length message as help text; the host decides what the empty
                // cancel label and the "ok_dismiss" type mean.
                callback.showGeneralDlg(getString(R.string.help), getString(R.string.password_minimum_5), "OK", "", "ok_dismiss", true);
            }
        });

        ibtnSeePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isPasswordVisible==true) {
                    etPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    isPasswordVisible = false;
                    ibtnSeePassword.setActivated(false);
                } else {
                    // HideReturnsTransformationMethod shows the characters as typed, while
                    // PasswordTransformationMethod masks them.
                    etPass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    isPasswordVisible = true;
                    ibtnSeePassword.setActivated(true);
                }
                // Moves the cursor back to the end of the text after the transformation method is
                // swapped.
                etPass.setSelection(etPass.getText().length());
            }
        });

        ibtnSeeRetypePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isRetypePasswordVisible==true) {
                    etRetypePass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    isRetypePasswordVisible = false;
                    ibtnSeeRetypePassword.setActivated(false);
                } else {
                    etRetypePass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    isRetypePasswordVisible = true;
                    ibtnSeeRetypePassword.setActivated(true);
                }
                // Same cursor repositioning for the retype field.
                etRetypePass.setSelection(etRetypePass.getText().length());
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Returning to the login screen is left to the host.
                callback.backToLogin();
            }
        });
    }
}
