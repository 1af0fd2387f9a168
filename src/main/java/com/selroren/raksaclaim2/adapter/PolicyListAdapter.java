/*
 * Shows a list of policies in which category header rows and policy cards are interleaved. The
 * adapter works on the caller's list directly, so removeItem and clearItem change that list too.
 * Binding picks a header or card look for each item from getIsHeader, gives click handling only to
 * policy rows, and colours expired policies red. A tap reports the policy id and current position
 * to policyAdapterInterface as a detail request, and a long press reports them as an erase
 * request. After a row is taken out, removeItem also drops a header that has no policies left
 * under it.
 */
package com.selroren.raksaclaim2.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.storage.PolicyStorage;

import java.util.List;

public class PolicyListAdapter extends RecyclerView.Adapter<PolicyListAdapter.PolicyListViewHolder> implements View.OnClickListener {

    /**
     * Holds the list reference passed to the constructor, so headers and policies appear in
     * display order and every removal here changes the caller's list as well.
     */
    private List<PolicyStorage> policyList;
    private policyAdapterInterface listener;
    private Context context;
    private String previousCategoryDesc = "";

    /**
     * Removes the row, then removes the header just before it if that header is now followed by
     * another header or by the end of the list. Example: [H1, P1, H2, P2] with removeItem(1)
     * becomes [H1, H2, P2]; row 0 is a header and row 1 is now header H2, so H1 goes too, leaving
     * [H2, P2]. A position outside the list makes List.remove throw.
     */
    public void removeItem(int position) {
        policyList.remove(position);
        notifyItemRemoved(position);
        // Rows from position onward moved up by one, so they are rebound to pick up their new
        // positions.
        notifyItemRangeChanged(position, policyList.size());

        // get position of the previous item
        int previousPosition = position-1;

        // check if the previous item and current item(after removal) is a header
        // if it satisfy this condition and or if there are no more data list
        // then remove the header
        if (previousPosition>=0 && policyList.size()>previousPosition){
            // Only an orphaned header is dropped: the previous row is a header and either the next
            // row is a header or the removed row was last. Example: [H1, P1] with removeItem(1)
            // leaves [H1]; size 1 equals position 1, so H1 is removed and the list ends empty.
            if (policyList.get(previousPosition).getIsHeader()
                    && ((position<policyList.size() && policyList.get(position).getIsHeader()) || policyList.size()==position)
            ){
                policyList.remove(previousPosition);
                notifyItemRemoved(previousPosition);
                notifyItemRangeChanged(position, policyList.size());

                // A full refresh after the targeted notifications rebinds every visible row
                // against the shortened list.
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns a new empty PolicyStorage instead of throwing when the list is null or position is
     * at or past the end; a negative position still reaches List.get and throws.
     */
    public PolicyStorage getCurrentItem(int position){
        if (policyList!=null && policyList.size()>position)
            return policyList.get(position);
        else return new PolicyStorage();
    }

    /**
     * Empties the shared list in place, which also empties the caller's list; does nothing when
     * the list is null.
     */
    public void clearItem(){
        if (policyList!=null){
            policyList.clear();
            notifyDataSetChanged();
        }
    }

    public PolicyListAdapter(List<PolicyStorage> policyList, PolicyListAdapter.policyAdapterInterface listener, Context context) {
        this.policyList = policyList;
        this.listener = listener;
        this.context = context;
    }

    /**
     * Both callbacks receive the item's policy id and the adapter position at the moment of the
     * tap.
     */
    public interface policyAdapterInterface{
        void polEraseClicked(Long policyId, int position);
        void polDetailClicked(Long policyId, int position);
    }

    @Override
    public PolicyListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_policy_list, parent, false
        );
        return new PolicyListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PolicyListViewHolder holder, final int position) {

        final PolicyStorage dataList = policyList.get(position);
        holder.tvPolicyNumber.setText(dataList.getPolicyNumber());

        // Joins the effective and expiry dates with the localized R.string.to text; the replace
        // below turns every hyphen in the result into a space.
        String activeDate = dataList.getPoilicyEffectiveDate() + " " + context.getString(R.string.to) + " " + dataList.getPloticyExpiryDate();
        activeDate.trim();
        // set the text
        holder.tvPolicyActiveDate.setText(activeDate.replace("-", " "));

        // Clearing the listeners on header rows matters because a recycled holder may still carry
        // the listeners set while it showed a policy.
        if (dataList.getIsHeader()){
            // headers get no click nor long click listener
            holder.setIsHeader(true, dataList.getPolicyCategoryDesc());
            holder.setClickListener(null);
            holder.setLongClickListener(null);
        }else {
            holder.setIsHeader(false, "");
            holder.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the holder's position at tap time rather than the bound one, and
                    // rejects NO_POSITION (-1) or anything past the end, since rows can shift or
                    // vanish after binding.
                    if (policyList!=null && holder.getAdapterPosition()>=0 && policyList.size()>holder.getAdapterPosition()){
                        listener.polDetailClicked(policyList.get(holder.getAdapterPosition()).getPolicyId(), holder.getAdapterPosition());
                    }
                }
            });

