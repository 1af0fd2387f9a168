/*
 * Lists policy cards on the home screen, each showing a policy number and expiry date from a
 * PolicyStorage entry. Tapping a card starts MyProfilePolicyDetailActivity with the policy id,
 * class key and category description as extras under "policy_id", "classkey" and "classname", so
 * the receiving activity must read those exact keys.
 */
package com.selroren.raksaclaim2.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.activity.MyProfilePolicyDetailActivity;
import com.selroren.raksaclaim2.storage.PolicyStorage;

import java.util.List;

public class CardHomeAdapter extends RecyclerView.Adapter<CardHomeAdapter.HolderData> {

    /**
     * Created once from the constructor's context and reused to inflate every card.
     */
    LayoutInflater inflater;
    List<PolicyStorage> listData;


    public CardHomeAdapter(Context context, List<PolicyStorage> listData){
        this.listData = listData;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public HolderData onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View viewCard = inflater.inflate(R.layout.item_card_home, viewGroup, false);
        return new HolderData(viewCard);
    }

    @Override
    public void onBindViewHolder(final HolderData holder, final int position) {
        String noPolicy = listData.get(position).getPolicyNumber();
        String dateExpired = listData.get(position).getPloticyExpiryDate();
        // Declared final so the click listener below can still read it after binding has returned.
        final Long policyId = listData.get(position).getPolicyId();
        holder.noPolicy.setText(noPolicy);
        holder.dateExpired.setText(dateExpired);

        // A fresh listener is set on every bind, replacing the one left by whatever entry last
        // used this recycled holder.
        holder.btnUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(v.getContext(), MyProfilePolicyDetailActivity.class);
                i.putExtra("policy_id", policyId);
                // The class key and category description are read from the list when the card is
                // tapped, using the position captured at bind time.
                i.putExtra("classkey", listData.get(position).getPolicyClassGtKey());
                i.putExtra("classname", listData.get(position).getPolicyCategoryDesc());

                v.getContext().startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is shown as an empty list instead of throwing.
        return listData == null ? 0 : listData.size();
    }

    public class HolderData extends RecyclerView.ViewHolder{
        TextView noPolicy;
        TextView dateExpired;
        RelativeLayout btnUpgrade;


        public HolderData(View itemView) {
            super(itemView);
            noPolicy = itemView.findViewById(R.id.noPolicy);
            // The whole card layout is the tap target, not a separate button.
            btnUpgrade = itemView.findViewById(R.id.card);
            dateExpired = itemView.findViewById(R.id.dateExpired);

        }
    }
}
