/*
 * Shows a web page whose URL arrives in the launching Intent under FAQ_INTENT_EXTRA, switching
 * between a loading spinner, the page, and an error panel with a retry button. onCreate reads the
 * URL, builds the views, wires the back and retry buttons, then starts the load. initWebView
 * installs a WebViewClient whose callbacks drive setView, and retry simply runs initWebView again,
 * which also installs a fresh client.
 */
package com.selroren.raksaclaim2.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.misc.BaseApplication;
import com.selroren.raksaclaim2.misc.Util;

public class FaqActivity extends ApplicationMasterActivity {

    public static final String FAQ_INTENT_EXTRA = "faq_extra";

    /**
     * State names used by setView; each one shows one panel and hides the others.
     */
    private static final String LOADING_VIEW = "loading_view";
    private static final String ERROR_VIEW = "error_view";
    private static final String FAQ_VIEW = "faq_view";

    private FrameLayout btnBack;
    private TextView tvHeaderText, tvErrorMessage;
    private WebView webView;
    private ProgressBar progressBar;
    private String url;

    private Tracker mTracker;

    private ImageButton ibtnRetryLoadWv;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTracker = ((BaseApplication)getApplication()).getDefaultTracker();

        initData();
        initUi();
        initCntrl();
        initWebView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        logScreen("FAQ Screen", getClass().getName());
    }

    /**
     * Without extras the screen finishes; extras that lack this key leave url null.
     */
    private void initData(){

        if(getIntent().getExtras() != null){
            url = getIntent().getStringExtra(FAQ_INTENT_EXTRA);
            Log.d("FAQ", "url: "+ url);
        }else{
            finish();
        }
    }

    private void initUi(){
        setContentView(R.layout.activity_faq);

        btnBack = (FrameLayout) findViewById(R.id.flGenHeaderBack);
        tvHeaderText = (TextView)findViewById(R.id.tvGenHeaderTitle);
        tvErrorMessage = (TextView)findViewById(R.id.tvErrorViewMessage);
        progressBar = (ProgressBar)findViewById(R.id.pbFaq);
        ibtnRetryLoadWv = (ImageButton)findViewById(R.id.ibtnErrorViewRetry);
        webView = (WebView)findViewById(R.id.wvFaq);

        tvHeaderText.setText(getString(R.string.faq));
    }

    private void initCntrl(){

        ibtnRetryLoadWv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initWebView();
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    private void initWebView(){
        // Offline, the error panel is shown at once and no load is tried.
        if(Util.isNetworkAvailable(this)){

            setView(LOADING_VIEW);
            // A new client is made per attempt, so loadFailed starts false on every retry.
            webView.setWebViewClient(new WebViewClient(){
                private boolean loadFailed = false;

                // Returning true in both overloads stops every link navigation inside the WebView;
                // the String form covers older Android versions.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    return true;
                }

                @SuppressWarnings("deprecation")
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return true;
                }

                // Any error switches to the error panel, but only a main-frame error sets
                // loadFailed, which is what stops onPageFinished from showing the page afterwards.
                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    if (request.isForMainFrame()) {
                        loadFailed = true;
                    }
                    setView(ERROR_VIEW);
                }

                @Override
                public void onPageFinished(WebView view, String url) {

                    super.onPageFinished(view, url);
                    if (!loadFailed) {
                        setView(FAQ_VIEW);
                    }

                }

            });

            // Clearing the cache and history makes each attempt fetch the page again instead of
            // reusing a stored copy.
            webView.clearCache(true);
            webView.clearHistory();
            webView.getSettings().setJavaScriptEnabled(true); // enable javascript
            webView.loadUrl(url);

        }else{
            setView(ERROR_VIEW);
        }



    }

    private void setView(String inWhichView){
        // A value other than the three constants changes nothing.
        switch (inWhichView){
            case LOADING_VIEW:
                ibtnRetryLoadWv.setVisibility(View.GONE);
                tvErrorMessage.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                break;

            case ERROR_VIEW:
                ibtnRetryLoadWv.setVisibility(View.VISIBLE);
                tvErrorMessage.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                // The same connection message is shown whether the device was offline or the page
                // load failed.
                tvErrorMessage.setText(getString(R.string.check_your_internet_connection));
                break;

            case FAQ_VIEW:
                ibtnRetryLoadWv.setVisibility(View.GONE);
                tvErrorMessage.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                break;

        }
    }
}
