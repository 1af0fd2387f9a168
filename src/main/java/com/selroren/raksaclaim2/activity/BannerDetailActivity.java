/*
 * Shows one banner: its title in the header, its picture, and its HTML description in a WebView.
 * The banner arrives as a parcelable extra, or from saved state after recreation. onCreate must
 * run initData before initUi, since the UI reads the fields initData fills, and then initWebView
 * and initCntrl, which use the views initUi finds. Links tapped in the description never load in
 * the WebView but open through a browser chooser.
 */
package com.selroren.raksaclaim2.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;
import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.misc.BaseApplication;
import com.selroren.raksaclaim2.storage.BannerStorage;
import com.squareup.picasso.Picasso;

public class BannerDetailActivity extends ApplicationMasterActivity {

    /**
     * Intent extra key under which the starter passes the BannerStorage parcelable.
     */
    public static final String EXTRA_BANNER_STORAGE = "banner_storage";
    private static final String SAVED_BANNER_STORAGE = "banner_saved_instance";
    private TextView tvHeaderText;
    private FrameLayout btnBack;
    private WebView wvBannerDesc;
    private ImageView ivBannerPic;

    private BannerStorage bannerStorage;
    private String imageUrl;
    private String bannerDesc;
    private String bannerTitle;
    private Tracker mTracker;

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistableState) {
        // This overload is called only for activities that persist across reboots; when it isn't
        // called, the restored bundle lacks the banner and initData falls back to the intent
        // extra.
        outState.putParcelable(SAVED_BANNER_STORAGE, bannerStorage);
        super.onSaveInstanceState(outState, outPersistableState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTracker = ((BaseApplication) getApplication()).getDefaultTracker();
        // Order matters: initData fills the title, image and description that initUi and
        // initWebView read, and initUi finds the views that the last two use.
        initData(savedInstanceState);
        initUi();
        initWebView();
        initCntrl();
    }

    @Override
    protected void onResume() {
        super.onResume();
        logScreen("Banner Detail Screen", getClass().getName());
    }

    private void initData(Bundle instanceState) {
        if (instanceState == null) {
            bannerStorage = getIntent().getParcelableExtra(EXTRA_BANNER_STORAGE);
        } else {
            bannerStorage = instanceState.getParcelable(SAVED_BANNER_STORAGE);
            // A restored state without the banner, as when the save overload above didn't run,
            // falls back to the intent.
            if (bannerStorage == null) {
                bannerStorage = getIntent().getParcelableExtra(EXTRA_BANNER_STORAGE);
            }
        }

        if (bannerStorage != null) {
            imageUrl = bannerStorage.getPicPath();
            bannerDesc = bannerStorage.getDesc();
            bannerTitle = bannerStorage.getTitle();
        } else {
            // With no banner the fields stay null, so the header gets no text and the WebView
            // loads no HTML.
            Toast.makeText(this, "Banner Error", Toast.LENGTH_SHORT).show();
        }
    }

    private void initUi() {
        setContentView(R.layout.activity_banner_detail);

        wvBannerDesc = findViewById(R.id.wvBannerDetailDesc);
        tvHeaderText = findViewById(R.id.tvGenHeaderTitle);
        ivBannerPic = findViewById(R.id.ivBannerDetailPic);
        btnBack = findViewById(R.id.flGenHeaderBack);

        tvHeaderText.setText(bannerTitle);

        // Uses the placeholder image when there is no banner or its picture path is empty;
        // otherwise Picasso fits the download to the view's size.
        if (bannerStorage!= null && !bannerStorage.getPicPath().isEmpty()) {
            Picasso.with(this).load(imageUrl).fit().into(ivBannerPic);
        } else {
            ivBannerPic.setImageResource(R.drawable.image_banner);
        }
    }

    private void initWebView() {

        // Loads the description as HTML with a null base URL, so relative links in it have no base
        // to resolve against.
        wvBannerDesc.loadDataWithBaseURL(null, bannerDesc, "text/html", "utf-8", null);
        wvBannerDesc.setHorizontalScrollBarEnabled(false);

        wvBannerDesc.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedHttpError(WebView webview, WebResourceRequest wre, WebResourceResponse wc) {
                Log.d("BANNERWEB", "http_error");
                super.onReceivedHttpError(webview, wre, wc);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d("BANNERWEB", "page_start: " + url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d("BANNERWEB", "finish: " + url);
                super.onPageFinished(view, url);
            }

            // Both overloads send the link to a browser chooser and return true, so the WebView
            // itself never navigates away from the description; the string form serves older
            // Android versions and the request form newer ones.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("BANNERWEB", "urlLoading1: " + url);
                chooseBrowserIntent(Uri.parse(url));
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Log.d("BANNERWEB", "urlLoading2: " + request.getUrl());
                chooseBrowserIntent(request.getUrl());
                return true;
            }
        });

    }

    /**
     * Wraps a view intent in a chooser titled choose_your_browser, so the user picks the app each
     * time.
     */
    private void chooseBrowserIntent(Uri url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(url);
        startActivity(Intent.createChooser(intent, getString(R.string.choose_your_browser)));
    }

    private void initCntrl() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header back button behaves like the system back key.
                onBackPressed();
            }
        });
    }
}
