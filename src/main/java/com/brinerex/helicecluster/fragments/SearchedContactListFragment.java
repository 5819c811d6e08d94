/*
 * Loads contacts matching a technology filter and a country filter, requesting ten per page, and
 * shows them in a checkable list with a load-more footer. newInstance stores the filters as
 * arguments, and onCreate prepares the first request task. onViewCreated then either runs that
 * task at offset 0 or redraws the list, offset and first-page flag from saved state. Each finished
 * page is appended to searchedContactsList, drawn by renderViewsWith, and advances currentOffset;
 * the footer button routes to onClick, which builds a fresh task for the next page. Tapping a row
 * opens that contact's profile, and getSelectedContactList hands the checked rows to the caller.
 */
package com.brinerex.helicecluster.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.activities.UserProfileActivity;
import com.brinerex.helicecluster.adapters.ContactListAdapter;
import com.brinerex.helicecluster.asynctask.RequestContactsWithFiltersAsyncTask;
import com.brinerex.helicecluster.model.ContactEntry;
import com.brinerex.helicecluster.utils.LogUtil;
import com.brinerex.helicecluster.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class SearchedContactListFragment extends ListFragment implements View.OnClickListener {

	/**
	 * Page size sent with each request, and the step added to currentOffset after each finished
	 * page, so pages are requested at offsets 0, 10, 20 and so on.
	 */
	private static final int MAX_CONTACTS_TO_RETRIEVE = 10;
	private static final String ARG_SEARCHED_CONTACTS_URL = "searched_contacts_url";
	private static final String ARG_SEARCHED_CONTACTS_TECH_PARAMS = "searched_contacts_techs_params";
	private static final String ARG_SEARCHED_CONTACTS_COUNTRY_PARAMS = "searched_contacts_country_params";
	private static final String ARG_SEARCHED_CONTACTS_CURRENT_OFFSET = "searched_contacts_current_offset";
	private static final String ARG_SEARCHED_CONTACTS_IS_FIRST_REQUEST = "searched_contacts_is_first_request";
	private static final String ARG_SEARCHED_CONTACTS_ARRAY = "searched_contacts_array";
	private String searchUrl;
	private String techsParams;
	private String countryParams;
	/**
	 * Offset of the next page to request; it is advanced only after a page has arrived.
	 */
	private int currentOffset;
	/**
	 * True until the first page has been rendered; while it is true, renderViewsWith keeps the
	 * list at the top.
	 */
	private boolean isFirstContactsRequest;
	/**
	 * Every contact loaded so far across all pages, in arrival order; a row position indexes
	 * straight into it.
	 */
	private List<ContactEntry> searchedContactsList;
	/**
	 * Set from each response; decides whether the load-more button is shown.
	 */
	private boolean moreItemsCanBeRetrieved;

	private Activity parentActivity;
	private RequestContactsWithFiltersAsyncTask requestContactsWithFiltersAsyncTask;
	private ListView searchedContactsListView;
	private ContactListAdapter searchedContactsListAdapter;
	private Button loadMoreContactsButton;
	private View footerView;
	private View listIsEmptyTextView;
	private List<ContactEntry> selectedContactsList;
	private Fragment searchedContactListFragment;

	/**
	 * The filters go into the arguments so onViewCreated can read them when the fragment starts
	 * without saved state.
	 */
	public static SearchedContactListFragment newInstance(String techParams, String countryParams) {
		SearchedContactListFragment fragmentFirst = new SearchedContactListFragment();
		Bundle args = new Bundle();
		args.putString(ARG_SEARCHED_CONTACTS_TECH_PARAMS, techParams);
		args.putString(ARG_SEARCHED_CONTACTS_COUNTRY_PARAMS, countryParams);
		fragmentFirst.setArguments(args);
		return fragmentFirst;
	}

	public SearchedContactListFragment() {
		currentOffset = 0;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A retained instance skips onCreate after a rotation, so the new activity is taken here.
		parentActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parentActivity = getActivity();
		if (requestContactsWithFiltersAsyncTask != null &&
				requestContactsWithFiltersAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			requestContactsWithFiltersAsyncTask.cancel(true);
		}
		// An AsyncTask can be executed only once, so this instance serves just the first page, and
		// onClick builds a new one for each later page. The callback appends rather than replaces,
		// so pages accumulate.
		requestContactsWithFiltersAsyncTask = new RequestContactsWithFiltersAsyncTask(parentActivity,
				new RequestContactsWithFiltersAsyncTask.Callback() {
					@Override
					public void beforeTaskStarts() {
						setListShown(false);
					}

					@Override
					public void onTaskFinished(List<ContactEntry> contacts, Boolean moreItemsAvailable) {
						searchedContactsList.addAll(contacts);
						moreItemsCanBeRetrieved = moreItemsAvailable;
						renderViewsWith(searchedContactsList);
						// Runs after renderViewsWith, so the first render still sees
						// isFirstContactsRequest as true and stays at the top.
						incrementCurrentOffset();
						setListShown(true);
					}
				});
		setRetainInstance(true);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bindViews();
		// Shows the progress indicator until renderViewsWith or the task callback shows the list
		// again.
		setListShown(false);
		// With saved state, the accumulated list is redrawn and no request is made.
		if (savedInstanceState != null) {
			searchUrl = savedInstanceState.getString(ARG_SEARCHED_CONTACTS_URL);
			currentOffset = savedInstanceState.getInt(ARG_SEARCHED_CONTACTS_CURRENT_OFFSET, 0);
			isFirstContactsRequest = savedInstanceState.getBoolean(ARG_SEARCHED_CONTACTS_IS_FIRST_REQUEST, true);
			searchedContactsList = savedInstanceState.getParcelableArrayList(ARG_SEARCHED_CONTACTS_ARRAY);
			renderViewsWith(searchedContactsList);
		} else {
			if (getArguments() != null) {
				searchUrl = getArguments().getString(ARG_SEARCHED_CONTACTS_URL);
				techsParams = getArguments().getString(ARG_SEARCHED_CONTACTS_TECH_PARAMS);
				countryParams = getArguments().getString(ARG_SEARCHED_CONTACTS_COUNTRY_PARAMS);
			}
			currentOffset = 0;
			isFirstContactsRequest = true;
			searchedContactsList = new ArrayList<ContactEntry>();
			// Requests the first page: page size 10 at offset 0.
			requestContactsWithFiltersAsyncTask.execute(techsParams, countryParams,
					String.valueOf(MAX_CONTACTS_TO_RETRIEVE), String.valueOf(currentOffset));
		}
		Util.fixLagLoadingImagesOnListView(searchedContactsListView);
	}

	private void bindViews() {
		searchedContactsListView = getListView();
		footerView = generateFooterView();
		loadMoreContactsButton = (Button) footerView.findViewById(R.id.load_more);
		// The footer is added here, before renderViewsWith sets any adapter.
		searchedContactsListView.addFooterView(footerView);
	}

	private View generateFooterView() {
		LayoutInflater inflater = (LayoutInflater) parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(R.layout.list_item_button_load_more_view, null, false);
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		LogUtil.d("Contact clicked at position " + position + ": " + searchedContactsList.get(position));
		// The position indexes searchedContactsList, the same list the adapter is built from.
		showUserProfile(searchedContactsList.get(position));
	}

	private void showUserProfile(ContactEntry selectedUser) {
		Intent intentUserProfile = new Intent(getActivity(), UserProfileActivity.class);
		// The profile screen receives only the email, plus flags marking it as another user's
		// profile that cannot be deleted.
		intentUserProfile.putExtra("emailLogin", selectedUser.getEmail());
		intentUserProfile.putExtra("user_profile_is_own_profile", false);
		intentUserProfile.putExtra("user_profile_this_profile_can_be_deleted", false);
		startActivity(intentUserProfile);
	}

	private void renderViewsWith(List<ContactEntry> contactList) {
		if (contactList.isEmpty()) {
			setEmptyText(parentActivity.getString(R.string.search_contats_fragment_no_contacts_for_this_search_text));
			((TextView) getListView().getEmptyView()).setTextSize(15);
			setListShown(true);
		} else {
			// On later pages the current scroll spot is read before the adapter is replaced, so
			// the view can return near it afterwards.
			int currentListViewPosition = 0;
			if (!isFirstContactsRequest) {
				currentListViewPosition = searchedContactsListView.getFirstVisiblePosition();
			}
			if (moreItemsCanBeRetrieved) {
				loadMoreContactsButton.setVisibility(View.VISIBLE);
				// This fragment is the listener, so a tap on the button reaches onClick and loads
				// the next page.
				loadMoreContactsButton.setOnClickListener(this);
			} else {
				loadMoreContactsButton.setVisibility(View.GONE);
			}
			// The adapter is rebuilt over the whole accumulated list each time, with checkboxes on
			// so rows can be picked for getSelectedContactList.
			searchedContactsListAdapter = new ContactListAdapter(parentActivity, contactList);
			searchedContactsListAdapter.enableCheckboxOnItems();
			searchedContactsListView.setAdapter(searchedContactsListAdapter);
			int selectionPosition = 0;
			// Example: if row 4 was first visible, the list reopens with row 5 at the top; from
			// row 0, or on the first page, it stays at the top.
			if (currentListViewPosition > 0) {
				selectionPosition = currentListViewPosition + 1;
			}
			searchedContactsListView.setSelectionFromTop(selectionPosition, 0);
			setListShown(true);
		}
	}

	public List<ContactEntry> getSelectedContactList() {
		selectedContactsList = new ArrayList<ContactEntry>();
		// With no contacts loaded an empty list is returned without touching the adapter, which
		// renderViewsWith sets only for a non-empty list.
		if (!searchedContactsList.isEmpty()) {
			selectedContactsList = searchedContactsListAdapter.getSelectedItems();
		}
		return selectedContactsList;
	}

	private void incrementCurrentOffset() {
		currentOffset += MAX_CONTACTS_TO_RETRIEVE;
		isFirstContactsRequest = false;
	}

	/**
	 * These keys must match the ones read back in onViewCreated.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString(ARG_SEARCHED_CONTACTS_URL, searchUrl);
		outState.putInt(ARG_SEARCHED_CONTACTS_CURRENT_OFFSET, currentOffset);
		outState.putBoolean(ARG_SEARCHED_CONTACTS_IS_FIRST_REQUEST, isFirstContactsRequest);
		// Copied into an ArrayList because the bundle method takes that type.
		outState.putParcelableArrayList(ARG_SEARCHED_CONTACTS_ARRAY, new ArrayList<ContactEntry>(searchedContactsList));
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroyView() {
		// A running request is cancelled so that its finishing callback does not run against a
		// view that is gone.
		if (requestContactsWithFiltersAsyncTask != null &&
				requestContactsWithFiltersAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			requestContactsWithFiltersAsyncTask.cancel(true);
		}
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		// A fresh task is built per tap because each AsyncTask runs only once; its callback
		// matches the one built in onCreate.
		requestContactsWithFiltersAsyncTask = new RequestContactsWithFiltersAsyncTask(parentActivity,
				new RequestContactsWithFiltersAsyncTask.Callback() {
					@Override
					public void beforeTaskStarts() {
						setListShown(false);
					}

					@Override
					public void onTaskFinished(List<ContactEntry> contacts, Boolean moreItemsAvailable) {
						searchedContactsList.addAll(contacts);
						moreItemsCanBeRetrieved = moreItemsAvailable;
						renderViewsWith(searchedContactsList);
						incrementCurrentOffset();
						setListShown(true);
					}
				});
		// Asks for the next 10 contacts from currentOffset; after two pages, for example, that is
		// offset 20.
		requestContactsWithFiltersAsyncTask.execute(techsParams, countryParams,
				String.valueOf(MAX_CONTACTS_TO_RETRIEVE), String.valueOf(currentOffset));
	}
}