            holder.setLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (policyList!=null && holder.getAdapterPosition()>=0 && policyList.size()>holder.getAdapterPosition()){
                        listener.polEraseClicked(policyList.get(holder.getAdapterPosition()).getPolicyId(), holder.getAdapterPosition());
                    }
                    // Returning true consumes the long press so the click listener does not also
                    // fire.
                    return true;
                }
            });
        }

        // Expired rows get red text and keep whatever card background they had. Other rows reset
        // the background to white and restore the colours captured in the holder, undoing red left
        // on a recycled row.
        if (dataList.getIsExpired()){
            holder.tvPolicyNumber.setTextColor(context.getResources().getColor(R.color.redColor));
            holder.tvPolicyActiveDateText.setTextColor(context.getResources().getColor(R.color.redColor));
            holder.tvPolicyActiveDate.setTextColor(context.getResources().getColor(R.color.redColor));
        }else {
            holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.whiteColor));
            holder.tvPolicyNumber.setTextColor(holder.numberColors);
            holder.tvPolicyActiveDateText.setTextColor(holder.activeDateTextColors);
            holder.tvPolicyActiveDate.setTextColor(holder.activeDateColors);
        }
    }

    @Override
    public int getItemCount() {
        return policyList.size();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Saves each text view's original ColorStateList when the holder is built, so binding can
     * restore it after a row was shown red.
     */
    static class PolicyListViewHolder extends RecyclerView.ViewHolder {

        TextView tvPolicyNumber, tvPolicyActiveDate, tvPolicyActiveDateText, tvItemPolicyTitleTitle;
        CardView cardView;
        ColorStateList numberColors, activeDateColors, activeDateTextColors;

        PolicyListViewHolder(View itemView) {
            super(itemView);

            tvPolicyNumber = (TextView) itemView.findViewById(R.id.tvItemPolicyPolicyNum);
            tvPolicyActiveDate = (TextView) itemView.findViewById(R.id.tvItemPolicyActiveDate);
            tvPolicyActiveDateText = (TextView) itemView.findViewById(R.id.policyActiveDateText);
            cardView = (CardView) itemView.findViewById(R.id.cvItemPolicyList);
            tvItemPolicyTitleTitle = (TextView) itemView.findViewById(R.id.tvItemPolicyTitleTitle);
            numberColors = tvPolicyNumber.getTextColors();
            activeDateColors = tvPolicyActiveDate.getTextColors();
            activeDateTextColors = tvPolicyActiveDateText.getTextColors();
        }

        void setIsHeader(boolean isHeader, String text){
            if (isHeader){
                cardView.setVisibility(View.GONE);
                tvItemPolicyTitleTitle.setVisibility(View.VISIBLE);
                tvItemPolicyTitleTitle.setText(text);
            }else {
                cardView.setVisibility(View.VISIBLE);
                tvItemPolicyTitleTitle.setVisibility(View.GONE);
            }
        }

        /**
         * Puts the same long-click listener on the three text views, the card and the row, so a
         * press anywhere counts; null removes it from all five.
         */
        void setLongClickListener(View.OnLongClickListener listener){
            tvPolicyNumber.setOnLongClickListener(listener);
            tvPolicyActiveDate.setOnLongClickListener(listener);
            tvPolicyActiveDateText.setOnLongClickListener(listener);
            cardView.setOnLongClickListener(listener);
            itemView.setOnLongClickListener(listener);
        }

        /**
         * Puts the same click listener on all five views, so a tap on a child view is not
         * swallowed before it reaches the row; null removes it from each.
         */
        void setClickListener(View.OnClickListener listener){
            tvPolicyNumber.setOnClickListener(listener);
            tvPolicyActiveDate.setOnClickListener(listener);
            tvPolicyActiveDateText.setOnClickListener(listener);
            cardView.setOnClickListener(listener);
            itemView.setOnClickListener(listener);
        }
    }

}
