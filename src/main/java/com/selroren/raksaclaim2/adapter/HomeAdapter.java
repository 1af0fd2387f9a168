/*
 * Lays out the home screen buttons from HomeStorage entries, each supplying an icon resource, a
 * title, a destination Intent and a code. Pressing a button hands that entry's Intent and code to
 * HomeListener, which leaves starting the destination to the owner of the list.
 */
package com.selroren.raksaclaim2.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.storage.HomeStorage;

import java.util.List;

public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.HomeViewHolder> {

    private HomeListener listener;
    private List<HomeStorage> homeStorageList;


    public HomeAdapter(HomeListener listener, List<HomeStorage> homeStorageList) {
        this.listener = listener;
        this.homeStorageList = homeStorageList;
    }

    public interface HomeListener{
        /**
         * Receives the entry's Intent and code unchanged.
         */
        void buttonPressed(Intent intent, int code);
    }

    @NonNull
    @Override
    public HomeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_button,parent,false);
        return new HomeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HomeViewHolder holder, int position) {
        HomeStorage homeStorage = homeStorageList.get(position);
        // Icon and title come straight from the entry at this position.
        holder.ibtnMainbtn.setImageResource(homeStorage.getResourceId());
        holder.tvTitle.setText(homeStorage.getTitle());

    }

    @Override
    public int getItemCount() {
        return homeStorageList.size();
    }



    public class HomeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tvTitle;
        public ImageButton ibtnMainbtn;

        public HomeViewHolder(View itemView) {
            super(itemView);

            tvTitle = itemView.findViewById(R.id.tvItemHomeButtonTitle);
            ibtnMainbtn = itemView.findViewById(R.id.ibtnItemHomeButton);

            // Only the icon button is clickable; taps on the title do nothing.
            ibtnMainbtn.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Ignores clicks while the row has no adapter position, which would otherwise index
            // the list with -1.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            listener.buttonPressed(homeStorageList.get(getAdapterPosition()).getIntentDest(),
                    homeStorageList.get(getAdapterPosition()).getIntentDestCode());
        }
    }
}
