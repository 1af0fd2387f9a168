/*
 * Hosts two tabs, claim and towing progress, as fragments in a ViewPager, and handles work the
 * fragments hand back: opening detail screens, showing toasts and deleting history entries. The
 * fragments report through their FragmentCallback methods. For a delete, the activity first stores
 * the chosen entry and list type, a GeneralDialog asks for confirmation, and a successful server
 * delete then tells the matching fragment to drop its row. While the activity is resumed, a local
 * broadcast receiver resets the fragments' progress or history lists according to the notification
 * type it carries.
 */
package com.selroren.raksaclaim2.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.analytics.Tracker;
import com.google.android.material.tabs.TabLayout;
import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.adapter.ProgressViewPagerAdapter;
import com.selroren.raksaclaim2.dialogfragment.GeneralDialog;
import com.selroren.raksaclaim2.fragment.ProgressMainMenuClaimFragment;
import com.selroren.raksaclaim2.fragment.ProgressMainMenuTowingFragment;
import com.selroren.raksaclaim2.iontransport.IonMaster;
import com.selroren.raksaclaim2.iontransport.ProgressHistoryTransport;
import com.selroren.raksaclaim2.misc.BaseApplication;
import com.selroren.raksaclaim2.misc.Util;
import com.selroren.raksaclaim2.storage.FirebaseStorage;
import com.selroren.raksaclaim2.storage.ProgressHistoryStorage;

import java.util.ArrayList;
import java.util.List;

