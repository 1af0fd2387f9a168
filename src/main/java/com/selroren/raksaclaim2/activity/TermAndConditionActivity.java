/*
 * Shows the terms-and-conditions web page in the stored language and, depending on the stored
 * activity state, either lets the user accept it and go on to login or only lets them close the
 * screen. onCreate reads the two page URLs from the setup table, binds the views, then wires the
 * buttons. setButtonLanguage marks the current language button and loads that language's page. The
 * WebViewClient callbacks then switch setView between the loading, content and error states, and
 * the accept button is enabled only in the content state.
 */
package com.selroren.raksaclaim2.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.misc.BaseApplication;
import com.selroren.raksaclaim2.misc.Util;
import com.selroren.raksaclaim2.storage.DaoSession;
import com.selroren.raksaclaim2.storage.RaksaSetupStorageDao;
import com.selroren.raksaclaim2.storage.UserStorage;

public class TermAndConditionActivity extends ApplicationMasterActivity {

    /*
     * Parameters For Set The Layout Field
     * */
    private Button btnInd, btnEnglish, btnAccept, btnDecline;
    private ImageButton ibtnErrorConn;
    private TextView termCondText, tvErrorLoadText;
    private WebView wvTermAndCond;
    private ProgressBar progressBar;

    // URL of the TAC page for each language
    private String urlIn = "";
    private String urlEn = "";

