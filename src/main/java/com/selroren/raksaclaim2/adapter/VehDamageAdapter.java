/*
 * Shows damage photos from a caller-owned list, each with an editable note and an erase button.
 * The photo is loaded from its file path by Picasso, note edits are written back into the
 * SubmitClaimDamageStorage at the row's current position, and a tap on erase passes that position
 * to the callback. addNewitem and removeItem only notify the view, so the list must already hold
 * the change when they are called.
 */
package com.selroren.raksaclaim2.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.storage.SubmitClaimDamageStorage;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class VehDamageAdapter extends RecyclerView.Adapter<VehDamageAdapter.VehDamageViewHolder>{

    private List<SubmitClaimDamageStorage> damageList;
    private VehDamageAdapterCallback listener;
    private Context context;

    public VehDamageAdapter(List<SubmitClaimDamageStorage> damageList, VehDamageAdapterCallback listener, Context mContext) {
        this.damageList = damageList;
        this.listener = listener;
        context = mContext;
    }

    public void addNewitem() {
        // With 3 entries after the append it reports an insertion at index 2, then a change from
        // index 2 with an item count of 3.
        notifyItemInserted(damageList.size() - 1);
        notifyItemRangeChanged(damageList.size() - 1, damageList.size());
    }

    public void removeItem(int position) {
        // The range change from the removed index rebinds the rows that moved up; with 4 entries
        // before removing index 1, the list now has 3 and the change runs from index 1 with a
        // count of 3.
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, damageList.size());
    }

    @Override
    public VehDamageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_veh_damage, parent, false);
        return new VehDamageViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final VehDamageViewHolder holder, int position) {
        SubmitClaimDamageStorage vehDamagePic = damageList.get(position);

        // Picasso reads the image file in the background and shows icon_photo until it is ready;
        // fit() scales the image to the ImageView's measured size.
        Picasso.with(context)
                .load(new File(vehDamagePic.getFilePath()))
                .placeholder(R.drawable.icon_photo)
                .fit()
                .into(holder.ivPic);

        // The note is copied into the field on bind; the holder's watcher writes edits back to the
        // storage object, and this setText only writes the same note to the same item.
        holder.etNote.setText(vehDamagePic.getNote());
    }

    @Override
    public int getItemCount() {
        return damageList.size();
    }

    public class VehDamageViewHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnTouchListener {
        public EditText etNote;
        public ImageButton ibtnErase;
        public ImageView ivPic;
        public VehDamageViewHolder(View v) {
            super(v);
            etNote = (EditText)v.findViewById(R.id.etItemVehDamageNote);
            ibtnErase = (ImageButton)v.findViewById(R.id.ibtnItemVehDamageErase);
            ivPic = (ImageView)v.findViewById(R.id.ivItemVehDamagePic);
            ibtnErase.setOnClickListener(this);
            etNote.setOnTouchListener(this);
            // The watcher is added once per holder here, not in onBindViewHolder, so rebinding
            // never stacks watchers on the same field.
            etNote.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The row may be recycled for another item, so the note goes to the item the
                    // row shows now; -1 while the row is being removed.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // The stored note is trimmed, so leading and trailing spaces typed in the
                    // field are not kept in the storage object.
                    damageList.get(getAdapterPosition()).setNote(s.toString().trim());
                }
            });
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition() is -1 while the row is being removed; such taps are ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            listener.eraseClicker(getAdapterPosition());
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // This listener is registered only on etNote, so this branch is the one taken;
            // returning false lets the field still handle the touch itself.
            if(view.getId() == etNote.getId()){
                // let the note field scroll instead of the parent list
                view.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
            return true;
        }
    }

    public interface VehDamageAdapterCallback{
        /**
         * Receives the adapter position of the tapped row at the time of the tap.
         */
        void eraseClicker(int position);
    }
}
