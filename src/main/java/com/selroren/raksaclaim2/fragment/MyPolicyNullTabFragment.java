/*
 * Shows the My Policy tab in its no-policy state. Views are looked up first, then the back header
 * and the policy list are hidden and the add-policy button is wired, and last the two tabs and
 * their listener are added. Selecting a tab keeps the empty-policy label visible and recolours it
 * (black on tab 0, red on tab 1). Unselecting or reselecting a tab switches the floating add
 * button's visibility. The add button opens AddPolicyActivity only for a user whose stored
 * username and name are both non-empty.
 */
package com.selroren.raksaclaim2.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.activity.AddPolicyActivity;
import com.selroren.raksaclaim2.activity.NewHomeActivity;
import com.selroren.raksaclaim2.customview.CustomRecyclerview;
import com.selroren.raksaclaim2.misc.BaseApplication;
import com.selroren.raksaclaim2.storage.DaoSession;
import com.selroren.raksaclaim2.storage.UserStorage;

public class MyPolicyNullTabFragment extends Fragment {


    private TabLayout myProfileTabLayout;
    private FloatingActionButton floatingButtonAddPolicy;
    private ImageButton btnBackImage;
    private TextView tvGenHeaderTitle,
            myProfileRevampPolicyListNoPolicy;

    private CustomRecyclerview myProfileRevampPolicyListHolder;
    RelativeLayout rlBackHeader;

    /**
     * Casts the application context to BaseApplication, so this throws if the app's Application
     * class is anything else.
     */
    private DaoSession getDaoSession(){
        return ((BaseApplication)getContext().getApplicationContext()).getDaoSession();
    }
    /**
     * A public no-argument constructor lets the framework recreate the fragment.
     */
    public MyPolicyNullTabFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_mypolicy_null_tab, container, false);

        initUi(view);
        initCntrl(view);
        initTabLayout();

        return view;
    }

    private void initTabLayout() {

        // The tabs are added before the listener is attached, so selecting the first tab
        // automatically does not reach the listener; the label colour and the button visibility
        // keep their layout values until the user switches tabs.
        myProfileTabLayout.addTab(myProfileTabLayout.newTab().setText(getResources().getString(R.string.my_policy_list_tab1)));
        myProfileTabLayout.addTab(myProfileTabLayout.newTab().setText(getResources().getString(R.string.my_policy_list_tab2)));

        myProfileTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int pos = tab.getPosition();

                switch (pos){
                    case 0:

                        if (true){
                            myProfileRevampPolicyListNoPolicy.setVisibility(View.VISIBLE);
                            myProfileRevampPolicyListNoPolicy.setTextColor(getResources().getColor(R.color.black));
                        }
                        break;

                    case 1:

                        if (true){
                            myProfileRevampPolicyListNoPolicy.setVisibility(View.VISIBLE);
                            myProfileRevampPolicyListNoPolicy.setTextColor(getResources().getColor(R.color.redColor));
                        }
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Visibility depends on the tab being left. Leaving tab 0 (moving to tab 1) hides
                // the button, and leaving tab 1 shows it again.
                int pos = tab.getPosition();
                switch (pos){
                    case 0:

                        floatingButtonAddPolicy.setVisibility(View.GONE);

                        break;

                    case 1:

                        floatingButtonAddPolicy.setVisibility(View.VISIBLE);

                        break;
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting uses the reselected tab's own position: tab 0 hides the button and
                // tab 1 shows it.
                int pos = tab.getPosition();
                switch (pos){
                    case 0:

                        floatingButtonAddPolicy.setVisibility(View.GONE);

                        break;

                    case 1:

                        floatingButtonAddPolicy.setVisibility(View.VISIBLE);

                        break;
                }
            }
        });


    }

    private void initCntrl(View view) {

        // Hides the header row and the policy list, leaving only the tabs, the empty label and the
        // floating button on screen.
        rlBackHeader.setVisibility(View.GONE);
        myProfileRevampPolicyListHolder.setVisibility(View.GONE);
        floatingButtonAddPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Check if user is not empty, start add policy activity
                if(!UserStorage.getUserStorage(getContext()).getUsername().equals("")
                        && !UserStorage.getUserStorage(getContext()).getName().equals("")){
                    Intent intent = new Intent(v.getContext(), AddPolicyActivity.class);
                    // Passes the "MY_POLICY_ACTIVITY" extra with the value 5 to AddPolicyActivity.
                    intent.putExtra("MY_POLICY_ACTIVITY", 5);
                    startActivity(intent);


                }else {
                    ((NewHomeActivity)getActivity()).showGeneralDialog
                            (getString(R.string.warning_text),
                                    getString(R.string.cannot_go_to_claim_menu),
                                    "OK",
                                    "",
                                    "ok_dismiss",
                                    false);

                }

            }
        });

    }

    private void initUi(View view) {

        rlBackHeader = view.findViewById(R.id.rlBackHeader);
        tvGenHeaderTitle = view.findViewById(R.id.tvGenHeaderTitle);
        // The header title is set even though initCntrl later hides rlBackHeader.
        tvGenHeaderTitle.setText(R.string.tab_mypolicy);

        btnBackImage = view.findViewById(R.id.btnBackImage);
        btnBackImage.setVisibility(View.GONE);

        myProfileTabLayout = view.findViewById(R.id.myProfileTabLayout);
        floatingButtonAddPolicy = view.findViewById(R.id.floatingButtonAddPolicy);
        myProfileRevampPolicyListHolder = view.findViewById(R.id.myProfileRevampPolicyListHolder);
        myProfileRevampPolicyListNoPolicy = view.findViewById(R.id.myProfileRevampPolicyListNoPolicy);
    }

}
