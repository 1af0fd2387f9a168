/*
 * Shows a list of liability entries in a RecyclerView as read-only cards and reports long presses
 * so the host can delete entries. The adapter reads the caller's list directly. onCreateViewHolder
 * always inflates item_liability_updated into an UpdatedViewHolder, and onBindViewHolder copies
 * the title, name, address, phone, insurer and remarks of the entry at that position into it.
 * Long-pressing a row sends its adapter position to LiabilityAdapterListener.removeItem. The
 * adapter's own removeItem and addItem only send change notifications, so they must be called
 * after the shared list has already been changed. The holder classes make their text fields
 * non-editable but keep the longer fields scrollable inside the list.
 */
package com.selroren.raksaclaim2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.storage.LiabilityStorage;

import java.util.List;

public class LiabilityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * Held by reference, not copied: entries added or removed by the caller through the same list
     * are what getItemCount and onBindViewHolder read, which is why the notify methods below work
     * only after the list has been edited.
     */
    private List<LiabilityStorage> dataSet;
    private LiabilityAdapterListener listener;
    /**
     * Scratch slot for the entry being bound; it is overwritten on every onBindViewHolder call and
     * holds nothing meaningful between binds.
     */
    private LiabilityStorage dataStorage;
    /**
     * Used to inflate rows and, inside the holders, to resolve the greyed text colour.
     */
    private Context context;

    public LiabilityAdapter(List<LiabilityStorage> list, LiabilityAdapterListener iListener, Context c){
        this.listener = iListener;
        this.dataSet = list;
        this.context = c;
    }

    /**
     * Receives the adapter position of a long-pressed row; the adapter itself does not edit the
     * list.
     */
    public interface LiabilityAdapterListener{
        void removeItem(int pos);
    }

    /**
     * Only notifies the RecyclerView, so call it after the entry at pos has been removed from the
     * shared list, otherwise the item count and the animation disagree. The range refresh rebinds
     * the rows now at pos and after, e.g. removing pos 1 leaves a list of 3 and refreshes from
     * index 1 on.
     */
    public void removeItem(int pos){
        notifyItemRemoved(pos);
        notifyItemRangeChanged(pos, dataSet.size());
    }

    /**
     * Assumes exactly one entry was just appended to the end of the shared list: with 4 entries
     * after the append, index 3 is reported as inserted and refreshed. An insert anywhere else
     * needs a different notification.
     */
    public void addItem(){
        notifyItemInserted(dataSet.size()-1);
        notifyItemRangeChanged(dataSet.size()-1, dataSet.size());
    }

    /**
     * Every position reports the base-class default type, so viewType is the same for all rows and
     * onCreateViewHolder does not branch on it.
     */
    @Override
    public int getItemViewType(int position) {

        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        View view;
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because the RecyclerView attaches the row itself; parent is still
        // passed so the layout params of the row's root are resolved.
        view = inflater.inflate(R.layout.item_liability_updated, parent, false);
        vh = new UpdatedViewHolder(view);

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Reads the entry by position on each bind, and each of the six views is overwritten here,
        // so a recycled holder shows none of its earlier text.
        dataStorage = dataSet.get(position);
        UpdatedViewHolder updatedVH = (UpdatedViewHolder)holder;
        updatedVH.itemLiabTitle.setText(dataStorage.getLiabilityName());
        updatedVH.etName.setText(dataStorage.getName());
        updatedVH.etHomeAddress.setText(dataStorage.getAddress());
        updatedVH.etPhone.setText(dataStorage.getPhone());
        updatedVH.itemLiabInsuranceName.setText(dataStorage.getInsuranceName());
        updatedVH.etRemarks.setText(dataStorage.getRemarks());
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty rather than failing.
        if(dataSet==null){
            return 0;
        }else{
            return dataSet.size();
        }
    }

    /**
     * Holder for a person card: name, phone and gender controls are disabled, address and
     * chronology fields are read-only but scrollable, and a long press on the row or the disabled
     * controls asks for removal.
     */
    private class PersonViewHolder extends RecyclerView.ViewHolder implements View.OnTouchListener, View.OnLongClickListener{
        private EditText etName, etHomeAddress, etPhone, etChronology;
        private RadioGroup rgGender;
        private RadioButton rbMale, rbFemale;

        private PersonViewHolder(View itemView) {
            super(itemView);
            this.etName = (EditText)itemView.findViewById(R.id.etItemLiabPerName);
            this.etHomeAddress = (EditText)itemView.findViewById(R.id.etItemLiabPerAddress);
            this.etPhone = (EditText)itemView.findViewById(R.id.etItemLiabPerTelephone);
            this.etChronology = (EditText)itemView.findViewById(R.id.etLiabPerChronology);
            rgGender = (RadioGroup) itemView.findViewById(R.id.rgItemLiabPerGender);
            rbMale = (RadioButton) itemView.findViewById(R.id.rbItemLiabPerMale);
            rbFemale = (RadioButton) itemView.findViewById(R.id.rbItemLiabPerFemale);

            etName.setEnabled(false);
            // Input type 0 shows no keyboard, and with focus turned off the field cannot be
            // edited, yet it still gets touch events so its text can scroll; the divider colour
            // marks it as read-only.
            etHomeAddress.setInputType(0);
            etHomeAddress.setFocusable(false);
            etHomeAddress.setOnTouchListener(this);
            etHomeAddress.setTextColor(context.getResources().getColor(R.color.genDivider));
            etPhone.setEnabled(false);
            etChronology.setInputType(0);
            etChronology.setFocusable(false);
            etChronology.setOnTouchListener(this);
            etChronology.setTextColor(context.getResources().getColor(R.color.genDivider));
            rgGender.setEnabled(false);
            rbFemale.setEnabled(false);
            rbMale.setEnabled(false);

            // The same long-press handler is registered on the controls and on the row view so a
            // press on either starts removal.
            etName.setOnLongClickListener(this);
            etPhone.setOnLongClickListener(this);
            rgGender.setOnLongClickListener(this);
            rbFemale.setOnLongClickListener(this);
            rbMale.setOnLongClickListener(this);
            itemView.setOnLongClickListener(this);

        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // For the scrollable fields the parent is told not to intercept this gesture, so a
            // vertical drag scrolls the field instead of the list; returning false lets the field
            // process the event itself. Touches on any other view are consumed.
            if(v.getId()==etChronology.getId() || v.getId()==etHomeAddress.getId()){
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }else {
                return true;
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is being
            // removed or before layout; such presses are ignored. Returning true consumes the
            // long press.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return true;
            // The position is read at the moment of the press, so it reflects earlier removals
            // that the RecyclerView has already applied.
            listener.removeItem(getAdapterPosition());
            return true;
        }
    }

    /**
     * Holder for a property card with only read-only, scrollable address and chronology fields;
     * the long press is set on the row view alone.
     */
    private class HouseViewHolder extends RecyclerView.ViewHolder implements View.OnTouchListener, View.OnLongClickListener{
        private EditText etHomeAddress, etChronology;

        private HouseViewHolder(View itemView) {
            super(itemView);
            this.etHomeAddress = (EditText) itemView.findViewById(R.id.etItemLiabHomeAddress);
            this.etChronology = (EditText) itemView.findViewById(R.id.etLiabHomeChronology);

            etHomeAddress.setInputType(0);
            etHomeAddress.setFocusable(false);
            etHomeAddress.setOnTouchListener(this);
            etHomeAddress.setTextColor(context.getResources().getColor(R.color.genDivider));
            etChronology.setInputType(0);
            etChronology.setFocusable(false);
            etChronology.setOnTouchListener(this);
            etChronology.setTextColor(context.getResources().getColor(R.color.genDivider));

            itemView.setOnLongClickListener(this);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Same rule as in the person holder: parent interception is blocked for the two
            // scrollable fields and the event is passed on to them.
            if(v.getId()==etChronology.getId() || v.getId()==etHomeAddress.getId()){
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }else {
                return true;
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return true;
            listener.removeItem(getAdapterPosition());
            return true;
        }
    }

    /**
     * Holder for a vehicle card: registration, make, model and colour fields are disabled and
     * long-pressable, while address and chronology are read-only and scrollable.
     */
    private class VehicleViewHolder extends RecyclerView.ViewHolder implements View.OnTouchListener, View.OnLongClickListener{
        private EditText etHomeAddress, etVehRegNumber, etVehType, etVehModel, etVehColor, etChronology;

        private VehicleViewHolder(View itemView) {
            super(itemView);
            this.etHomeAddress = (EditText) itemView.findViewById(R.id.etItemLiabVehAddress);
            this.etVehRegNumber = (EditText) itemView.findViewById(R.id.etItemLiabVehRegistrationNum);
            this.etVehType = (EditText) itemView.findViewById(R.id.etItemLiabVehMake);
            this.etVehModel = (EditText) itemView.findViewById(R.id.etItemLiabVehModel);
            this.etVehColor = (EditText) itemView.findViewById(R.id.etItemLiabColor);
            this.etChronology = (EditText) itemView.findViewById(R.id.etLiabVehChronology);

            etChronology.setInputType(0);
            etChronology.setFocusable(false);
            etChronology.setOnTouchListener(this);
            etChronology.setTextColor(context.getResources().getColor(R.color.genDivider));
            etHomeAddress.setInputType(0);
            etHomeAddress.setFocusable(false);
            etHomeAddress.setOnTouchListener(this);
            etHomeAddress.setTextColor(context.getResources().getColor(R.color.genDivider));
            etVehColor.setEnabled(false);
            etVehRegNumber.setEnabled(false);
            etVehType.setEnabled(false);
            etVehModel.setEnabled(false);

            etVehColor.setOnLongClickListener(this);
            etVehRegNumber.setOnLongClickListener(this);
            etVehType.setOnLongClickListener(this);
            etVehModel.setOnLongClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(v.getId()==etChronology.getId() || v.getId()==etHomeAddress.getId()){
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }else {
                return true;
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return true;
            listener.removeItem(getAdapterPosition());
            return true;
        }
    }

    /**
     * Holder for a card where the remark and chronology fields are read-only and scrollable and
     * the row view takes the long press.
     */
    private class OtherViewHolder extends RecyclerView.ViewHolder implements View.OnTouchListener, View.OnLongClickListener{
        private EditText etRemark, etChronology;

        private OtherViewHolder(View itemView) {
            super(itemView);
            this.etRemark = (EditText) itemView.findViewById(R.id.etItemLiabOtherRemark);
            this.etChronology = (EditText) itemView.findViewById(R.id.etLiabOtherChronology);

            etRemark.setInputType(0);
            etRemark.setFocusable(false);
            etRemark.setOnTouchListener(this);
            etRemark.setTextColor(context.getResources().getColor(R.color.genDivider));
            etChronology.setInputType(0);
            etChronology.setFocusable(false);
            etChronology.setOnTouchListener(this);
            etChronology.setTextColor(context.getResources().getColor(R.color.genDivider));

            itemView.setOnLongClickListener(this);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(v.getId()==etChronology.getId() || v.getId()==etRemark.getId()){
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }else {
                return true;
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return true;
            listener.removeItem(getAdapterPosition());
            return true;
        }
    }

    /**
     * Holder for the rows built by onCreateViewHolder: a title plus name and phone (disabled) and
     * address, remarks and insurer name (read-only, scrollable), all looked up in
     * item_liability_updated.
     */
    private class UpdatedViewHolder extends RecyclerView.ViewHolder implements View.OnTouchListener, View.OnLongClickListener{
        private EditText etName, etHomeAddress, etPhone, etRemarks, itemLiabInsuranceName;
        private TextView itemLiabTitle;

        private UpdatedViewHolder(View view){
            super(view);
            this.etName = (EditText)view.findViewById(R.id.etItemLiabPerName);
            this.etHomeAddress = (EditText)view.findViewById(R.id.etItemLiabPerAddress);
            this.etPhone = (EditText)view.findViewById(R.id.etItemLiabPerTelephone);
            this.etRemarks = (EditText)view.findViewById(R.id.etLiabUpdatedRemarks);
            this.itemLiabInsuranceName = (EditText)view.findViewById(R.id.itemLiabInsuranceName);
            this.itemLiabTitle = (TextView)view.findViewById(R.id.itemLiabTitle);

            // Name and phone are disabled outright, while the three longer fields below keep touch
            // handling so they can scroll.
            etName.setEnabled(false);
            etHomeAddress.setInputType(0);
            etHomeAddress.setFocusable(false);
            etHomeAddress.setOnTouchListener(this);
            etHomeAddress.setTextColor(context.getResources().getColor(R.color.genDivider));
            etPhone.setEnabled(false);
            etRemarks.setInputType(0);
            etRemarks.setFocusable(false);
            etRemarks.setOnTouchListener(this);
            etRemarks.setTextColor(context.getResources().getColor(R.color.genDivider));
            itemLiabInsuranceName.setInputType(0);
            itemLiabInsuranceName.setFocusable(false);
            itemLiabInsuranceName.setOnTouchListener(this);
            itemLiabInsuranceName.setTextColor(context.getResources().getColor(R.color.genDivider));

            // Long press is wired to name, phone and the row view.
            etName.setOnLongClickListener(this);
            etPhone.setOnLongClickListener(this);
            view.setOnLongClickListener(this);
        }

        // Lets the read-only multi-line fields scroll on their own instead of the list
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // itemLiabInsuranceName also registers this listener and is matched here, so its
            // touches are left to the field for scrolling.
            if(v.getId()==etRemarks.getId() || v.getId()==etHomeAddress.getId()
                    || v.getId()==itemLiabInsuranceName.getId()){
                // Stops the RecyclerView from taking over the drag while the finger is on one of
                // these fields.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }else {
                return true;
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // As in the other holders, a press while the position is -1 is ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return true;
            listener.removeItem(getAdapterPosition());
            return true;
        }
    }

}
