/*
 * Lists notifications as cards, choosing for each entry between a claim card and a policy card and
 * setting the labels in English or Indonesian. On bind, the adapter reads the entry at that
 * position from the caller's list, fills the chosen card, decides whether the date header shows
 * and sets a row click that forwards the entry's identifiers to notificationAdapterInterface.
 * Binding the last row calls lastItem so the host can load more entries.
 */
package com.selroren.raksaclaim2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.misc.Util;
import com.selroren.raksaclaim2.storage.NotificationStorage;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.HolderData> implements View.OnClickListener {

    List<NotificationStorage> listData;
    LayoutInflater inflater;
    notificationAdapterInterface listener;


    /**
     * Claim cards open a claim detail with the data and claim numbers, policy cards open an info
     * view with the data number and full description, and lastItem signals that the end of the
     * list was reached.
     */
    public interface notificationAdapterInterface{
        void toActivityDetailClaim(String no_data, String no_claim);
        void toActivityInfo(String no_data, String desc);
        void lastItem();
    }
    public NotificationAdapter(Context c, List<NotificationStorage> listData,notificationAdapterInterface listener) {
        inflater = LayoutInflater.from(c);
        this.listData = listData;
        this.listener = listener;
    }

    @Override
    public HolderData onCreateViewHolder(ViewGroup parent, int viewType) { // call once on creation

        View view = inflater.inflate(R.layout.item_notification,parent,false);
        return new HolderData(view);
    }




    @Override
    public void onBindViewHolder(HolderData holder, final int position) { // call every scrolling

        //last item load more
        if(position == getItemCount()-1){
            listener.lastItem();
        }

        String infoType = listData.get(position).getINFO_TYPE();
        try{
            // Any language string other than "en", in any letter case, selects the Indonesian
            // labels.
            boolean EN = Util.getLanguage(holder.itemView.getContext()).equalsIgnoreCase("en");
            if(EN){
                holder.titleCard1.setText("Claim Info");
                holder.titleCard2.setText("Policy Info");
                holder.regTextPolis.setText("Policy No. : ");
                holder.claimText.setText("Claim No. : ");
            }else{
                holder.titleCard1.setText("Info Klaim");
                holder.titleCard2.setText("Info Polis");
                holder.regTextPolis.setText("No. Polis : ");
                holder.claimText.setText("Klaim No. : ");
            }



            String datetime = listData.get(position).getMOD_DATE();
            // An empty date or data number is shown as "-".
            if (datetime.equalsIgnoreCase("")){
                datetime = "-";
            }

            String no_data = listData.get(position).getNO_DATA();
            if (no_data.equalsIgnoreCase("")){
                no_data = "-";
            }

            // The date header acts as a group heading: it shows on the first row and on any row
            // whose date differs from the row above, e.g. dates A, A, B show it on rows 0 and 2
            // only.
            if(position == 0){
                holder.dateNotification.setVisibility(View.VISIBLE);
            }else{
                if(datetime.equalsIgnoreCase(listData.get(position-1).getMOD_DATE())){
                    holder.dateNotification.setVisibility(View.GONE);
                }else{
                    holder.dateNotification.setVisibility(View.VISIBLE);
                }

            }


            // An INFO_TYPE longer than four characters selects the policy card; shorter codes such
            // as "1" or "99" select the claim card.
            if(infoType.length()>4){
                holder.cardOne.setVisibility(View.GONE);
                holder.cardTwo.setVisibility(View.VISIBLE);
                holder.dateNotification.setText(datetime);
                holder.regPolis.setText(no_data);
                String fullDesc = listData.get(position).getDESC();
                // The preview keeps at most the first 30 characters, replaces the text backslash-n
                // followed by a space with a single space, and always appends "...", e.g. a
                // 12-character description is shown whole plus the dots.
                String desc = fullDesc.substring(0,Math.min(30, fullDesc.length()));
                String descReplace = desc.replace("\\n ", " ");

                holder.infoPolis.setText(descReplace+"...");


                // The lambda captures the bound position and looks the entry up when clicked,
                // passing the full, untruncated description.
                holder.itemView.setOnClickListener(v->{
                    listener.toActivityInfo(listData.get(position).getNO_DATA(), listData.get(position).getDESC());

                });
            }else{
                holder.cardOne.setVisibility(View.VISIBLE);
                holder.cardTwo.setVisibility(View.GONE);
                holder.dateNotification.setText(datetime);
                // Unlike the policy card, this uses the raw data number, so an empty value shows
                // as empty rather than "-".
                holder.regClaim.setText(listData.get(position).getNO_DATA());
                if(listData.get(position).getNO_CLAIM().equalsIgnoreCase("")){
                    holder.claim.setText("-");
                }else{
                    holder.claim.setText(listData.get(position).getNO_CLAIM());
                }

                // Only codes 1, 3, 4 and 99 set the status line; any other code leaves infoClaim
                // with whatever text it already had.
                switch (infoType) {
                    case "1":
                        if (EN) {
                            holder.infoClaim.setText("Status claim info");
                        } else {
                            holder.infoClaim.setText("Info klaim status");
                        }
                        break;
                    case "3":
                        if (EN) {
                            holder.infoClaim.setText("Complete claim info");
                        } else {
                            holder.infoClaim.setText("Info klaim selesai");
                        }
                        break;
                    case "4":
                        if (EN) {
                            holder.infoClaim.setText("Additional info FUA");
                        } else {
                            holder.infoClaim.setText("Info tambahan FUA");
                        }
                        break;
                    case "99":
                        if (EN) {
                            holder.infoClaim.setText("Claim cancellation info");
                        } else {
                            holder.infoClaim.setText("Info pembatalan claim");
                        }
                        break;
                    default:
                        break;
                }

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String no_data = listData.get(position).getNO_DATA();
                        String no_claim = listData.get(position).getNO_CLAIM();

                        listener.toActivityDetailClaim(no_data,no_claim);


                    }
                });
            }

        }catch (Exception e){
            // Any exception during binding is printed and swallowed, and the row keeps the fields
            // set before the failure.
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // The count is the size of the caller's list, read directly each time.
        return listData.size();
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Looks up the views of item_notification once per holder, so binding does not search the
     * layout again.
     */
    public class HolderData extends RecyclerView.ViewHolder{
        TextView dateNotification, regClaim, claim, infoClaim, regPolis, infoPolis, titleCard1,titleCard2,claimText,regTextPolis;
        CardView cardOne, cardTwo;
        ImageView btnClaim,btnPolis;

        public HolderData(View itemView) {
            super(itemView);

            claimText = itemView.findViewById(R.id.claimText);
            regTextPolis = itemView.findViewById(R.id.regTextPolis);
            titleCard1 = itemView.findViewById(R.id.titleCard1);
            titleCard2 = itemView.findViewById(R.id.titleCard2);
            btnClaim = itemView.findViewById(R.id.btnClaim);
            cardTwo = itemView.findViewById(R.id.cardTwo);
            cardOne = itemView.findViewById(R.id.cardOne);
            dateNotification = itemView.findViewById(R.id.dateNotification);
            regClaim = itemView.findViewById(R.id.regClaim);
            claim = itemView.findViewById(R.id.claim);
            infoClaim = itemView.findViewById(R.id.infoClaim);
            regPolis = itemView.findViewById(R.id.regPolis);
            infoPolis = itemView.findViewById(R.id.infoPolis);
            btnPolis = itemView.findViewById(R.id.btnPolis);
        }
    }
}