public class ProgressMainMenuActivity extends ApplicationMasterActivity implements
        ProgressMainMenuClaimFragment.FragmentCallback, ProgressMainMenuTowingFragment.FragmentCallback,
        GeneralDialog.GeneralDialogCallback {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TextView tvHeaderText;
    private FrameLayout btnBack;

    private ProgressViewPagerAdapter viewPagerAdapter;

    private ProgressDialog progressDialog;

    private List<String> fragmentTitleList;
    private List<Fragment> fragmentList;

    /**
     * Created eagerly so initData can place them in the pager list. onAttachFragment replaces
     * these references whenever the fragment manager attaches other instances.
     */
    private ProgressMainMenuClaimFragment progressMainMenuClaimFragment = new ProgressMainMenuClaimFragment();
    private ProgressMainMenuTowingFragment progressMainMenuTowingFragment = new ProgressMainMenuTowingFragment();

    private Tracker mTracker;

    /**
     * Built in initCntrl, registered in onResume and unregistered in onPause, so notifications are
     * acted on only while the screen is in front.
     */
    private BroadcastReceiver broadcastReceiver;

    /**
     * Entry and list type captured by deleteItem. They stay set after a failure so the retry
     * repeats the same delete. Type 1 routes the removal to the claim fragment and type 2 to the
     * towing fragment.
     */
    private ProgressHistoryStorage deletedStorage;
    private int deletedListType;

    /**
     * Most recent toast, kept so that a new message or leaving the screen can cancel it.
     */
    private Toast toast;

    @Override
    protected void onResume() {
        super.onResume();
        logScreen("Claim Detail Screen", getClass().getName());
        // Listens only for the "broadcast_prog_hist" action, and is paired with the unregister
        // call in onPause.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("broadcast_prog_hist"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        // Removes a toast that is still showing, so it does not outlive the screen.
        if (toast != null) {
            toast.cancel();
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Keeps the fields on the attached instances, including those restored after recreation.
        if (fragment instanceof ProgressMainMenuClaimFragment) {
            progressMainMenuClaimFragment = (ProgressMainMenuClaimFragment) fragment;
        } else if (fragment instanceof ProgressMainMenuTowingFragment) {
            progressMainMenuTowingFragment = (ProgressMainMenuTowingFragment) fragment;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTracker = ((BaseApplication) getApplication()).getDefaultTracker();
        // initData must come before initUi because the pager adapter takes the title and fragment
        // lists built there.
        initData();
        initUi();
        initCntrl();
    }

    private void initData() {
        fragmentList = new ArrayList<>();
        fragmentTitleList = new ArrayList<>();
        // Titles and fragments are added in the same order, so index 0 is claim and index 1 is
        // towing for the tabs, the pager and the header logic in onPageSelected.
        fragmentTitleList.add(getString(R.string.claim_text));
        fragmentTitleList.add(getString(R.string.towing_text));
        fragmentList.add(progressMainMenuClaimFragment);
        fragmentList.add(progressMainMenuTowingFragment);

        // Resets four refresh flags in FirebaseStorage to false each time the screen is created.
        FirebaseStorage.newInstance(this).setIsRefreshClaimProgList(false);
        FirebaseStorage.newInstance(this).setIsRefreshClaimHistList(false);
        FirebaseStorage.newInstance(this).setIsRefreshTowingHistList(false);
        FirebaseStorage.newInstance(this).setIsRefreshTowingProgList(false);
    }

    private void initUi() {
        setContentView(R.layout.activity_progress_main_menu);
        viewPager = findViewById(R.id.vpProgressMainMenu);
        tabLayout = findViewById(R.id.tlProgressMainMenu);
        tvHeaderText = findViewById(R.id.tvGenHeaderTitle);
        btnBack = findViewById(R.id.flGenHeaderBack);

        tvHeaderText.setText(R.string.claim_progress_text);

        viewPagerAdapter = new ProgressViewPagerAdapter(getSupportFragmentManager(), fragmentTitleList, fragmentList);
        viewPager.setAdapter(viewPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // With no extras the pager stays on its default first page. With extras, a true
        // set_tab_to_towing selects page 1 and anything else selects page 0.
        if (getIntent().getExtras() != null) {
            boolean openClaim = getIntent().getBooleanExtra("set_tab_to_towing", false);
            if (openClaim) {
                viewPager.setCurrentItem(1);
            } else {
                viewPager.setCurrentItem(0);
            }
        }
    }

    private void initCntrl() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The fragment fields follow the attached instances, so the receiver calls them directly.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Ignores intents that carry no broadcast_bundle. Inside the bundle, notif_type is
                // read and compared as a string.
                if (intent.getExtras() != null && intent.getExtras().getBundle("broadcast_bundle") != null) {
                    Bundle bundle = intent.getExtras().getBundle("broadcast_bundle");
                    // Type "50" resets both towing lists. Every other type resets the claim
                    // progress list, and types "3", "99" and "4" also reset the claim history
                    // list.
                    if (bundle.getString("notif_type").equals("50")) {
                        progressMainMenuTowingFragment.resetHistoryList();
                        progressMainMenuTowingFragment.resetProgressList();
                    } else {
                        progressMainMenuClaimFragment.resetProgressList();
                        if (bundle.getString("notif_type").equals("3") ||
                                bundle.getString("notif_type").equals("99") || bundle.getString("notif_type").equals("4")) {
                            progressMainMenuClaimFragment.resetHistoryList();
                        }
                    }
                }
            }
        };

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 is the claim tab and any other page is the towing tab, matching the order
                // built in initData.
                if (position == 0) {
                    tvHeaderText.setText(getString(R.string.claim_progress_text));
                } else {
                    tvHeaderText.setText(getString(R.string.towing_status));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Same flow as the delete in the history screen, but driven by the stored entry instead of a
     * row index. It maps the label to "claim" or "towing", calls the server, then lets the
     * fragment chosen by deletedListType remove its own row.
     */
    private void deleteItemFromList() {

        String dataType = deletedStorage.getDataType();

        progressDialog = Util.getProgressDialog(this, getString(R.string.please_wait_text), getString(R.string.deleteing_history));
        progressDialog.show();
        if (dataType.equals(getString(R.string.claim_text))) {
            dataType = "claim";
        } else if (dataType.equals(getString(R.string.towing_text))) {
            dataType = "towing";
        }
        ProgressHistoryTransport.deleteTowingHistory(this,
                deletedStorage.getRegNum(), dataType, new IonMaster.IonCallback() {
                    @Override
                    public void onReadyCallback(String error, Object result) {
                        if (error == null) {
                            progressDialog.dismiss();
                            // With a type other than 1 or 2, the server delete still runs but
                            // neither fragment is changed.
                            switch (deletedListType) {
                                case 1:
                                    progressMainMenuClaimFragment.deleteItemFromList();
                                    break;
                                case 2:
                                    progressMainMenuTowingFragment.deleteItemFromList();
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            progressDialog.dismiss();
                            // On failure the dialog reopens with tag fail_delete_history, and its
                            // positive button runs this method again with the same stored entry.
                            showGeneralDialog(getString(R.string.warning_text), error, getString(R.string.retry), getString(R.string.cancel_text), "fail_delete_history", false);
                        }
                    }
                });
    }

    @Override
    public void deleteItem(ProgressHistoryStorage progressHistoryStorage, int type) {
        // The dialog opens before the fields are set. Nothing reads them until the user confirms
        // through positiveBtnClicked.
        showGeneralDialog(getString(R.string.warning_text), getString(R.string.do_you_want_to_delete_history),
                getString(R.string.delete), getString(R.string.cancel_text),
                "delete_history", false);

        deletedListType = type;
        deletedStorage = progressHistoryStorage;
    }

    @Override
    public void goToDetail(String regNumber, String dataType, String claimCompNumber) {
        Intent intent;
        // Compares against the localized claim label. Every other data type, including the towing
        // label, opens the towing detail screen; the data type itself is not passed on.
        if (dataType.equals(getString(R.string.claim_text))) {
            intent = new Intent(getBaseContext(), HistoryClaimDetailActivity.class);
        } else {
            intent = new Intent(getBaseContext(), HistoryTowingDetailActivity.class);
        }
        intent.putExtra("registration_number", regNumber);
        intent.putExtra("claim_no", claimCompNumber);
        startActivity(intent);
    }

    @Override
    public void showToast(String message) {
        // Cancelling the previous toast first keeps rapid calls from queueing messages, so only
        // the newest stays visible.
        if (toast != null) {
            toast.cancel();
        }
        toast = null;
        toast = Toast.makeText(ProgressMainMenuActivity.this, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    public void positiveBtnClicked(String tag) {
        // Confirmation and retry both run deleteItemFromList with the stored entry and list type.
        switch (tag) {
            case "delete_history":
                deleteItemFromList();
                break;
            case "fail_delete_history":
                deleteItemFromList();
                break;
            default:
                break;
        }
    }

    @Override
    public void negativeBtnClicked(String tag) {

    }
}
