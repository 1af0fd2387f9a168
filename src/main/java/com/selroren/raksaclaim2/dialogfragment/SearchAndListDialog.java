/*
 * Lets the user pick a province, regency, district or village from a list fetched from the server.
 * Search type 1 shows a search field and waits for a typed keyword. Types 2 to 4 hide the field
 * and fetch the children of the parent code passed to newInstance at once. beginSearch runs one
 * request at a time through SearchTransport, keeps the entries that match the parent code, and
 * lists them with SearchAdapter. A tapped entry goes to the host activity together with the search
 * type, and the dialog then closes.
 */
package com.selroren.raksaclaim2.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.Future;
import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.adapter.SearchAdapter;
import com.selroren.raksaclaim2.iontransport.IonMaster;
import com.selroren.raksaclaim2.iontransport.SearchTransport;
import com.selroren.raksaclaim2.misc.Util;
import com.selroren.raksaclaim2.storage.SearchDialogStorage;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the adapter callback so that taps on result rows come back to itemSelected here.
 */
public class SearchAndListDialog extends DialogFragment implements
		SearchAdapter.SearchAdapterCallback {
	/**
	 * searchType 1 lists provinces by keyword, 2 lists regencies of provinceCode, 3 lists
	 * districts of regionCode and 4 lists villages of districtCode. The code that the chosen type
	 * uses must be non-null, because the response filter calls equalsIgnoreCase on it.
	 */
	public static SearchAndListDialog newInstance(int searchType, String provinceCode,
			String regionCode, String districtCode) {
		// These are static fields, so the latest newInstance call sets them for every instance of
		// the dialog; they are also kept in the arguments, which onCreateDialog reads back.
		mProvinceCode = provinceCode;
		mRegencyCode = regionCode;
		mDistrictCode = districtCode;
		mSearchType = searchType;
		SearchAndListDialog dialog = new SearchAndListDialog();
		Bundle args = new Bundle();
		args.putInt("searchType", searchType);
		args.putString("provinceCode", provinceCode);
		args.putString("regionCode", regionCode);
		args.putString("districtCode", districtCode);
		dialog.setArguments(args);
		return dialog;
	}

	// Required Components
	private DialogCallback callback;
	/**
	 * Built in initUi and turned into the dialog in onCreateDialog.
	 */
	private AlertDialog.Builder builder;

	// View Components
	private TextView tvTitle, tvError, tvMessage;
	private Button btnTryAgain;
	private EditText etSearch;
	private RecyclerView rvResultList;
	private CardView cvSearchHolder;
	private SearchAdapter adapter;
	private List<SearchDialogStorage> searchList;

	// Cstm Obj
	private static String mProvinceCode, mRegencyCode, mDistrictCode;
	private static int mSearchType;
	/**
	 * The request in flight, or null when none is running. beginSearch starts a request only while
	 * this is null, and each response callback sets it back to null.
	 */
	private Future<JsonObject> searchRequest;
	private Context context;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Throws ClassCastException if the host does not implement DialogCallback.
		callback = (DialogCallback) context;
		searchList = new ArrayList<>();
		this.context = context;
		searchRequest = null;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Reloads the shared static fields from this instance's own arguments, since a later
		// newInstance call may have overwritten them.
		if (getArguments() != null) {
			mSearchType = getArguments().getInt("searchType");
			mProvinceCode = getArguments().getString("provinceCode");
			mRegencyCode = getArguments().getString("regionCode");
			mDistrictCode = getArguments().getString("districtCode");
		}
		// initUi must run first because it creates the views and the builder that initCntrl and
		// builder.create() use.
		initUi();
		initCntrl();
		return builder.create();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// After cancel the response callback sees isCancelled() and shows no error on the closing
		// dialog.
		if (searchRequest != null)
			searchRequest.cancel();
		super.onDismiss(dialog);
	}

	private void initUi() {
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.view_dialog_search, null);
		tvMessage = (TextView) view.findViewById(R.id.tvDialogSearchMessage);
		tvError = (TextView) view
				.findViewById(R.id.tvDialogSearchErrorInput);
		tvTitle = (TextView) view
				.findViewById(R.id.tvDialogFramgneGeneralTitle);
		etSearch = (EditText) view.findViewById(R.id.etDialogSearchKeyword);
		rvResultList = (RecyclerView) view
				.findViewById(R.id.rvDialogSearchItemOption);
		cvSearchHolder = (CardView) view.findViewById(R.id.cvSearchDialog);
		btnTryAgain = (Button) view
				.findViewById(R.id.btnDialogSearchTryAgain);
		tvTitle.setText(R.string.search);
		// Types other than 1 need no input, so the field is hidden and the fetch starts right
		// away.
		if (mSearchType != 1) {
			cvSearchHolder.setVisibility(View.GONE);
			beginSearch();
		}
		else {
			setMessageText();
		}
		// Copies the existing filters into an array one slot longer and puts AllCaps in the last
		// slot, so filters set on the layout still apply. For example, one existing filter gives a
		// two-slot array with AllCaps at index 1.
		InputFilter[] editFilters = etSearch.getFilters();
		InputFilter[] newFilters = new InputFilter[editFilters.length + 1];
		System.arraycopy(editFilters, 0, newFilters, 0, editFilters.length);
		newFilters[editFilters.length] = new InputFilter.AllCaps();
		etSearch.setFilters(newFilters);
		builder = new AlertDialog.Builder(getActivity(),
				R.style.CustomDialog);
		builder.setView(view);
		setMessageVisible(true);
	}

	private void initCntrl() {
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard search action is handled. A keyword under 3 characters such as
				// "AB" shows the error and the prompt, while "ABC" starts a search. Returning
				// false leaves the event unconsumed.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (etSearch.getText().length() < 3) {
						tvError.setVisibility(View.VISIBLE);
						setMessageVisible(true);
						setMessageText();
					}
					else {
						tvError.setVisibility(View.GONE);
						beginSearch();
					}
				}
				return false;
			}
		});
		// The retry button appears only for types 2 to 4 after a failure, and it hides itself
		// before fetching again.
		btnTryAgain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnTryAgain.setVisibility(View.GONE);
				beginSearch();
			}
		});
	}

	/**
	 * Shows either the result list or the message text, never both.
	 */
	private void setMessageVisible(boolean show) {
		if (show) {
			rvResultList.setVisibility(View.GONE);
			tvMessage.setVisibility(View.VISIBLE);
		}
		else {
			rvResultList.setVisibility(View.VISIBLE);
			tvMessage.setVisibility(View.GONE);
		}
	}

	/**
	 * With no network it shows a message, plus the retry button for types 2 to 4. With a network
	 * it does nothing while a request is still pending, so repeated search actions do not overlap.
	 */
	private void beginSearch() {
		if (Util.isNetworkAvailable(context)) {
			if (searchRequest == null) {
				// A fresh list per search keeps earlier results from piling up.
				searchList = new ArrayList<>();
				tvMessage.setText(R.string.searching);
				// Input stays disabled until the response callback enables it again.
				etSearch.setEnabled(false);
				setMessageVisible(true);
				// Type 1 searches by keyword; the others filter by the parent area code
				String keyword = "";
				String parentCode = "";
				switch (mSearchType) {
					case 1:
						keyword = etSearch.getText().toString().trim();
						break;
					case 2:
						parentCode = mProvinceCode;
						break;
					case 3:
						parentCode = mRegencyCode;
						break;
					case 4:
						parentCode = mDistrictCode;
						break;
				}
				searchRequest = SearchTransport.search(context, mSearchType, keyword, parentCode,
						new IonMaster.IonCallback() {
							@Override
							public void onReadyCallback(String err, Object data) {
								etSearch.setEnabled(true);
								if (err == null) {
									JsonObject jsonObject = (JsonObject) data;
									JsonArray jsonArray;
									// The response holds a data object with one array named for
									// the type. Any type other than 1 to 3 reads the villages
									// array.
									JsonObject receivedData = jsonObject.get("data").getAsJsonObject();
									switch (mSearchType) {
										case 1:
											jsonArray = receivedData.get("LIST_PROVINSI").getAsJsonArray();
											break;
										case 2:
											jsonArray = receivedData.get("LIST_REGENCIES").getAsJsonArray();
											break;
										case 3:
											jsonArray = receivedData.get("LIST_DISTRICTS").getAsJsonArray();
											break;
										default:
											jsonArray = receivedData.get("LIST_VILLAGES").getAsJsonArray();
											break;
									}
									// An empty array shows "no result" here. A non-empty array
									// whose entries are all filtered out reaches setList empty and
									// shows the same message there.
									if (jsonArray.size() > 0) {
										setMessageVisible(false);
										for (JsonElement element : jsonArray) {
											SearchDialogStorage data1 = new SearchDialogStorage();
											JsonObject obj = element.getAsJsonObject();
											boolean parseFlag = false;
											switch (mSearchType) {
												case 1:
													parseFlag = true;
													data1.provinceParse(obj);
													break;
												case 2:
													// The list is filtered on the client: an entry is
													// kept only if its parent code, with spaces trimmed,
													// equals the requested code ignoring case. For
													// example, " 32 " matches "32".
													String provinceCode = obj.get("PROVINCE_CODE").getAsString().trim();
													if (mProvinceCode.equalsIgnoreCase(provinceCode)) {
														parseFlag = true;
														data1.regencyParse(obj);
													}
													break;
												case 3:
													String regencyCode = obj.get("REGENCY_CODE").getAsString().trim();
													if (mRegencyCode.equalsIgnoreCase(regencyCode)) {
														parseFlag = true;
														data1.districtParse(obj);
													}
													break;
												default:
													String districtCode = obj.get("DISTRICT_CODE").getAsString().trim();
													if (mDistrictCode.equalsIgnoreCase(districtCode)) {
														parseFlag = true;
														data1.villageParse(obj);
													}
													break;
											}
											if (parseFlag) {
												searchList.add(data1);
											}
										}
										setList();
									}
									else {
										setMessageVisible(true);
										tvMessage.setText(R.string.no_result_found);
									}
								}
								else {
									// A cancelled request stays silent. Otherwise the error text
									// is shown, plus the retry button for types 2 to 4.
									if (!searchRequest.isCancelled()) {
										setMessageVisible(true);
										tvMessage.setText(err);
										if (mSearchType != 1) {
											btnTryAgain.setVisibility(View.VISIBLE);
										}
									}
								}
								// Cleared on success and on failure so that the next beginSearch
								// can send a request.
								searchRequest = null;
							}
						});
			}
		} else {
			setMessageVisible(true);
			tvMessage.setText(getString(R.string.check_your_internet_connection));
			if (mSearchType != 1) {
				btnTryAgain.setVisibility(View.VISIBLE);
			}
		}
	}

	private void setList() {
		if (searchList.size() > 0) {
			// The layout manager and adapter are rebuilt on every call. The divider is added only
			// when none exists, because decorations would otherwise pile up across searches.
			RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
			adapter = new SearchAdapter(searchList, this);
			rvResultList.setLayoutManager(layoutManager);
			rvResultList.setNestedScrollingEnabled(false);
			rvResultList.setItemAnimator(new DefaultItemAnimator());
			if (rvResultList.getItemDecorationCount() == 0) {
				rvResultList.addItemDecoration(new DividerItemDecoration(getContext(),
						((LinearLayoutManager) layoutManager).getOrientation()));
			}
			rvResultList.setAdapter(adapter);
		} else {
			setMessageVisible(true);
			tvMessage.setText(R.string.no_result_found);
		}
	}

	/**
	 * Sets the prompt for each search type. Any other value leaves the message text as it is.
	 */
	private void setMessageText() {
		switch (mSearchType) {
			case 1:
				tvMessage.setText(R.string.please_enter_province);
				break;
			case 2:
				tvMessage.setText(R.string.please_enter_city);
				break;
			case 3:
				tvMessage.setText(R.string.please_enter_district);
				break;
			case 4:
				tvMessage.setText(R.string.please_enter_sub_district);
				break;
		}
	}

	@Override
	public void itemSelected(SearchDialogStorage item) {
		callback.itemSelected(item, mSearchType);
		dismiss();
	}

	/**
	 * The host activity must implement this. onAttach casts the context to it.
	 */
	public interface DialogCallback {
		void itemSelected(SearchDialogStorage item, int searchType);
	}
}
