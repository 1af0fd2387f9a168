/*
 * Shows nearby workshops in a list, or in its place one of three other panels: a location error, a
 * loading spinner or a request error. The host activity is cast to FragmentCallback in onAttach,
 * and the workshop list is built there, before onCreateView reads it. If the arguments carry
 * workshops, they are shown at once. Otherwise the host is asked to fetch them and can later push
 * the result through addItemToList or switch panels with the public state methods. Row actions
 * from the adapter are passed on unchanged to the host.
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.activity.WorkshopActivity;
import com.selroren.raksaclaim2.adapter.WorkshopAdapter;
import com.selroren.raksaclaim2.storage.WorkshopStorage;

import java.util.ArrayList;
import java.util.List;

public class WorkshopMainMenuFragment extends Fragment implements WorkshopAdapter.WorkshopAdapterCallback{
    private FragmentCallback callback;
    private View rootView;
    private Button btnSeeAllWorkshop;

    private FrameLayout errorGpsHolder, pbHolder, errorReqHolder;

    private ImageButton ibtnActivateGPS, ibtnTryAgain;

    private List<WorkshopStorage> nearbyWorkshopList;
    private RecyclerView rvWorkshopList;
    private WorkshopAdapter workshopAdapter;

    private TextView tvErrorMessage;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host activity does not implement
        // FragmentCallback.
        callback = (FragmentCallback) context;
        // Runs here rather than in onCreateView so that nearbyWorkshopList exists before initUi
        // checks its size.
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_workshop_main_menu, container, false);
        initUi();
        initCntrl();
        return rootView;
    }

    private void initData(){
        ((WorkshopActivity)getActivity()).getRegion();
        if (getArguments() != null) {
            // A host that already has results passes them under the key "workshopList". Without
            // arguments the list starts empty, which makes initUi ask the host for a fetch.
            nearbyWorkshopList = getArguments().getParcelableArrayList("workshopList");
        }else {
            nearbyWorkshopList = new ArrayList<>();
        }
    }

    private void initUi(){
        btnSeeAllWorkshop = rootView.findViewById(R.id.btnWorkshopSeeAllWorkshop);
        errorGpsHolder = rootView.findViewById(R.id.workshopMainMenuLocErrorHolder);
        pbHolder = rootView.findViewById(R.id.workshopMainMenuPbHolder);

        errorReqHolder = rootView.findViewById(R.id.workshopMainMenuErrorReqHolder);
        ibtnActivateGPS = rootView.findViewById(R.id.ibtnWorkshopMainMenuActivateGPS);
        ibtnTryAgain = rootView.findViewById(R.id.ibtnWorkshopMainMenuTryAgain);
        rvWorkshopList = rootView.findViewById(R.id.rvWorkshopNearList);
        tvErrorMessage = rootView.findViewById(R.id.tvWorkshopMainMenuErrorMessage);
        // A non-empty list is shown straight away. An empty one stays hidden behind whatever panel
        // the host sets while it answers the getNearbyWorkshopLocation request.
        if (nearbyWorkshopList.size()>0){
            showList();
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            workshopAdapter = new WorkshopAdapter(
                    nearbyWorkshopList,
                    WorkshopMainMenuFragment.this);
            rvWorkshopList.setLayoutManager(linearLayoutManager);
            // Disabling nested scrolling lets the list scroll together with any scrolling parent
            // instead of on its own.
            rvWorkshopList.setNestedScrollingEnabled(false);
            rvWorkshopList.setItemAnimator(new DefaultItemAnimator());
            rvWorkshopList.setAdapter(workshopAdapter);
        }else {
            callback.getNearbyWorkshopLocation();
        }


    }

    private void initCntrl(){
        btnSeeAllWorkshop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.seeAllWorkshop();
            }
        });
        // The retry button and the activate-location button both start the same host fetch.
        ibtnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.getNearbyWorkshopLocation();
            }
        });
        ibtnActivateGPS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.getNearbyWorkshopLocation();
            }
        });
    }

    /**
     * Replaces the list reference and builds a fresh adapter instead of notifying the old one. It
     * touches rvWorkshopList, so it works only after onCreateView has run.
     */
    public void addItemToList(List<WorkshopStorage> workshopNearbyList){
        showList();
        nearbyWorkshopList = workshopNearbyList;
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        workshopAdapter = new WorkshopAdapter(
                nearbyWorkshopList,
                WorkshopMainMenuFragment.this);
        rvWorkshopList.setLayoutManager(linearLayoutManager);
        rvWorkshopList.setNestedScrollingEnabled(false);
        rvWorkshopList.setItemAnimator(new DefaultItemAnimator());
        rvWorkshopList.setAdapter(workshopAdapter);
    }

    /**
     * Hides the list, spinner and location panels and shows the request-error panel with the given
     * message. The text is set only when the message view was found in the layout.
     */
    public void errorConnection(String message){
        rvWorkshopList.setVisibility(View.GONE);
        errorGpsHolder.setVisibility(View.GONE);
        pbHolder.setVisibility(View.GONE);

        errorReqHolder.setVisibility(View.VISIBLE);
        if(tvErrorMessage != null){
            tvErrorMessage.setText(message);
        }
    }

    /**
     * Each of these four state methods makes exactly one of the four containers visible and hides
     * the other three.
     */
    public void gpsUnavailable(){
        rvWorkshopList.setVisibility(View.GONE);
        errorGpsHolder.setVisibility(View.VISIBLE);
        pbHolder.setVisibility(View.GONE);

        errorReqHolder.setVisibility(View.GONE);
    }

    public void loadingSpinner(){
        rvWorkshopList.setVisibility(View.GONE);
        errorGpsHolder.setVisibility(View.GONE);
        pbHolder.setVisibility(View.VISIBLE);

        errorReqHolder.setVisibility(View.GONE);
    }

    public void showList(){
        rvWorkshopList.setVisibility(View.VISIBLE);
        errorGpsHolder.setVisibility(View.GONE);
        pbHolder.setVisibility(View.GONE);

        errorReqHolder.setVisibility(View.GONE);
    }

    /**
     * Row actions from the adapter go to the host unchanged. The call action sends the workshop's
     * phone number and name.
     */
    @Override
    public void showHideMarker(WorkshopStorage workshopStorage) {
        callback.putWorkshopMarker(workshopStorage);

    }

    @Override
    public void call(WorkshopStorage workshopStorage) {
        callback.showCallDialog(workshopStorage.getPhone(), workshopStorage.getName());
    }

    @Override
    public void goToDetail(WorkshopStorage workshopStorage) {
        callback.goToDetailWorkshop(workshopStorage);
    }

    /**
     * Load-more requests from the adapter are ignored, so this list is never extended by paging.
     */
    @Override
    public void loadMore() {

    }

    /**
     * Must be implemented by the host activity. It handles dialing, map markers, fetching nearby
     * workshops, detail navigation and the full workshop list.
     */
    public interface FragmentCallback{
        void showCallDialog(String number, String name);
        void putWorkshopMarker(WorkshopStorage workshopStorage);
        void getNearbyWorkshopLocation();
        void goToDetailWorkshop(WorkshopStorage workshopStorage);
        void seeAllWorkshop();
    }
}
