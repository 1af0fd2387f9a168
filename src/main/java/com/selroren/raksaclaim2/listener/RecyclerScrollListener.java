/*
 * Turns scroll events of one list into top, middle and bottom callbacks, plus an onScrolled call
 * on every event. Each event reads the layout manager of the list given at construction, not the
 * one passed in. Top and bottom calls set a loading flag that blocks both until the owner clears
 * it with setLoadingFlagToFalse.
 */
package com.selroren.raksaclaim2.listener;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerScrollListener extends RecyclerView.OnScrollListener {
    private boolean isLoading = false;
    /**
     * A value of -1 turns off the top and bottom callbacks.
     */
    private int lastpage;
    private RecyclerScrollListenerInterface scrollInterface;
    private RecyclerView listview;


    public RecyclerScrollListener(RecyclerView listview, int lastpage, RecyclerScrollListenerInterface scrollInterface) {
        this.lastpage = lastpage;
        this.listview = listview;
        this.scrollInterface = scrollInterface;
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int visibleItemCount = listview.getLayoutManager().getChildCount();
        int totalItemCount = listview.getLayoutManager().getItemCount();
        // The cast needs a LinearLayoutManager or a subclass; a position of -1 means no item is
        // visible.
        int firstVisibleItemPosition = ((LinearLayoutManager) listview.getLayoutManager()).findFirstVisibleItemPosition();

        scrollInterface.onScrolled();

        // The <= 0 test also matches -1, so an empty list counts as being at the top.
        if (!isLoading && (lastpage != -1 && firstVisibleItemPosition <= 0)) {
            isLoading = true;
            scrollInterface.onScrollTop();
        }

        // Not gated by the loading flag, so it fires on each event in range; e.g. first 5, visible
        // 10, total 50 gives 15 < 50.
        if ((visibleItemCount + firstVisibleItemPosition) < totalItemCount && firstVisibleItemPosition > 0) {
            Log.d("recyclerview", "visibleItemCount=" + visibleItemCount + ", firstVisibleItemPosition=" + firstVisibleItemPosition + ", totalItemCount=" + totalItemCount +
                    "----- " + (((visibleItemCount + firstVisibleItemPosition) < totalItemCount && firstVisibleItemPosition >= 0)));
            scrollInterface.onScrollMiddle();
        }

        // E.g. first 40, visible 10, total 50 gives 50 >= 50, so the bottom is reached.
        if (!isLoading && (lastpage != -1 && (visibleItemCount + firstVisibleItemPosition) >= totalItemCount && firstVisibleItemPosition >= 0)) {
            isLoading = true;
            scrollInterface.onScrollBottom();
        }
    }

    public void setLoadingFlagToFalse() {
        this.isLoading = false;
    }

    public void setLoadingFlagToTrue() {
        this.isLoading = true;
    }

    public interface RecyclerScrollListenerInterface {
        public void onScrollTop();

        public void onScrollMiddle();

        public void onScrollBottom();

        public void onScrolled();
    }
}
