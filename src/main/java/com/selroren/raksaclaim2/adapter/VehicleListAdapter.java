/*
 * Lists vehicles in a RecyclerView, one row per VehicleStorage showing its type and registration
 * number. Taps on a row's detail button are reported to the vehicleListInterface given at
 * construction. The list is stored as given, so a position sent to the listener indexes into the
 * caller's own list.
 */
package com.selroren.raksaclaim2.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.storage.VehicleStorage;

import java.util.List;

public class VehicleListAdapter extends RecyclerView.Adapter<VehicleListAdapter.VehicleListViewHolder> {
    private List<VehicleStorage> vehicleList;
    /**
     * Receives the adapter position of the row whose detail button was tapped.
     */
    private vehicleListInterface listener;

    public VehicleListAdapter(List<VehicleStorage> vehicleList, vehicleListInterface listener) {
        this.vehicleList = vehicleList;
        this.listener = listener;
    }

    @Override
    public VehicleListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_vehicle_list, parent, false);

        return new VehicleListViewHolder(itemView);
    }

    /**
     * Only the two texts change per row. The button listener is set once, when the holder is
     * built, and reads the position at click time instead of capturing it here, so it stays
     * correct after rows move.
     */
    @Override
    public void onBindViewHolder(VehicleListViewHolder holder, int position) {
        VehicleStorage vehicleItem = vehicleList.get(position);
        holder.vehicleType.setText(vehicleItem.getVehType());
        holder.vehicleNumber.setText(vehicleItem.getVehRegistrationNumber());
    }

    @Override
    public int getItemCount() {
        return vehicleList.size();
    }


    public class VehicleListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public EditText vehicleType, vehicleNumber;
        public Button btnDetail;

        public VehicleListViewHolder(View itemView) {
            super(itemView);

            vehicleType = itemView.findViewById(R.id.etItemVehicleListVehicleType);
            vehicleNumber = itemView.findViewById(R.id.etItemVehicleListNum);
            btnDetail = itemView.findViewById(R.id.btnItemVehicleListDetail);

            btnDetail.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition() returns RecyclerView.NO_POSITION (-1) while the row is being
            // removed or updates are pending. Such clicks are ignored.
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            listener.vehDetailClicked(pos);
        }
    }

    // --------------------------------EVENT LISTENER

    public interface vehicleListInterface {
        void vehDetailClicked(int pos);
    }

}
