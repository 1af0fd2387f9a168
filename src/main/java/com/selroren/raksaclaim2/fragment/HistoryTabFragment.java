/*
 * Shows the history screen as two swipeable tabs, "Aktif" and "Selesai", whose pages come from
 * TabLayoutHistoryAdapter. initUi finds the header views, hides the back header and back button
 * and sets the history title. initCntrl then adds the tabs and links the TabLayout and the
 * ViewPager, so it must run after initUi.
 */
package com.selroren.raksaclaim2.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.adapter.TabLayoutHistoryAdapter;

public class HistoryTabFragment extends Fragment {
    private ViewPager viewPagerHistory;
    private TabLayout tabLayoutHistory;
    private RelativeLayout rlBackHeader;

    private TextView tvGenHeaderTitle;
    private ImageButton btnBackImage;

    public HistoryTabFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_history_tab, container, false);

        initUi(view);

        initCntrl(view);

        return view;
    }

    private void initCntrl(View view){

        rlBackHeader.setVisibility(View.GONE);

        tabLayoutHistory.addTab(tabLayoutHistory.newTab().setText("Aktif"));
        tabLayoutHistory.addTab(tabLayoutHistory.newTab().setText("Selesai"));
        tabLayoutHistory.setTabGravity(TabLayout.GRAVITY_FILL);
        // The adapter gets the tab count, 2, so pages match the two tabs added above. It uses the
        // child fragment manager, since the pages are nested in this fragment.
        TabLayoutHistoryAdapter tlha = new TabLayoutHistoryAdapter(view.getContext(), getChildFragmentManager(), tabLayoutHistory.getTabCount());
        viewPagerHistory.setAdapter(tlha);
        // The two listeners keep tab and page in step: swiping selects the matching tab, and
        // picking a tab moves the pager.
        viewPagerHistory.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayoutHistory));
        tabLayoutHistory.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPagerHistory));


    }

    private void initUi(View view){
        rlBackHeader = view.findViewById(R.id.rlBackHeader);
        viewPagerHistory = view.findViewById(R.id.viewPagerHistory);
        tabLayoutHistory = view.findViewById(R.id.tabLayoutHistory);

        btnBackImage = view.findViewById(R.id.btnBackImage);
        btnBackImage.setVisibility(View.GONE);

        tvGenHeaderTitle = view.findViewById(R.id.tvGenHeaderTitle);
        tvGenHeaderTitle.setText(R.string.tab_history);
    }
}
