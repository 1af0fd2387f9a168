/*
 * Shows claim witnesses in a RecyclerView as rows of name, address and phone fields that cannot
 * take focus and use dimmed text. The address and phone fields keep their own scrolling by
 * stopping the list from intercepting their touches. A long press on a row or its name field
 * reports the row's position to WitnessAdapterCallback. The adapter never edits the list:
 * addNewitem and removeItem only notify RecyclerView, so the caller changes the shared list first
 * and then calls them.
 */
package com.selroren.raksaclaim2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.storage.SubmitClaimWitnessStorage;

import java.util.List;

public class WitnessAdapter extends RecyclerView.Adapter<WitnessAdapter.WitnessViewHolder> {
    private List<SubmitClaimWitnessStorage> submitClaimWitnessStorageList;
    private WitnessAdapterCallback listener;
    private Context context;

    public WitnessAdapter(List<SubmitClaimWitnessStorage> submitClaimWitnessStorageList, WitnessAdapterCallback listener, Context context) {
        this.submitClaimWitnessStorageList = submitClaimWitnessStorageList;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public WitnessViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_witness_list, parent, false);

        return new WitnessViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final WitnessViewHolder holder, int position) {
        SubmitClaimWitnessStorage submitClaimWitnessStorage = submitClaimWitnessStorageList.get(position);

        holder.etNameClaimForm.setText(submitClaimWitnessStorage.getName());
        holder.etAddressClaimForm.setText(submitClaimWitnessStorage.getAddress());
        holder.etPhoneClaimForm.setText(submitClaimWitnessStorage.getPhone());
    }

    /**
     * Expects the new witness to be appended already. With 3 items after the append, this notifies
     * an insert at 2, then a change of 3 items counted from 2.
     */
    public void addNewitem(){
        notifyItemInserted(submitClaimWitnessStorageList.size()-1);
        notifyItemRangeChanged(submitClaimWitnessStorageList.size()-1, submitClaimWitnessStorageList.size());
    }

    /**
     * Expects the item to be removed from the list already. Removing index 1 from 3 items leaves a
     * size of 2, giving a removal at 1 and then a change of 2 items counted from 1, so the rows
     * that shifted rebind.
     */
    public void removeItem(int position){
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, submitClaimWitnessStorageList.size());
    }

    @Override
    public int getItemCount() {
        return submitClaimWitnessStorageList.size();
    }


    public class WitnessViewHolder extends RecyclerView.ViewHolder implements View.OnTouchListener, View.OnLongClickListener  {
        public EditText etNameClaimForm, etAddressClaimForm, etPhoneClaimForm;


        public WitnessViewHolder(View itemView) {
            super(itemView);

            etNameClaimForm = itemView.findViewById(R.id.etNameClaimForm);
            etAddressClaimForm = itemView.findViewById(R.id.etAddressClaimForm);
            etPhoneClaimForm = itemView.findViewById(R.id.etPhoneClaimForm);

            // disable and dull name
            etNameClaimForm.setFocusable(false);
            // Colors are read through the Context passed to the adapter, so that context must be
            // valid when holders are created.
            etNameClaimForm.setTextColor(context.getResources().getColor(R.color.genDivider));
            // allow scrolling inside the address and phone fields
            etAddressClaimForm.setFocusable(false);
            etAddressClaimForm.setOnTouchListener(this);
            etAddressClaimForm.setTextColor(context.getResources().getColor(R.color.genDivider));
            etPhoneClaimForm.setFocusable(false);
            etPhoneClaimForm.setOnTouchListener(this);
            etPhoneClaimForm.setTextColor(context.getResources().getColor(R.color.genDivider));

            // delete item on long click
            etNameClaimForm.setOnLongClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // For the address and phone fields, the parent is told not to intercept this gesture,
            // so the RecyclerView does not take the drag. Returning false then lets the EditText
            // handle the touch itself and scroll its text.
            if(view.getId() == etAddressClaimForm.getId() || view.getId() ==etPhoneClaimForm.getId()){
                view.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
            return true;
        }

        @Override
        public boolean onLongClick(View view) {
            // The position can be NO_POSITION (-1) while updates are pending; such presses are
            // ignored. Returning true consumes the long press, so no click follows.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return true;
            // Removal is left to the callback; the adapter changes nothing here.
            listener.removeItemWitnessClick(getAdapterPosition());
            return true;
        }
    }

    // --------------------------------EVENT LISTENER

    public interface WitnessAdapterCallback {
        void removeItemWitnessClick(int position);
    }

}
