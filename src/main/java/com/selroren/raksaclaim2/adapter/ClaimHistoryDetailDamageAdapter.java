/*
 * Shows damage entries of a claim history, each with its remark in a note field and an optional
 * photo. Photos are loaded with Picasso only for entries of image type 4; other rows have any
 * pending load cancelled and their image cleared. Tapping the photo passes the row position back
 * through ClaimHistoryDetailDamageCallback so the owner can open a preview.
 */
package com.selroren.raksaclaim2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.storage.ClaimHistoryDetailStorage;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ClaimHistoryDetailDamageAdapter extends RecyclerView.Adapter<ClaimHistoryDetailDamageAdapter.VehDamageViewHolder> {
    private List<ClaimHistoryDetailStorage> damageList;
    /**
     * Used for every Picasso request made while binding rows.
     */
    private Context context;
    private ClaimHistoryDetailDamageCallback listener;


    public ClaimHistoryDetailDamageAdapter(List<ClaimHistoryDetailStorage> damageList, Context context, ClaimHistoryDetailDamageCallback listener) {
        this.damageList = damageList;
        this.context = context;
        this.listener = listener;
    }

    public interface ClaimHistoryDetailDamageCallback{
        /**
         * Receives the adapter position, so the owner looks the entry up in the same list it
         * passed to this adapter.
         */
        void previewImage(int position);
    }

    @NonNull
    @Override
    public VehDamageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_veh_damage,parent,false);
        return new VehDamageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VehDamageViewHolder holder, int position) {
        ClaimHistoryDetailStorage temp = damageList.get(position);
        holder.etNote.setText(temp.getRemarks());

        // only image type 4 is loaded into the preview
        if (temp.getImageType() == 4){
            Picasso.with(context).load(temp.getImageLink()).placeholder(R.drawable.icon_photo).error(R.drawable.image_no_show).into(holder.ivPic);
        } else {
            // A recycled holder may still have a load running from an earlier type 4 entry;
            // cancelling it and clearing the image keeps that photo from appearing on this row.
            Picasso.with(context).cancelRequest(holder.ivPic);
            holder.ivPic.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        return damageList.size();
    }



    public class VehDamageViewHolder extends RecyclerView.ViewHolder implements View.OnTouchListener, View.OnClickListener {
        public EditText etNote;
        public ImageButton ibtnErase;
        public ImageView ivPic;

        public VehDamageViewHolder(View itemView) {
            super(itemView);
            etNote = itemView.findViewById(R.id.etItemVehDamageNote);
            ibtnErase = itemView.findViewById(R.id.ibtnItemVehDamageErase);
            ivPic = itemView.findViewById(R.id.ivItemVehDamagePic);

            // The erase button in the row layout is hidden for every entry this adapter shows.
            ibtnErase.setVisibility(View.GONE);

            etNote.setOnTouchListener(this);
            ivPic.setOnClickListener(this);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Asking the parent not to intercept lets the note field keep the touch and scroll its
            // own text; returning false lets the field still handle the event. Touches on any
            // other view are consumed.
            if (v.getId() == etNote.getId()){
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }else {
                return true;
            }
        }

        @Override
        public void onClick(View v) {
            // Ignores taps while the row has no adapter position, which would otherwise pass -1 to
            // the callback.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            listener.previewImage(getAdapterPosition());
        }
    }
}
