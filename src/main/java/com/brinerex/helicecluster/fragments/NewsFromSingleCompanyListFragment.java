/*
 * Loads and pages the news of one company ten entries at a time through
 * RequestNewsFromCompanyAsyncTask, and opens a tapped entry in NewEventsActivity. Each new view
 * clears the gathered entries, resets the offset to 0 and runs a first-page task. Every finished
 * page is appended to the shared list, the whole list is rendered again, and the offset grows by
 * ten. A footer button, shown only while the task reports more items, starts the next page. The
 * instance is retained across configuration changes, so its fields outlive each view.
 */
package com.brinerex.helicecluster.fragments;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.activities.NewEventsActivity;
import com.brinerex.helicecluster.adapters.ClusterEntriesAdapter;
import com.brinerex.helicecluster.asynctask.RequestNewsFromCompanyAsyncTask;
import com.brinerex.helicecluster.model.ClusterEntry;
import com.brinerex.helicecluster.model.CompanyProfile;
import com.brinerex.helicecluster.utils.LogUtil;
import com.brinerex.helicecluster.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class NewsFromSingleCompanyListFragment extends ListFragment {

	/**
	 * Page size sent to the task, and also the step added to the offset after each page.
	 */
	private static final int MAX_NEWS_FROM_COMPANY_TO_RETRIEVE = 10;
	private CompanyProfile currentProfile;
	private ListView companyNewsListView;
	private ClusterEntriesAdapter clusterEntriesListAdapter;
	private List<ClusterEntry> clusterEntriesFromCompanyList = new ArrayList<ClusterEntry>();
	private String nid = null;
	/**
	 * Offset for the next request: 0, then 10, 20 and so on after each finished page.
	 */
	private int currentOffset = 0;
	private String searchUrl;
	private boolean isFirstNewsRequest;
	private Button loadMoreNewsFromCompanyButton;
	private View footerView;
	/**
	 * Set from each task result; it decides whether the load-more button shows.
	 */
	private boolean moreItemsCanBeRetrieved;
	private RequestNewsFromCompanyAsyncTask requestNewsFromCompanyAsyncTask;
	private RequestNewsFromCompanyAsyncTask.Callback firstPageCallback;
	private Activity parentActivity;

	public static NewsFromSingleCompanyListFragment newInstance(CompanyProfile companyProfile){

		NewsFromSingleCompanyListFragment fragment = new NewsFromSingleCompanyListFragment();

		Bundle args = new Bundle();
		args.putParcelable("arg_full_company_profile", companyProfile);

		fragment.setArguments(args);
		return fragment;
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
		currentProfile = (CompanyProfile) getArguments().get("arg_full_company_profile");

		setRetainInstance(Boolean.TRUE);

		nid = currentProfile.getCompanyTargetId();

		// An AsyncTask can be executed only once, so each new view builds a new task with this
		// callback, and the load-more button builds one with a callback of its own.
		firstPageCallback = new RequestNewsFromCompanyAsyncTask.Callback() {
			@Override
			public void beforeTaskInits() {
				setListShown(Boolean.FALSE);
			}

			@Override
			public void onTaskFinished(List<ClusterEntry> newsFromCompanyList, Boolean moreItemsAvailable) {
				moreItemsCanBeRetrieved = moreItemsAvailable;
				clusterEntriesFromCompanyList.addAll(newsFromCompanyList);
				renderViewsWith(clusterEntriesFromCompanyList);
				incrementCurrentOffset();
			}
		};

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bindViews();
		setListShown(false);
		currentOffset = 0;
		isFirstNewsRequest = true;
		// A view re-created after a rotation loads the first page again, in place of the entries kept.
		clusterEntriesFromCompanyList.clear();
		requestNewsFromCompanyAsyncTask = new RequestNewsFromCompanyAsyncTask(parentActivity, firstPageCallback);
		// The task gets the company id, the page size and the offset, all as strings; here that is
		// "10" and "0".
		requestNewsFromCompanyAsyncTask.execute(currentProfile.getCompanyTargetId(), String.valueOf(MAX_NEWS_FROM_COMPANY_TO_RETRIEVE), String.valueOf(currentOffset));
		Util.fixLagLoadingImagesOnListView(companyNewsListView);
	}

	private void bindViews() {
		companyNewsListView = getListView();
		// Each view brings a new list view, so the footer is built and added once per view.
		footerView = generateFooterView();
		loadMoreNewsFromCompanyButton = (Button) footerView.findViewById(R.id.load_more);
		companyNewsListView.addFooterView(footerView);
	}

	private View generateFooterView() {
		return ((LayoutInflater) parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item_button_load_more_view, null, false);
	}

	private void renderViewsWith(List<ClusterEntry> newsList) {
		// An empty combined list shows the no-news text; this happens only when the first page
		// brings nothing.
		if(newsList.isEmpty()) {
			setEmptyText(parentActivity.getString(R.string.new_from_single_company_fragment_no_news_text));
			setListShown(true);
		} else {
			int currentListViewPosition = 0;
			// For later pages, the first visible row is read before the adapter is replaced, so
			// the scroll position can be restored.
			if(!isFirstNewsRequest) {
				currentListViewPosition = companyNewsListView.getFirstVisiblePosition();
			}

			if(moreItemsCanBeRetrieved) {
				loadMoreNewsFromCompanyButton.setVisibility(View.VISIBLE);
				loadMoreNewsFromCompanyButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						requestNewsFromCompanyAsyncTask = new RequestNewsFromCompanyAsyncTask(parentActivity, new RequestNewsFromCompanyAsyncTask.Callback() {
							@Override
							public void beforeTaskInits() {
								setListShown(Boolean.FALSE);
							}

							@Override
							public void onTaskFinished(List<ClusterEntry> newsFromCompanyList, Boolean moreItemsAvailable) {
								moreItemsCanBeRetrieved = moreItemsAvailable;
								clusterEntriesFromCompanyList.addAll(newsFromCompanyList);
								renderViewsWith(clusterEntriesFromCompanyList);
								incrementCurrentOffset();
							}
						});
						// Uses the offset as it stands at the tap; it moves on only when a page
						// finishes.
						requestNewsFromCompanyAsyncTask.execute(currentProfile.getCompanyTargetId(), String.valueOf(MAX_NEWS_FROM_COMPANY_TO_RETRIEVE), String.valueOf(currentOffset));
					}
				});
			} else {
				loadMoreNewsFromCompanyButton.setVisibility(View.GONE);
			}

			// The adapter is rebuilt over the whole gathered list each time, so every entry
			// fetched so far shows.
			clusterEntriesListAdapter = new ClusterEntriesAdapter(getActivity(), R.layout.event_entry , newsList);
			companyNewsListView.setAdapter(clusterEntriesListAdapter);

			// Restores the row after the remembered one: a first visible position of 7 gives 8,
			// while 0, as on the first page, gives 0.
			int selectionPosition = (currentListViewPosition > 0) ? currentListViewPosition + 1 : 0;
			companyNewsListView.setSelectionFromTop(selectionPosition, 0);
			setListShown(true);
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		ClusterEntry clickedClusterEntry = clusterEntriesListAdapter.getItem(position);

		if(clickedClusterEntry != null) {
			Intent intent = new Intent(getActivity(), NewEventsActivity.class);
			intent.putExtra("cluster_entry", clickedClusterEntry);
			startActivity(intent);
		} else {
			LogUtil.e("", "Attempt to launch entry with null link");
		}
	}

	private void incrementCurrentOffset() {
		// Called after each page is appended; it also marks later renders as not the first, so the
		// scroll position is kept.
		currentOffset += MAX_NEWS_FROM_COMPANY_TO_RETRIEVE;
		isFirstNewsRequest = false;
	}

	private String addOffsetToUrl(String url) {
		String parameters = "&offset=" + currentOffset + "&limit=" + (MAX_NEWS_FROM_COMPANY_TO_RETRIEVE + 1);
		return String.format(url + parameters, "?", "&");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancels the task of the latest request, interrupting its thread if it is still running,
		// because the view its callback fills is going away.
		requestNewsFromCompanyAsyncTask.cancel(Boolean.TRUE);
	}



}
