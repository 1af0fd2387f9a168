/*
 * Hosts the user's policy list as two swipeable tabs, active and expired, with a bottom navigation
 * bar and a back button. initUI builds the tabs, then creates TabLayoutMyPolicyAdapter with the
 * tab count and links the ViewPager and TabLayout in both directions, so swiping and tapping stay
 * in step. initCntrl marks the policy item in the bottom bar and routes the other items to their
 * activities. initUI has to run first, because initCntrl uses the navView and btnBack it finds.
 */
package com.selroren.raksaclaim2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.adapter.TabLayoutMyPolicyAdapter;

public class MyPolicyActivity extends AppCompatActivity {
    private BottomNavigationView navView;
    private int pointerActivity = 2;
    private TextView tvVersionName, tvVersion, tvLanguage;
    private TextView tvSyncText, tvSyncDate, tvContactDev, tvShare, tvFaq, tvHeaderText;
    private FrameLayout btnBack;
    TabLayout tabLayout;
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_policy);

        initUI();
        initCntrl();

    }

    @Override
    protected void onResume(){
        super.onResume();
    }

    private void initCntrl() {
        // pointerActivity is 2 and never changed here, so the policy item is always marked. This
        // runs before the listener is attached, so the selection does not start any activity.
        if(pointerActivity==2){
            navView.setSelectedItemId(R.id.myPolicy);
        }

        navView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener(){
            @Override
            public boolean onNavigationItemSelected(MenuItem item){
                // Each of the other items starts its activity on top of this one without finishing
                // it. The policy item does nothing, since this screen already shows it. Returning
                // true keeps the tapped item shown as selected.
                if(item.getItemId()==R.id.home){
                    Intent pindahActivity = new Intent(MyPolicyActivity.this.getBaseContext(), NewHomeActivity.class);
                    MyPolicyActivity.this.startActivity(pindahActivity);
                }else if(item.getItemId()==R.id.myPolicy){

                }else if(item.getItemId()==R.id.history){
                    Intent pindahActivity = new Intent(MyPolicyActivity.this.getBaseContext(), ProgressHistoryMainMenuActivity.class);
                    MyPolicyActivity.this.startActivity(pindahActivity);
                }else if(item.getItemId()==R.id.profile){
                    Intent pindahActivity = new Intent(MyPolicyActivity.this.getBaseContext(), SettingActivity.class);
                    MyPolicyActivity.this.startActivity(pindahActivity);
                }

                return true;
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                onBackPressed();
            }
        });
    }

    private void initUI() {
        tabLayout = findViewById(R.id.tlMyPolicy);
        viewPager = findViewById(R.id.vpMyPolicy);
        // Both tabs must exist before the adapter is built, because the adapter receives
        // getTabCount(), which is 2 here.
        tabLayout.addTab(tabLayout.newTab().setText("Aktif"));
        tabLayout.addTab(tabLayout.newTab().setText("Kadaluarsa"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        navView = findViewById(R.id.bottom_navigation);
        // A null tint list makes the menu icons show their own colors instead of a uniform tint.
        navView.setItemIconTintList(null);

        btnBack = findViewById(R.id.flGenHeaderBack);
        tvHeaderText = findViewById(R.id.tvGenHeaderTitle);
        tvHeaderText.setText(R.string.tab_mypolicy);

        TabLayoutMyPolicyAdapter adapter = new TabLayoutMyPolicyAdapter(this, getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // This listener moves the selected tab when the user swipes; the tab listener below does
        // the reverse and moves the page on a tab tap.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only a selection changes the page; unselect and reselect need no action.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }
}
