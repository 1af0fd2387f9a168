/*
 * Shows one policy notification: the policy number and description passed in the starting intent,
 * a back button, and a button that opens the policy's profile detail screen. onCreate binds the
 * views in initUi before initCntrl fills them, because initCntrl reads those views. initCntrl
 * reorders the segments of the incoming number, looks up matching PolicyStorage rows through the
 * application's DaoSession, and hands the reordered number to MyProfilePolicyDetailActivity.
 */
package com.selroren.raksaclaim2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.misc.BaseApplication;
import com.selroren.raksaclaim2.storage.DaoSession;
import com.selroren.raksaclaim2.storage.PolicyStorage;
import com.selroren.raksaclaim2.storage.PolicyStorageDao;

import java.util.List;

public class InfoPolicyDetailActivity extends ApplicationMasterActivity{
    private TextView noPolis, infoPolis;
    private String noPolisText, infoPolisText;
    private FrameLayout btnBack;
    private TextView tvHeaderText;
    private ImageButton seePolicy;
    List<PolicyStorage> policyStorageList;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_policy_detail);

        initUi();
        initCntrl();
    }
    @Override
    protected void onResume(){
        super.onResume();
        logScreen("Notification Detail Screen", getClass().getName());
    }

    private DaoSession getDaoSession(){
        return ((BaseApplication)getBaseContext().getApplicationContext()).getDaoSession();
    }

    private void initCntrl() {
        tvHeaderText.setText(R.string.policy_info_text);

        btnBack.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                onBackPressed();
            }
        });

        Bundle extras = getIntent().getExtras();
        // NO_DATA is shown with a leading space; the extras bundle must be non-null here, since
        // getExtras is dereferenced without a check.
        noPolis.setText(" " + extras.getString("NO_DATA"));

        if(extras.getString("DESC") != null){
            // The literal characters backslash, n and space are turned into a real line break, so
            // a DESC written as a\n b displays on two lines; a missing DESC leaves infoPolis
            // untouched.
            infoPolis.setText(extras.getString("DESC").replace("\\n ", "\n"));
        }

        // Rearrange the segments of the policy number into the stored format
        String dataPolis = extras.getString("NO_DATA");
        // NO_DATA must be at least 22 characters or these substrings throw. The result keeps
        // characters 0–13, then moves 19–21 ahead of 14–18: fourteen A's followed by BBBBB and CCC
        // become fourteen A's followed by CCC and BBBBB; anything past index 21 is dropped.
        String no_polis_1 = dataPolis.substring(0,14);
        String no_polis_2 = dataPolis.substring(19,22);
        String no_polis_3 = dataPolis.substring(14,19);
        Log.i("DATATRANSFER", "initCntrl: " + no_polis_1);
        Log.i("DATATRANSFER", "initCntrl: " + no_polis_3);
        Log.i("DATATRANSFER", "initCntrl: " + no_polis_2);
        Log.i("DATATRANSFER", "initCntrl: " + no_polis_1+no_polis_2+no_polis_3);
        String dataResult = no_polis_1+no_polis_2+no_polis_3;

        // Matches the reordered number exactly against the stored PolicyNumber column.
        policyStorageList = ((BaseApplication)getApplication()).getDaoSession().getPolicyStorageDao().queryBuilder().where(PolicyStorageDao.Properties.PolicyNumber.eq(dataResult)).list();
        seePolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), MyProfilePolicyDetailActivity.class);
                // Passes the reordered number, not the raw NO_DATA, together with fixed class key
                // and class name values.
                i.putExtra("no_policy",dataResult);
                i.putExtra("classkey","ECCLS001");
                i.putExtra("classname","AUTO");
                startActivity(i);
            }
        });


    }

    private void initUi() {
        tvHeaderText = findViewById(R.id.tvGenHeaderTitle);
        btnBack = findViewById(R.id.flGenHeaderBack);
        noPolis = findViewById(R.id.noPolis);
        infoPolis = findViewById(R.id.infoPolis);
        seePolicy = findViewById(R.id.seePolicy);
    }
}
