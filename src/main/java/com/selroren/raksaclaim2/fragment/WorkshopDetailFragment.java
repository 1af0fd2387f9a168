/*
 * Shows one workshop's details and its reviews, fetched with the "workshop_code" string from the
 * fragment arguments. Each resume calls getFlag. Its detail request fills the text fields, the
 * display flags and the rating, then chains getComment. The comment reply fills the list and
 * writes the stored fields to the views through initValue. isGetData is set on attach and cleared
 * after a detail reply, and it decides whether a resume shows a progress dialog or only repaints
 * stored values. Request errors and the see-all tap are passed to the host activity through
 * FragmentCallback.
 */
package com.selroren.raksaclaim2.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

/**
 * Implements CommentAdapter.CommentInterface so the fragment itself can be handed to the
 * CommentAdapter it builds.
 */
public class WorkshopDetailFragment extends Fragment implements CommentAdapter.CommentInterface {
    
   
    /**
     * Host activity, cast in onAttach; it receives error dialogs and the see-all action.
     */
    private FragmentCallback callback;
    private ProgressDialog progressDialog;
    private RatingBar ratingBarAve;
    private LinearLayout showEmailLayout,showPhoneLayout,ratingLayout;
    private RelativeLayout commentLayout;
    private TextView tvName, tvaddress, tvEmail, tvPhone, tvWorkingDay, tvFax;
    private RecyclerView rvComment;
    /**
     * Detail values and "Y"/"N" display flags, all written by the detail reply in getFlag and read
     * by initValue, getComment and the see-all click.
     */
    private String
            name,
            address,
            email,
            phone,
            workingDay,
            faxNo,
            showRating,
            showRatingUser,
            showCommentUser,
            showHideEmail,
            showHideTelp;
    private List<CommentStorage> commentStorageList;
    /**
     * Average rating; -1 means the reply had no usable RATING, and initValue then hides the rating
     * bar.
     */
    private float rating;
    private View rootView,commentSeperator;
    private TextView tvReviewTitle,tvCommentSeeAll;
    private boolean isSeeAllVisible = false;
    
    /**
     * True from attach until a detail reply succeeds; onResume uses it to choose between starting
     * a loading pass and repainting stored values.
     */
    private boolean isGetData = false;
    
    /**
     * Kept so onDetach can cancel them and so the error branches can tell a cancelled request from
     * a real failure.
     */
    private Future<JsonObject> detailRequest, commentRequest;
    
    public WorkshopDetailFragment() {
        // Required empty public constructor
    }
    
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        
        // The host activity must implement FragmentCallback; otherwise this cast throws
        // ClassCastException when the fragment is attached.
        callback = (FragmentCallback) context;
        // Every new attach forces a fresh load on the next resume.
        isGetData = true;

    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        // Requests still in flight are cancelled, so their replies never reach a fragment that has
        // left its activity; a cancelled request shows no error dialog.
        if (detailRequest != null) detailRequest.cancel();
        if (commentRequest != null) commentRequest.cancel();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        
        rootView =  inflater.inflate(R.layout.fragment_workshop_detail, container, false);
       
        // Views are looked up first, because initCntrl attaches a listener to tvCommentSeeAll.
        initUi();
        initCntrl();
        
        return rootView;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // A loading pass shows the progress dialog. Otherwise, stored values from an earlier
        // successful reply are written straight back to the new views.
        if (isGetData) {
            if (Util.isNetworkAvailable(getContext())) {
                initData();
            } else {
                // Tag "detail_error" lets the host tell this dialog apart from the comment failure
                // dialog.
                callback.showGeneralDlg(
                        getString(R.string.warning_text),
                        getString(R.string.check_your_internet_connection),
                        getString(R.string.retry),
                        getString(R.string.cancel_text),
                        "detail_error",
                        false);
            }
        } else {
            
            // Only reached once a detail reply has set isGetData to false, so workingDay and the
            // other fields are already filled.
            initValue(false);
        }
     
        
        if (isSeeAllVisible) {
            tvCommentSeeAll.setVisibility(View.VISIBLE);
        } else {
            tvCommentSeeAll.setVisibility(View.GONE);
        }
        
       // Contact values still equal to their "unavailable" placeholder, or still null before any
       // reply, are drawn italic at 70% opacity. Real values are drawn in a normal style at full
       // opacity.
       if ((email != null) && (!email.equalsIgnoreCase(getString(R.string.email_unavailable)))) {
            
           tvEmail.setTypeface(tvEmail.getTypeface(), Typeface.NORMAL);
           tvEmail.setAlpha(1);
        } else {
	
	        tvEmail.setTypeface(tvEmail.getTypeface(), Typeface.ITALIC);
	        tvEmail.setAlpha((float) 0.7);
        }
    
