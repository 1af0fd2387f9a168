/*
 * Shows damage photos from a caller-owned list, each with a remove icon. Each bind loads the
 * entry's image file through Picasso, and a tap on the remove icon passes the row's current
 * adapter position to the callback. addNewitem and removeItem only notify the view, so the list
 * must already hold the change when they are called.
 */
package com.selroren.raksaclaim2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.storage.SubmitClaimDamageStorage;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class VehPicPlanDamageAdapter extends RecyclerView.Adapter<VehPicPlanDamageAdapter.VehDamageViewHolder>{

    private List<SubmitClaimDamageStorage> picPlanDamageList;
    private VehPicPlanDamageAdapterCallback listener;
    private Context context;
    private String countItem = "";
    private final int limit = 4;

    public VehPicPlanDamageAdapter(List<SubmitClaimDamageStorage> picPlanDamageList, VehPicPlanDamageAdapterCallback listener, Context mContext) {
        this.picPlanDamageList = picPlanDamageList;
        this.listener = listener;
        context = mContext;
    }

    public void addNewitem() {
        // With 3 entries after the append it reports an insertion at index 2, then a change from
        // index 2 with an item count of 3.
        notifyItemInserted(picPlanDamageList.size() - 1);
        notifyItemRangeChanged(picPlanDamageList.size() - 1, picPlanDamageList.size());
    }

    public void removeItem(int position) {
        // Rows below the removed index are rebound so their positions are current; removing index
        // 1 of 4 leaves 3 entries and a change from index 1 with a count of 3.
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, picPlanDamageList.size());
    }

    @Override
    public VehDamageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_veh_pic_plan_damage, parent, false);
        return new VehDamageViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final VehDamageViewHolder holder, int position) {
        SubmitClaimDamageStorage vehDamagePic = picPlanDamageList.get(position);

        // Only the image is set on bind; icon_photo shows until Picasso has loaded the file, and
        // fit() scales the image to the view's size.
        Picasso.with(context)
                .load(new File(vehDamagePic.getFilePath()))
                .placeholder(R.drawable.icon_photo)
                .fit()
                .into(holder.ivItemVehPicPlanDamage);
    }

    @Override
    public int getItemCount() {
        return picPlanDamageList.size();
    }

    public class VehDamageViewHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnTouchListener {
        public ImageButton ibtnErase;
        public LinearLayout lnOpacity, lnCountItem;
        public TextView tvCountItem;
        public ImageView ivItemVehPicPlanDamage, ivRemoveItemVehPicPlanDamage;

        public VehDamageViewHolder(View v) {
            super(v);
            ivItemVehPicPlanDamage = (ImageView)v.findViewById(R.id.ivItemVehPicPlanDamage);
            ivRemoveItemVehPicPlanDamage = (ImageView)v.findViewById(R.id.ivRemoveItemVehPicPlanDamage);
            lnOpacity = (LinearLayout)v.findViewById(R.id.lnOpacity);
            lnCountItem = (LinearLayout)v.findViewById(R.id.lnCountItem);
            tvCountItem = (TextView)v.findViewById(R.id.tvCountItem);
            // Only the remove icon gets a click listener, so onClick always comes from it.
            ivRemoveItemVehPicPlanDamage.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition() is -1 while the row is being removed; such taps are ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            // The callback gets the position at tap time, which can differ from the one the row
            // was bound with after earlier removals.
            listener.erasePicPlanDamageClicker(getAdapterPosition());
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            return true;
        }
    }

    public interface VehPicPlanDamageAdapterCallback{
        void erasePicPlanDamageClicker(int position);
    }
}
