/*
 * Lists nearby branches and switches the screen among four states: the list, a GPS error, a
 * loading spinner and a request error. The list comes from the "branchList" argument in onAttach.
 * If that list is empty, initUi asks the host to locate branches. The host then pushes results
 * through addItemToList, or shows a state through the public state methods. Row actions from
 * BranchAdapter are forwarded to the host through FragmentCallback.
 */
package com.selroren.raksaclaim2.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.adapter.BranchAdapter;
import com.selroren.raksaclaim2.storage.BranchStorage;

import java.util.ArrayList;
import java.util.List;

public class BranchMainMenuFragment extends Fragment implements BranchAdapter.BranchAdapterCallback {
    private View rootView;
    private Button btnSeeAllBranch;
    /**
     * Filled in onAttach, before onCreateView, because initUi reads its size and needs it
     * non-null.
     */
    private List<BranchStorage> nearbyBranchList;
    private BranchAdapter branchAdapter;

    private FrameLayout errorGpsHolder;
    private FrameLayout pbHolder;
    private FrameLayout errorReqHolder;
    private ImageButton ibtnActivateGPS;
    private ImageButton ibtnTryAgain;
    private TextView tvErrorMessage;

    private RecyclerView rvNearbyBranchList;

    private FragmentCallback callback;

    /**
     * The hosting context must implement this interface; the fragment forwards every user action
     * and location request through it.
     */
    public interface FragmentCallback {
        void getNearbyBranchLocation();
        void seeAllBranch();
        void goToDetailBranch(BranchStorage item);
        void putBranchMarker(BranchStorage item);
        void showCallDialog(String number, String branchName);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement FragmentCallback.
        callback = (FragmentCallback) context;

        // Runs here rather than in onCreateView so the list is ready when initUi checks it.
        initData();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_branch_main_menu, container, false);
        initUi();
        initCntrl();
        return rootView;
    }

    private void initData() {
        if(getArguments() != null) {
            nearbyBranchList = getArguments().getParcelableArrayList("branchList");
        } else {
            nearbyBranchList = new ArrayList<>();
        }
    }

    private void initUi() {
        btnSeeAllBranch = rootView.findViewById(R.id.btnBranchSeeAllBranch);
        errorGpsHolder = rootView.findViewById(R.id.branchMainMenuLocErrorHolder);
        pbHolder = rootView.findViewById(R.id.branchMainMenuPbHolder);
        errorReqHolder = rootView.findViewById(R.id.branchMainMenuErrorReqHolder);
        ibtnActivateGPS = rootView.findViewById(R.id.btnBranchMainMenuActivateGPS);
        ibtnTryAgain = rootView.findViewById(R.id.ibtnBranchMainMenuTryAgain);
        rvNearbyBranchList = rootView.findViewById(R.id.rvBranchNearList);
        tvErrorMessage = rootView.findViewById(R.id.tvBranchMainMenuErrorMessage);

        // Example: three branches in the arguments build the adapter at once. An empty list leaves
        // the layout's default visibility until the host calls a state method or addItemToList.
        if(nearbyBranchList.size() > 0) {
            showList();
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
            branchAdapter = new BranchAdapter(nearbyBranchList, BranchMainMenuFragment.this);
            rvNearbyBranchList.setLayoutManager(mLayoutManager);
            rvNearbyBranchList.setNestedScrollingEnabled(false);
            rvNearbyBranchList.setItemAnimator(new DefaultItemAnimator());
            rvNearbyBranchList.setAdapter(branchAdapter);
        } else {
            callback.getNearbyBranchLocation();
        }
    }

    private void initCntrl() {
        btnSeeAllBranch.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.seeAllBranch();
                }
            }
        );
        // Retry and activate-GPS both call the same host method; the host decides how to handle
        // location and the request.
        ibtnTryAgain.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.getNearbyBranchLocation();
                    }
                }
        );
        ibtnActivateGPS.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.getNearbyBranchLocation();
                    }
                }
        );
    }

    /**
     * Replaces the list reference and builds a fresh adapter instead of notifying the old one. The
     * view must already exist, since rvNearbyBranchList is used directly.
     */
    public void addItemToList(List<BranchStorage> branchList) {
        showList();
        nearbyBranchList = branchList;
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        branchAdapter = new BranchAdapter(nearbyBranchList, BranchMainMenuFragment.this);
        rvNearbyBranchList.setLayoutManager(mLayoutManager);
        rvNearbyBranchList.setNestedScrollingEnabled(false);
        rvNearbyBranchList.setItemAnimator(new DefaultItemAnimator());
        rvNearbyBranchList.setAdapter(branchAdapter);
    }

    public void errorConnection(String message) {
        rvNearbyBranchList.setVisibility(View.GONE);
        errorGpsHolder.setVisibility(View.GONE);
        pbHolder.setVisibility(View.GONE);
        errorReqHolder.setVisibility(View.VISIBLE);
        // The other views are used without a check, but the message view is guarded, so a layout
        // without it still shows the error holder.
        if(tvErrorMessage != null) {
            tvErrorMessage.setText(message);
        }
    }

    public void gpsUnavailable() {
        rvNearbyBranchList.setVisibility(View.GONE);
        errorGpsHolder.setVisibility(View.VISIBLE);
        pbHolder.setVisibility(View.GONE);
        errorReqHolder.setVisibility(View.GONE);
    }

    public void loadingSpinner() {
        rvNearbyBranchList.setVisibility(View.GONE);
        errorGpsHolder.setVisibility(View.GONE);
        pbHolder.setVisibility(View.VISIBLE);
        errorReqHolder.setVisibility(View.GONE);
    }

    /**
     * Each of the four state methods makes exactly one of the list, GPS holder, spinner and error
     * holder visible and hides the other three.
     */
    public void showList() {
        rvNearbyBranchList.setVisibility(View.VISIBLE);
        errorGpsHolder.setVisibility(View.GONE);
        pbHolder.setVisibility(View.GONE);
        errorReqHolder.setVisibility(View.GONE);
    }

    //Adapter callback
    @Override
    public void loadMore() {

    }

    @Override
    public void showHideMarker(BranchStorage value) {
        callback.putBranchMarker(value);
    }

    @Override
    public void call(BranchStorage value) {
        // Passes the branch's phone and name to the host, which shows the call dialog.
        callback.showCallDialog(value.getPhone(), value.getName());
    }

    @Override
    public void goToDetail(BranchStorage value) {
        callback.goToDetailBranch(value);
    }
    //End of adapter callback
}