        if ((phone != null) && (!phone.equalsIgnoreCase(getString(R.string.phone_number_unavailable)))) {
        
	        tvPhone.setTypeface(tvPhone.getTypeface(), Typeface.NORMAL);
	        tvPhone.setAlpha(1);
        } else {
	
	        tvPhone.setTypeface(tvPhone.getTypeface(), Typeface.ITALIC);
	        tvPhone.setAlpha((float) 0.7);
        }
    
        if ((faxNo != null) && (!faxNo.equalsIgnoreCase(getString(R.string.fac_unavailable)))) {
        
	        tvFax.setTypeface(tvFax.getTypeface(), Typeface.NORMAL);
	        tvFax.setAlpha(1);
        } else {
	
	        tvFax.setTypeface(tvFax.getTypeface(), Typeface.ITALIC);
	        tvFax.setAlpha((float) 0.7);
        }
            
         // Runs on every resume, after the branch above, so the detail and comment requests are
         // sent again each time the fragment returns to the foreground.
         getFlag();
    }
   
    /**
     * Starts the detail request. On success it stores fields and flags, clears isGetData and calls
     * getComment. On failure it dismisses the dialog and reports the error. Expects the arguments
     * to hold "workshop_code".
     */
    public void getFlag() {
	
	    // Cleared here, before getComment appends to it, so repeated resumes do not pile up
	    // duplicate comments.
	    commentStorageList = new ArrayList<>();

	    
	    detailRequest = WorkshopTransport.getWorkshopDetail(getContext(), getArguments().getString("workshop_code"),
			    new IonMaster.IonCallback() {
				    @Override
				    public void onReadyCallback(String error, Object result) {
					    if (error == null) {
						    
						    // read the workshop detail and its display flags
						    
						    JsonObject data = ((JsonObject) result).get("data").getAsJsonObject();
					
						    // Each field follows the same pattern: a missing key or a
						    // non-primitive value (object, array or JSON null) falls back to a
						    // default. The default is "" for name, address and work hours.
						    if (data.get("WORKSHOP_NAME") != null) {
							    if (data.get("WORKSHOP_NAME") instanceof JsonPrimitive) {
								    name = data.get("WORKSHOP_NAME").getAsString();
							    } else {
								    name = "";
							    }
						    } else {
							    name = "";
						    }
	
						    if (data.get("WORKSHOP_ADDRESS") != null) {
							    if (data.get("WORKSHOP_ADDRESS") instanceof JsonPrimitive) {
								    address = data.get("WORKSHOP_ADDRESS").getAsString();
							    } else {
								    address = "";
							    }
						    } else {
							    address = "";
						    }
							
							// The email row is shown only for the exact string "Y". Any other
							// primitive hides it. A missing or non-primitive flag leaves the row's
							// visibility as it was.
							if (data.get("SHOW_EMAIL_ADDRESS") != null) {
								if (data.get("SHOW_EMAIL_ADDRESS") instanceof JsonPrimitive) {
									showHideEmail = data.get("SHOW_EMAIL_ADDRESS").getAsString();
									
									// Only writes a debug log line; nothing appears on screen.
									showToast("Email",showHideEmail);
									
									if (showHideEmail.equals("Y")){
										showEmailLayout.setVisibility(View.VISIBLE);
									}else{
										showEmailLayout.setVisibility(View.GONE);
									}
								} else {
									showHideEmail = "";
								}
							} else {
								showHideEmail = "";
							}
	
							if (data.get("SHOW_PHONE") != null) {
								if (data.get("SHOW_PHONE") instanceof JsonPrimitive) {
									showHideTelp = data.get("SHOW_PHONE").getAsString();
									
									showToast("Phone",showHideTelp);
									
									if (showHideTelp.equals("Y")){
										showPhoneLayout.setVisibility(View.VISIBLE);
									}else{
										showPhoneLayout.setVisibility(View.GONE);
									}
								} else {
									showHideTelp = "";
								}
							} else {
								showHideTelp = "";
							}
	
							// A missing or non-primitive value stores the localized "unavailable"
							// text, which onResume later recognises to choose the italic style. A
							// real value gets a normal style at once.
							if (data.get("EMAIL_ADDRESS") != null) {
							    if (data.get("EMAIL_ADDRESS") instanceof JsonPrimitive) {
								    email = data.get("EMAIL_ADDRESS").getAsString();
								    
									tvEmail.setTypeface(tvEmail.getTypeface(), Typeface.NORMAL);
									tvEmail.setAlpha(1);
										
								    
							    } else {
								    email = getString(R.string.email_unavailable);
									
									tvEmail.setTypeface(tvEmail.getTypeface(), Typeface.ITALIC);
									tvEmail.setAlpha((float) 0.7);
								    
							    }
						    } else {
							    email = getString(R.string.email_unavailable);
								
								tvEmail.setTypeface(tvEmail.getTypeface(), Typeface.ITALIC);
								tvEmail.setAlpha((float) 0.7);
								
						    }
						    if (data.get("PHONE") != null) {
							    if (data.get("PHONE") instanceof JsonPrimitive) {
								    phone = data.get("PHONE").getAsString();
								    
									tvPhone.setTypeface(tvPhone.getTypeface(), Typeface.NORMAL);
									tvPhone.setAlpha(1);
								    
							    } else {
								    phone = getString(R.string.phone_number_unavailable);
								    
									tvPhone.setTypeface(tvPhone.getTypeface(), Typeface.ITALIC);
									tvPhone.setAlpha((float) 0.7);
								    
							    }
						    } else {
							    phone = getString(R.string.phone_number_unavailable);
							    
								tvPhone.setTypeface(tvPhone.getTypeface(), Typeface.ITALIC);
								tvPhone.setAlpha((float) 0.7);
							    
						    }
						    if (data.get("FAX_NO") != null) {
							    if (data.get("FAX_NO") instanceof JsonPrimitive) {
								    faxNo = data.get("FAX_NO").getAsString();
								    
									tvFax.setTypeface(tvFax.getTypeface(), Typeface.NORMAL);
									tvFax.setAlpha(1);
									
							    } else {
								    faxNo = getString(R.string.fac_unavailable);
								    
									tvFax.setTypeface(tvFax.getTypeface(), Typeface.ITALIC);
									tvFax.setAlpha((float) 0.7);
								    
							    }
						    } else {
							    faxNo = getString(R.string.fac_unavailable);
							    
								tvFax.setTypeface(tvFax.getTypeface(), Typeface.ITALIC);
								tvFax.setAlpha((float) 0.7);
						    }
						    
						    if (data.get("WORK_HOURS") != null) {
							    if (data.get("WORK_HOURS") instanceof JsonPrimitive) {
								    workingDay = data.get("WORK_HOURS").getAsString();
							    } else {
								    workingDay = "";
							    }
						    } else {
							    workingDay = "";
						    }
							
							// Controls the average-rating block, which initUi hides until a "Y"
							// arrives.
							if (data.get("SHOW_RATING_SUMMARY") != null) {
								if (data.get("SHOW_RATING_SUMMARY") instanceof JsonPrimitive) {
									showRating = data.get("SHOW_RATING_SUMMARY").getAsString();
									
									showToast("Rating",showRating);
									
									if (showRating.equals("Y")){
										ratingLayout.setVisibility(View.VISIBLE);
									}else{
										ratingLayout.setVisibility(View.GONE);
									}
									
								} else {
									showRating = "";
								}
							} else {
								showRating = "";
							}
							
																											
							// Stored for the adapter and the see-all callback. The Bundle and
							// fragment built here are not kept anywhere.
							if (data.get("SHOW_RATING") != null) {
								if (data.get("SHOW_RATING") instanceof JsonPrimitive) {
									showRatingUser = data.get("SHOW_RATING").getAsString();
									showToast("Rating User", showRatingUser);
									Bundle arg = new Bundle();
									WorkshopSeeAllReviewFragment seeAll = new WorkshopSeeAllReviewFragment();
									arg.putString("SHOW_RATING_USER",showRatingUser);
									seeAll.setArguments(arg);
								} else {
								
									showRatingUser = "";
								}
							} else {
								showRatingUser = "";
							}
	
							if (data.get("SHOW_COMMENT") != null) {
								if (data.get("SHOW_COMMENT") instanceof JsonPrimitive) {
									showCommentUser = data.get("SHOW_COMMENT").getAsString();
									showToast("Comment User", showCommentUser);
									Bundle arg = new Bundle();
									WorkshopSeeAllReviewFragment seeAll = new WorkshopSeeAllReviewFragment();
									arg.putString("SHOW_COMMENT_USER",showCommentUser);
									seeAll.setArguments(arg);
								} else {
								
									showCommentUser = "";
								}
							} else {
								showCommentUser = "";
							}
							// The comment section hides only when both flags are exactly "N".
							// Absent flags become "" and leave it visible.
							if (showRatingUser.equals("N") && showCommentUser.equals("N")){
								commentLayout.setVisibility(View.GONE);
							
							}else{
								commentLayout.setVisibility(View.VISIBLE);
							}
							// For example, RATING 4.5 stores 4.5, while a missing RATING stores
							// -1, which hides the rating bar.
							if (data.get("RATING") != null) {
							    if (data.get("RATING") instanceof JsonPrimitive) {
								    rating = data.get("RATING").getAsFloat();
							    } else {
								    rating = (float) -1;
							    }
						    } else {
							    rating = (float) -1;
						    }
				
						    // Cleared only on success, so a failed reply makes the next resume
						    // start a loading pass again.
						    isGetData = false;
						   
						    
						    // here we call list comment
						    
						    getComment();
					    } else {
							if (progressDialog!=null) progressDialog.dismiss();
						    // A request cancelled by onDetach also ends up here; the isCancelled
						    // check keeps it from raising a dialog.
						    if (detailRequest != null && !detailRequest.isCancelled()) {
							    callback.showGeneralDlg(
									    getString(R.string.warning_text),
									    error,
									    getString(R.string.retry),
									    getString(R.string.cancel_text),
									    "detail_error",
									    false);
						    }
					    }
				    }
			    }
	
	    );
		
    }
    
    /**
     * Resets the comment list and shows the progress dialog; the request itself is sent by getFlag
     * from onResume.
     */
    public void initData() {
       
        commentStorageList = new ArrayList<>();
        
        progressDialog = Util.getProgressDialog(
                getContext(),
                getString(R.string.please_wait_text),
                getString(R.string.getting_your_workshop_detail));
        progressDialog.show();
    
    }
	
	/**
	 * Despite its name, it writes a debug log entry under the tag "testFlagWorkshop" and shows no
	 * toast.
	 */
	private void showToast(String fag, String show){
		Log.d("testFlagWorkshop",fag+" : "+show);
	}

    private void initUi() {
    
	    showEmailLayout = (LinearLayout) rootView.findViewById(R.id.showEmailLayout);
	    showPhoneLayout = (LinearLayout) rootView.findViewById(R.id.showPhoneLayout);
        ratingLayout = (LinearLayout) rootView.findViewById(R.id.ratingLayout);
        commentLayout = (RelativeLayout) rootView.findViewById(R.id.commentLayout);
        ratingBarAve = (RatingBar) rootView.findViewById(R.id.rbWorkshopDetailRatingAve);
        tvCommentSeeAll = (TextView) rootView.findViewById(R.id.tvWorkshopDetailSeeAll);
        tvReviewTitle = (TextView) rootView.findViewById(R.id.tvCommentRevTitle);
        tvName = (TextView) rootView.findViewById(R.id.tvWorkshopDetailName);
        tvaddress = (TextView) rootView.findViewById(R.id.tvWorkshopDetailAddress);
        tvEmail = (TextView) rootView.findViewById(R.id.tvWorkshopDetailEmail);
        tvPhone = (TextView) rootView.findViewById(R.id.tvWorkshopDetailPhone);
        tvWorkingDay = (TextView) rootView.findViewById(R.id.tvWorkshopDetailOpeningHour);
        tvFax = (TextView) rootView.findViewById(R.id.tvWorkshopDetailFax);
        rvComment = (RecyclerView) rootView.findViewById(R.id.rvWorkshopComment);
        commentSeperator = rootView.findViewById(R.id.vCommentSeperator);
        
        // Placeholders shown until initValue writes the fetched values.
        tvName.setText("-");
        tvEmail.setText("-");
        tvPhone.setText("-");
        
        // Hidden until the detail flags decide whether the rating and comment sections appear.
        ratingLayout.setVisibility(View.GONE);
        commentLayout.setVisibility(View.GONE);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        rvComment.setLayoutManager(layoutManager);
        // Nested scrolling is off so the list scrolls together with the surrounding layout instead
        // of on its own.
        rvComment.setNestedScrollingEnabled(false);
        rvComment.setItemAnimator(new DefaultItemAnimator());
        rvComment.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
    }

    private void initCntrl() {
        tvCommentSeeAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the current flags, which stay null if no detail reply has arrived yet.
                callback.seeAllComment(showRatingUser,showCommentUser);
            }
        });
    }
    
    /**
     * Fetches comments with a fixed "1" as its first request argument. If a dialog object exists
     * but is no longer showing, a new one is shown. If none was ever created, the request runs
     * without one.
     */
    public void getComment() {
	
        if (progressDialog!=null) {
        	if (!progressDialog.isShowing()) {
		        progressDialog = Util.getProgressDialog(
				        getContext(),
				        getString(R.string.please_wait_text),
				        getString(R.string.getting_your_workshop_detail));
		        progressDialog.show();
	        }
        }
	
	    commentRequest = WorkshopTransport.getWorkshopComment(getContext(), "1", getArguments().getString("workshop_code"),
			    new IonMaster.IonCallback() {
				    @Override
				    public void onReadyCallback(String error, Object result) {
				        // Dismissed before the result is examined, so the dialog closes on both
				        // success and failure.
				        if (progressDialog!=null) progressDialog.dismiss();
					    if (error == null) {
						    
						    JsonObject data = ((JsonObject) result).get("data").getAsJsonObject();
						    
						    JsonArray comments = data.getAsJsonArray("comment");
						    // An empty array leaves the adapter and the see-all link untouched,
						    // but the stored detail values are still written below.
						    if (comments.size() > 0) {
						        for (JsonElement element : comments) {
									JsonObject comment = element.getAsJsonObject();
								
									// Each JSON comment becomes one CommentStorage, appended to
									// the list that getFlag reset.
									CommentStorage commentStorage = new CommentStorage(1, false);
									commentStorage.parseComment(comment);
									commentStorageList.add(commentStorage);
								}
								
								// The adapter gets the same rating and comment flags, so it can
								// hide the parts the workshop does not show.
								CommentAdapter aSearch = new CommentAdapter(commentStorageList, showRatingUser, showCommentUser, WorkshopDetailFragment.this);
								rvComment.setAdapter(aSearch);
							
								// Any primitive "next" value counts as more comments being
								// available, and the see-all link appears; a missing or
								// non-primitive value leaves it as it was.
								if (data.get("next") != null) {
									
									if (data.get("next") instanceof JsonPrimitive) {
										tvCommentSeeAll.setVisibility(View.VISIBLE);
									}
								}
							}
							
							if (progressDialog!=null) progressDialog.dismiss();
							// Detail fields reach the views only here, after the comment reply, so
							// a failed comment request leaves the placeholders in place.
							initValue(false);
						    
					    } else if (commentRequest != null && !commentRequest.isCancelled()) {
                            // Tag "comment_error" lets the host tell this failure from the detail
                            // request's.
                            callback.showGeneralDlg(
                                    getString(R.string.warning_text),
                                    error,
                                    getString(R.string.retry),
                                    getString(R.string.cancel_text),
                                    "comment_error",
                                    false);

					    }
				    }
			    }
	    );
	    
    }
    
    /**
     * With clear set, every text view is blanked. Otherwise the stored fields are written, and the
     * rating bar shows or hides depending on the -1 sentinel.
     */
    private void initValue(boolean clear) {
        if (clear) {
            tvName.setText("");
            tvaddress.setText("");
            tvEmail.setText("");
            tvPhone.setText("");
            tvWorkingDay.setText("");
            tvFax.setText("");
        } else {
            tvName.setText(name);
            tvaddress.setText(address);
            tvEmail.setText(email);
            tvPhone.setText(phone);
            
            // An empty work-hours value is shown as "-" rather than a blank line.
            if (workingDay.equals("")) {
                tvWorkingDay.setText("-");
            } else {
                tvWorkingDay.setText(workingDay);
            }
            
            tvFax.setText(faxNo);
            
            // For example, a rating of 3.5 makes the bar visible with 3.5 stars, while -1 removes
            // it from the layout.
            if (rating == -1) {
                ratingBarAve.setVisibility(View.GONE);
            } else {
                ratingBarAve.setVisibility(View.VISIBLE);
                ratingBarAve.setRating(rating);
            }
            
        }
    }
    
    @Override
    public void loadMoreClicked() {
    
    }
    
    /**
     * Implemented by the host activity. The tag passed to showGeneralDlg identifies which request
     * failed, and the two flags passed to seeAllComment carry the workshop's display settings.
     */
    public interface FragmentCallback {
        void seeAllComment(String showRatingUser, String showCommentUser);
        void showGeneralDlg(String title, String message, String positiveText, String negativeText, String tag, boolean isCancelable);
    }
}
