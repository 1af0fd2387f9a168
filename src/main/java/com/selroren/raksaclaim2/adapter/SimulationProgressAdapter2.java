/*
 * Shows simulations in progress followed by a load-more footer, choosing the row kind from each
 * item's own view type: 1 is a simulation row and 2 the footer. Simulation rows show registration
 * number, class, status and either an address for the FIRE class or a vehicle summary, plus a
 * question with two buttons when isToExpired is "1". Taps on those buttons and on the footer
 * button all go to one ButtonListener. The caller owns the list, changes it and then calls the
 * notify helpers; the footer's look follows the footer item's showLoading flag.
 */
package com.selroren.raksaclaim2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.storage.ProgressSimulationStorage;

import java.util.List;

/**
 * Adapter for simulations in progress, with a load-more row at the end of the list.
 */
public class SimulationProgressAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Items to be displayed in this RecyclerView and its {@link RecyclerView.ViewHolder}s.
     */
    private List<ProgressSimulationStorage> dataList;
    /**
     * Receives both row answers and footer taps; the inner holder classes call it directly.
     */
    private ButtonListener listener;
    private Context context;

    /**
     * Parameterized constructor used to construct the adapter.
     *
     * @param dataList Items to display
     */
    public SimulationProgressAdapter2(Context context, List<ProgressSimulationStorage> dataList, ButtonListener _listener) {
        // Kept by reference, so the list the caller later edits is the one bound and counted.
        this.dataList = dataList;
        listener = _listener;
        this.context = context;
    }

    public void addNewitem(){
        // Call after appending to the list; it reports the last index as inserted, e.g. position 7
        // for 8 items.
        notifyItemInserted(dataList.size() - 1);
    }

    public void removeItem(int position){
        // The item must already be gone from the list; later rows move up without a rebind, and
        // their click handlers read the position at tap time.
        notifyItemRemoved(position);
    }

    public void addItemInBundle(int countLoadItem){
        // The range starts at size minus countLoadItem minus one with the whole size as the count;
        // for 21 items and countLoadItem 10 it starts at position 10.
        int added = dataList.size() - countLoadItem -1;
        notifyItemRangeChanged(added, dataList.size());
    }

    /**
     * buttonPressed gets the row position, "02" for the not-yet button or "99" for yes, and the
     * row's registration number and class; loadMoreClicked comes from the footer button.
     */
    public interface ButtonListener{
        void buttonPressed(int id, String btnID, String regNum, String uwClass);
        void loadMoreClicked();
    }

    /**
     * Inflates the simulation item layout for view type 1 and the load-more layout for view type 2.
     *
     * @param viewGroup Parent view group
     * @param viewType  View type of the item
     * @return ViewHolder for the view type, or null for an unknown type
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // These values match the ones getItemViewType returns; any other type gets no holder.
        switch (viewType) {
            case 1:
                View v1 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_simulation_active_history, viewGroup, false);
                return new ProgressSimulationViewHolder(v1);
            case 2:
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_loading_load_more, viewGroup, false);
                return new ProgressLoadItemViewHolder(view);
            default:
                return null;
        }
    }

    /**
     * Binds the item at the given position of {@link #dataList} to the
     * {@link RecyclerView.ViewHolder} created in {@link #onCreateViewHolder(ViewGroup, int)}.
     *
     * @param ViewHolder RecyclerView child ViewHolder
     * @param position        Position of the current item
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder ViewHolder, int position) {

        // The type is read from the item again rather than from the holder, so it must agree with
        // what getItemViewType gave for this position, or the casts below throw
        // ClassCastException.
        final ProgressSimulationStorage item = dataList.get(position);
        int type = item.getViewType();

        switch (type) {
            case 1:
                // FIRE rows show text such as "Street 1, North, 12345" and set the unit label;
                // other rows show text such as "Make/Cat/Type (B 123)".
                if(dataList.get(position).getUwClass().equals("FIRE")){
                    String address = dataList.get(position).getAddress();
                    String state = dataList.get(position).getStateProvince();
                    String postal = dataList.get(position).getPostalCode();
                    ((ProgressSimulationViewHolder) ViewHolder).tvItemProgressHistoryVehicle.setText(address+", "+state+", "+postal);
                    ((ProgressSimulationViewHolder) ViewHolder).textUnit.setText("Unit");
                }else{
                    String plat = " ("+dataList.get(position).getVehPlate()+")";
                    String vehi = dataList.get(position).getVehMake()+"/"+
                            dataList.get(position).getVehCategory() + "/"+
                            dataList.get(position).getVehType()+
                            plat;
                    ((ProgressSimulationViewHolder) ViewHolder).tvItemProgressHistoryVehicle.setText(vehi);
                }

                ((ProgressSimulationViewHolder) ViewHolder).tvItemProgressHistoryClass.setText(dataList.get(position).getUwClass());
                ((ProgressSimulationViewHolder) ViewHolder).tvItemProgressHistoryregNum.setText(dataList.get(position).getRegNum());

                ((ProgressSimulationViewHolder) ViewHolder).tvItemProgressHistoryStatus.setText(dataList.get(position).getStatus());

                // Both branches set all three views because holders are reused across rows.
                if(dataList.get(position).getIsToExpired().equals("1")){
                    ((ProgressSimulationViewHolder) ViewHolder).lineHideIfSimulation.setVisibility(View.VISIBLE);
                    ((ProgressSimulationViewHolder) ViewHolder).txtHideIfSimulation.setVisibility(View.VISIBLE);
                    ((ProgressSimulationViewHolder) ViewHolder).llHideIfSimulation.setVisibility(View.VISIBLE);
                    ((ProgressSimulationViewHolder) ViewHolder).txtHideIfSimulation.setText(dataList.get(position).getQuestion());
                }else{
                    ((ProgressSimulationViewHolder) ViewHolder).lineHideIfSimulation.setVisibility(View.GONE);
                    ((ProgressSimulationViewHolder) ViewHolder).txtHideIfSimulation.setVisibility(View.GONE);
                    ((ProgressSimulationViewHolder) ViewHolder).llHideIfSimulation.setVisibility(View.GONE);
                }
                break;
            case 2:
                ProgressLoadItemViewHolder holderMore = (ProgressLoadItemViewHolder) ViewHolder;
                // While loading only the progress bar shows, so the button is out of reach until
                // the flag is cleared and the footer rebound.
                if(dataList.get(position).isShowLoading()){
                    holderMore.btnLoadMore.setVisibility(View.GONE);
                    holderMore.progressBar.setVisibility(View.VISIBLE);
                }else{
                    holderMore.btnLoadMore.setVisibility(View.VISIBLE);
                    holderMore.progressBar.setVisibility(View.GONE);
                    // With no loaded items the button offers a retry instead of loading more
                    if(dataList.size() <= 1){
                        holderMore.btnLoadMore.setText(R.string.try_again_text);
                    }else{
                        holderMore.btnLoadMore.setText(R.string.load_more);
                    }
                }
                break;

            // Reached for an item type other than 1 or 2; its holder is treated as a footer with
            // only the progress bar shown.
            default:
                ProgressLoadItemViewHolder holderLoad = (ProgressLoadItemViewHolder) ViewHolder;
                holderLoad.btnLoadMore.setVisibility(View.GONE);
                holderLoad.progressBar.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Method is used to get view type of a particular item at a given position in the
     * list
     *
     * @param position The position of the required item
     * @return View type of the item at the position passed, or -1 if unknown
     */
    @Override
    public int getItemViewType(int position) {
        // Maps the item's type to the view type that RecyclerView passes to onCreateViewHolder
        // when it needs a new holder.
        switch (dataList.get(position).getViewType()){
            case 1:
                return 1;
            case 2:
                return 2;
            default:
                return -1;
        }
    }

    /**
     * This method is used to get the total number of items in the list.
     *
     * @return Size of the item list
     */
    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Click listeners are set once in the constructor, and this holder tells the two buttons apart
     * by view id.
     */
    public class ProgressSimulationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvItemProgressHistoryregNum,
                tvItemProgressHistoryClass,
                tvItemProgressHistoryVehicle,
                tvItemProgressHistoryStatus,
                txtHideIfSimulation,
                textUnit;
        View lineHideIfSimulation;
        LinearLayout llHideIfSimulation;
        Button simulationBtnNotYet, simulationBtnYes;

        public ProgressSimulationViewHolder(View v) {
            super(v);
            tvItemProgressHistoryregNum = v.findViewById(R.id.tvItemProgressHistoryregNum);
            tvItemProgressHistoryClass = v.findViewById(R.id.tvItemProgressHistoryClass);
            lineHideIfSimulation = v.findViewById(R.id.lineHideIfSimulation);
            txtHideIfSimulation = v.findViewById(R.id.txtHideIfSimulation);
            llHideIfSimulation = v.findViewById(R.id.llHideIfSimulation);
            tvItemProgressHistoryVehicle =  v.findViewById(R.id.tvItemProgressHistoryVehicle);
            tvItemProgressHistoryStatus = v.findViewById(R.id.tvItemProgressHistoryStatus);
            simulationBtnNotYet = v.findViewById(R.id.simulationBtnNotYet);
            simulationBtnYes = v.findViewById(R.id.simulationBtnYes);
            textUnit = v.findViewById(R.id.textUnit);
            simulationBtnYes.setOnClickListener(this);
            simulationBtnNotYet.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION means the row is being removed or the data changed before the next
            // layout, so the tap is dropped instead of reading a wrong index.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            if (v.getId() == simulationBtnNotYet.getId()) {
                // The position is read at tap time, so a row that moved after a removal still
                // reports its current item.
                listener.buttonPressed(getAdapterPosition(), "02", dataList.get(getAdapterPosition()).getRegNum(), dataList.get(getAdapterPosition()).getUwClass());
            } else if (v.getId() == simulationBtnYes.getId()) {
                listener.buttonPressed(getAdapterPosition(), "99",dataList.get(getAdapterPosition()).getRegNum(), dataList.get(getAdapterPosition()).getUwClass());
            }
        }
    }

    /**
     * The footer row; bind shows either its button or its progress bar, and button taps go to
     * loadMoreClicked.
     */
    public class ProgressLoadItemViewHolder extends RecyclerView.ViewHolder
    implements View.OnClickListener {

        public ProgressBar progressBar;
        public Button btnLoadMore;

        public ProgressLoadItemViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.pbWorkshopSeeAll);
            btnLoadMore = itemView.findViewById(R.id.btnWorkshopSeeAllLoadMore);
            btnLoadMore.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            // Only the button is registered with this listener, so the id check matches every tap
            // that arrives here.
            if (v.getId() == btnLoadMore.getId())
                listener.loadMoreClicked();
        }
    }
}