    /*
     * Parameters For Set The Layout Field State
     * */
    private final static String TAC_VIEW = "tac_view";
    private final static String LOADING_VIEW = "loading_view";
    private final static String ERROR_VIEW = "error_view";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run first because initUi ends by loading a page from these URLs; initCntrl
        // comes last because it needs the views that initUi binds.
        initData();
        initUi();
        initCntrl();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only "id" (any case) keeps Indonesian; every other value falls back to English.
        String lang = Util.getLanguage(this);
        if (lang.equalsIgnoreCase("id")) {
            changeLanguage(TermAndConditionActivity.this, "id");
        } else {
            changeLanguage(TermAndConditionActivity.this, "en");
        }
    }

    private DaoSession getDaoSession() {
        // The cast requires the Application to be a BaseApplication, otherwise a
        // ClassCastException is thrown.
        return ((BaseApplication) getApplication()).getDaoSession();
    }

    private void initData() {
        // If a label has no row, unique() yields null and getUrl throws, which the catch below
        // absorbs. Example: with URLTOC_ID missing, both URLs stay "", because the second query is
        // never reached.
        try {
            urlIn = getDaoSession().getRaksaSetupStorageDao().queryBuilder()
                    .where(RaksaSetupStorageDao.Properties.Label.eq("URLTOC_ID"))
                    .unique().getUrl();

            urlEn = getDaoSession().getRaksaSetupStorageDao().queryBuilder()
                    .where(RaksaSetupStorageDao.Properties.Label.eq("URLTOC_EN"))
                    .unique().getUrl();


            Log.i("URLTOCBROWSER", "initData: " + urlIn);
            Log.i("URLTOCBROWSER", "initData: " + urlEn);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    private void initUi() {
        // FLAG_SECURE blocks screenshots and hides the window content in the recent-apps preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_term_and_condition);
        termCondText = (TextView) findViewById(R.id.textTermCond);
        tvErrorLoadText = (TextView) findViewById(R.id.tvTacErrorViewMessage);
        ibtnErrorConn = (ImageButton) findViewById(R.id.ibtnTacErrorViewRetry);
        btnEnglish = (Button) findViewById(R.id.btnTermEnglish);
        btnInd = (Button) findViewById(R.id.btnTermIndonesia);
        btnAccept = (Button) findViewById(R.id.btnTermAgree);
        btnDecline = (Button) findViewById(R.id.btnTermDisagree);
        wvTermAndCond = (WebView) findViewById(R.id.wvTermAndCond);
        progressBar = (ProgressBar) findViewById(R.id.pbTermAndCondition);

        // Check The Activity State
        if (UserStorage.getUserStorage(this).getActivityState().equalsIgnoreCase("term_and_condition")) {
            // In state "term_and_condition" the user must still decide, so accept starts disabled
            // and greyed until a page loads. Any other state is view-only: accept is hidden and
            // decline, which only closes the screen, is the sole button.
            btnAccept.setEnabled(false);
            btnAccept.setTextColor(getResources().getColor(R.color.genDivider));
        } else {
            btnAccept.setVisibility(View.GONE);
            btnDecline.setText(getString(R.string.btn_agree_text));
        }
        // This starts the page load, so it depends on the URLs from initData and on the views
        // bound above.
        setButtonLanguage();
        setTextLangUi();
    }

    private void initCntrl() {
        btnEnglish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The language is changed first, so the two calls that follow reload the page and
                // relabel the buttons for the language Util.getLanguage then reports.
                changeLanguage(TermAndConditionActivity.this, "en");
                setButtonLanguage();
                setTextLangUi();
            }
        });
        btnInd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeLanguage(TermAndConditionActivity.this, "id");
                setButtonLanguage();
                setTextLangUi();
            }
        });
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String language = Util.getLanguage(TermAndConditionActivity.this);
                if (language.equalsIgnoreCase("id")) {
                    changeLanguage(TermAndConditionActivity.this, "id");
                } else if (language.equalsIgnoreCase("en")) {
                    changeLanguage(TermAndConditionActivity.this, "en");
                }
                // Once the state is "login", later openings of this screen fail the initUi check
                // and show the view-only layout.
                UserStorage.getUserStorage(TermAndConditionActivity.this).setActivityState("login");
                Intent intent = new Intent(getBaseContext(), LoginSignupActivity.class);
                startActivity(intent);
                finish();
            }
        });
        ibtnErrorConn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry re-checks the network and reloads the page for the current language.
                setButtonLanguage();
            }
        });
        btnDecline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen without touching the stored activity state.
                finish();
            }
        });
    }

    private void setTextLangUi() {
        termCondText.setText(R.string.term_of_use_text);
        if (UserStorage.getUserStorage(this).getActivityState().equalsIgnoreCase("term_and_condition")) {
            btnAccept.setText(R.string.btn_agree_text);
            btnDecline.setText(R.string.btn_disagree_text);
        } else {
            // In view-only mode this literal replaces the agree text set in initUi, because
            // setTextLangUi runs after it.
            btnDecline.setText("OK");
        }
    }

    private void setButtonLanguage() {
        // A language other than "id" or "en" activates neither button and loads no page.
        String lang = Util.getLanguage(this);
        if (lang.equalsIgnoreCase("id")) {
            btnInd.setActivated(true);
            btnEnglish.setActivated(false);
            initWebView("id");
        } else if (lang.equalsIgnoreCase("en")) {
            btnInd.setActivated(false);
            btnEnglish.setActivated(true);
            initWebView("en");
        }
    }

    private void initWebView(String lang) {
        // check for internet status
        if (Util.isNetworkAvailable(this)) {
            // A new client is installed on each call, so its loadFailed flag belongs only to loads
            // started from here.
            wvTermAndCond.setWebViewClient(new WebViewClient() {
                private boolean loadFailed = false;

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // Reset on every page start so that a failure in an earlier load cannot keep
                    // the content hidden.
                    loadFailed = false;
                    setView(LOADING_VIEW);
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // Returning true cancels every navigation away from the loaded page, such as a
                    // tapped link, so the view stays on the terms page.
                    return true;
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // The same block for the older string-based callback.
                    return true;
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    // Only main-frame errors set the flag. A failed subresource such as an image
                    // still shows the error view, but onPageFinished then finds loadFailed false
                    // and switches back to the content.
                    if (request.isForMainFrame()) {
                        loadFailed = true;
                    }
                    setView(ERROR_VIEW);
                }
                @Override
                public void onPageFinished(WebView view, String url){
                    super.onPageFinished(view,url);
                    // onPageFinished also fires after a failed main-frame load, so this check
                    // keeps the error view in place.
                    if (!loadFailed) {
                        setView(TAC_VIEW);
                    }
                }

            });

            // Clear the cache and the navigation history
            wvTermAndCond.clearCache(true);
            wvTermAndCond.clearHistory();
            if (lang.equalsIgnoreCase("id")) {
                wvTermAndCond.loadUrl(urlIn);
            } else if (lang.equals("en")) {
                wvTermAndCond.loadUrl(urlEn);
            }
        } else {
            // When offline no load is attempted, and the retry button is the way to try again.
            setView(ERROR_VIEW);
        }
    }

    /**
     * Each case sets the accept button and all four content widgets, so one state fully replaces
     * another. A string matching no case changes nothing.
     */
    private void setView(String param) {
        switch (param) {
            case TAC_VIEW:
                btnAccept.setEnabled(true);
                ibtnErrorConn.setVisibility(View.GONE);
                tvErrorLoadText.setVisibility(View.GONE);
                wvTermAndCond.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                btnAccept.setTextColor(getResources().getColor(R.color.whiteColor));
                break;

            case LOADING_VIEW:
                btnAccept.setEnabled(false);
                ibtnErrorConn.setVisibility(View.GONE);
                tvErrorLoadText.setVisibility(View.GONE);
                wvTermAndCond.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                btnAccept.setTextColor(getResources().getColor(R.color.genDivider));
                break;

            case ERROR_VIEW:
                btnAccept.setEnabled(false);
                ibtnErrorConn.setVisibility(View.VISIBLE);
                tvErrorLoadText.setVisibility(View.VISIBLE);
                wvTermAndCond.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                btnAccept.setTextColor(getResources().getColor(R.color.genDivider));
                // The same connection message is shown for every error, including a server error
                // on a reachable network.
                tvErrorLoadText.setText(getString(R.string.check_your_internet_connection));
                break;
        }
    }
}
