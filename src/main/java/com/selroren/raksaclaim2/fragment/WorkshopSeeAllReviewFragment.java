/*
 * Shows the paged reviews of one workshop, identified by the workshop_code argument, in a
 * RecyclerView with pull-to-refresh. onCreateView sets up the list and adapter and requests page 1
 * at once. Further pages come from scrolling near the end or from the adapter's load-more action,
 * and both go through getComment. getComment allows only one request at a time through
 * commentRequest and shows a footer entry (view type 2) while loading or after a failure. It
 * appends the parsed comments when the response arrives, and refreshing clears the list and starts
 * again from page 1.
 */
package com.selroren.raksaclaim2.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.koushikdutta.async.future.Future;
import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.adapter.CommentAdapter;
import com.selroren.raksaclaim2.iontransport.IonMaster;
import com.selroren.raksaclaim2.iontransport.WorkshopTransport;
import com.selroren.raksaclaim2.misc.Util;
import com.selroren.raksaclaim2.storage.CommentStorage;

import java.util.ArrayList;
import java.util.List;

public class WorkshopSeeAllReviewFragment extends Fragment implements CommentAdapter.CommentInterface, SwipeRefreshLayout.OnRefreshListener {

    // Variable
    private int commentPage;
    /**
     * Workshop code sent with every comment request.
     */
    private String companyCode;
    private String showRatingUser;
    private String showCommentUser;
    private List<CommentStorage> commentStorageList;

    // Request
    private Future<JsonObject> commentRequest;

    // Layout
    private View rootView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private CommentAdapter adapter;
    private LinearLayoutManager linearLayoutManager;
    private RecyclerView rvReview;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_workshop_see_all_review, container, false);

        // Order matters: initData creates the list the adapter wraps, and getComment needs the
        // adapter and the refresh layout from initUi.
        initData();
        initUi();
        initCntrl();
        getComment();

        return rootView;
    }

    private void initData(){
        companyCode = getArguments().getString("workshop_code");
        commentStorageList = new ArrayList<>();

        commentPage = 1;
    }

    private void initUi(){
        rvReview = rootView.findViewById(R.id.rvWorkshopSeeAllComment);
        swipeRefreshLayout = rootView.findViewById(R.id.srlWorkshopSeeAllComment);

        linearLayoutManager = new LinearLayoutManager(getContext());

        rvReview.setLayoutManager(linearLayoutManager);
        rvReview.setItemAnimator(new DefaultItemAnimator());
        rvReview.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        // The adapter shares commentStorageList, so the list edits below and their notify calls
        // are what update the screen. It also receives the show_rating and show_comment arguments.
        adapter = new CommentAdapter(commentStorageList, getArguments().getString("show_rating"), getArguments().getString("show_comment"), this);

        rvReview.setAdapter(adapter);

        swipeRefreshLayout.setOnRefreshListener(this);
    }

    private void initCntrl(){
        rvReview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int position = linearLayoutManager.findLastCompletelyVisibleItemPosition();

                // Loads the next page when the last fully visible row is within two of the end,
                // the last entry is not a footer and no request is running. With 10 entries,
                // position 8 triggers it.
                if (commentStorageList.size() > 0) {
                    if (position >= (commentStorageList.size() - 2) && commentStorageList.get(commentStorageList.size() - 1).getViewType() != 2 && commentRequest == null)
                        getComment();
                }
            }
        });
    }

    private void getComment(){
        // Does nothing while a request is running or after commentPage has become -1.
        if (commentRequest == null && commentPage != -1) {
            // Network is checked first; without it, the else branch shows only a failed footer.
            if (Util.isNetworkAvailable(getContext())) {
                // Reuses an existing footer as the loading entry, or appends one, so the list
                // never holds two footers.
                if (commentStorageList.size() > 0 && commentStorageList.get(commentStorageList.size() - 1).getViewType() == 2) {
                    commentStorageList.set(commentStorageList.size() - 1, new CommentStorage(2, true));
                    adapter.notifyDataSetChanged();
                }
                else {
                    commentStorageList.add(new CommentStorage(2, true));
                    adapter.addNewitem();
                }

                commentRequest = WorkshopTransport.getWorkshopComment(getContext(), String.valueOf(commentPage), companyCode, new IonMaster.IonCallback() {
                    @Override
                    public void onReadyCallback(String errorMessage, Object result) {
                        // Drops the loading footer, which is always the last entry at this point.
                        commentStorageList.remove(commentStorageList.size() - 1);

                        if (errorMessage == null) {
                            JsonObject jsonObject = ((JsonObject) result).get("data").getAsJsonObject();
                            JsonArray jsonArray = jsonObject.getAsJsonArray("comment");

                            if (jsonArray.size() > 0) {
                                for (JsonElement object : jsonArray) {
                                    CommentStorage tempComment = new CommentStorage(1, false);
                                    tempComment.parseComment(object.getAsJsonObject());
                                    commentStorageList.add(tempComment);
                                }
                                adapter.addItemInBundle(jsonArray.size());
                            }
                            else {
                                // On an empty page, tells the adapter about the footer that was
                                // removed from the index equal to the current size.
                                adapter.removeItem(commentStorageList.size());
                                commentPage = -1;
                            }

                            // The next field is read in both branches, so a primitive next
                            // replaces the -1 set for an empty page. A missing or non-primitive
                            // next ends paging.
                            if (jsonObject.get("next") != null) {
                                if (jsonObject.get("next") instanceof JsonPrimitive)
                                    commentPage = jsonObject.get("next").getAsInt();
                                else
                                    commentPage = -1;
                            }
                            else
                                commentPage = -1;
                        }
                        else {
                            // A failed footer is added only when the request still exists and was
                            // not cancelled.
                            if (commentRequest != null && !commentRequest.isCancelled()) {
                                commentStorageList.add(new CommentStorage(2, false));
                                adapter.notifyDataSetChanged();
                            }
                        }
                        // Releases the request slot and stops the refresh spinner whatever the
                        // outcome.
                        commentRequest = null;
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
            else {
                swipeRefreshLayout.setRefreshing(false);
                // Offline: turns an existing footer into its failed state or appends one, so the
                // list ends with exactly one footer.
                if (commentStorageList.size() > 0 && commentStorageList.get(commentStorageList.size() - 1).getViewType() == 2)
                    commentStorageList.set(commentStorageList.size() - 1, new CommentStorage(2, false));
                else
                    commentStorageList.add(new CommentStorage(2, false));
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void loadMoreClicked() {
        // The adapter's load-more action continues from commentPage through the same guards as
        // scrolling.
        getComment();
    }

    @Override
    public void onRefresh() {
        // A refresh is ignored while a request is running; otherwise the list is emptied and
        // reloaded from page 1.
        swipeRefreshLayout.setRefreshing(true);

        if (commentRequest == null) {
            commentStorageList.clear();
            adapter.notifyDataSetChanged();
            commentPage = 1;

            getComment();
        }

        // The spinner is turned off at once; the callback in getComment also turns it off when the
        // response arrives.
        swipeRefreshLayout.setRefreshing(false);

    }

}
