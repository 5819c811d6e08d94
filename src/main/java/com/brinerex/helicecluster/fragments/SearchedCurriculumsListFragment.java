/*
 * Loads CVs matching a category filter and an experience filter, requesting ten per page, and
 * downloads and opens the CV whose row is tapped. newInstance stores the filters as arguments.
 * onViewCreated either reads them and starts the first request through performRequestCurriculums,
 * or takes filters, offset and list from saved state and redraws. Each finished page is appended
 * to searchedCurriculumsList, drawn by renderViewsWith, and advances currentOffset by ten; the
 * load-more footer calls performRequestCurriculums again. A tap starts a download guarded by
 * isCurrentlyDownloading, and the finished file is opened in an external viewer, or a dialog
 * appears when no viewer exists.
 */
package com.brinerex.helicecluster.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListFragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.adapters.CurriculumVitaeListAdapter;
import com.brinerex.helicecluster.asynctask.DownloadCVAsyncTask;
import com.brinerex.helicecluster.asynctask.RequestCurriculumsForSearchUrlAsyncTask;
import com.brinerex.helicecluster.model.CurriculumVitae;
import com.brinerex.helicecluster.model.FileHolder;
import com.brinerex.helicecluster.utils.LogUtil;
import com.brinerex.helicecluster.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class SearchedCurriculumsListFragment extends ListFragment {

	/**
	 * Page size for each request and the amount currentOffset grows after each page arrives,
	 * giving offsets 0, 10, 20.
	 */
	private static final int MAX_CURRICULUMS_TO_RETRIEVE = 10;

	private static final String ARG_SEARCHED_CURRICULUMS_IS_FIRST_REQUEST = "searched_curriculums_is_first_request";
	private static final String ARG_SEARCHED_CURRICULUMS_ARRAY = "searched_curriculums_array";
	private static final String ARG_SEARCHED_CURRICULUMS_CURRENT_OFFSET = "searched_curriculums_current_offset";
	private static final String ARG_SEARCHED_CURRICULUMS_CATEGORY_FILTER = "searched_curriculums_technologies_filter";
	private static final String ARG_SEARCHED_CURRICULUMS_EXPERIENCE_FILTER = "searched_curriculums_experience_filter";
	/**
	 * Prevents a second download from starting from a tap. It is set in beforeTaskStarts and
	 * cleared in onTaskFinished, onTaskCancelled and ifFileNotFound.
	 */
	private boolean isCurrentlyDownloading = false;

	private int currentOffset = 0;
	/**
	 * Both filters start empty and are replaced from the arguments or saved state; the request
	 * sends experience first, then category.
	 */
	private String categoryFilter = "";
	private String experienceFilter = "";

	/**
	 * True until the first page is rendered, so that render keeps the list at the top.
	 */
	private boolean isFirstCurriculumsRequest;
	/**
	 * All CVs loaded across pages; a row position indexes into it, both for logging and for
	 * choosing the CV to download.
	 */
	private List<CurriculumVitae> searchedCurriculumsList;
	private boolean moreItemsCanBeRetrieved;

	private Activity parentActivity;
	private RequestCurriculumsForSearchUrlAsyncTask requestCurriculumsAsyncTask;
	private ListView searchedCurriculumsListView;
	private CurriculumVitaeListAdapter searchedCurriculumsListAdapter;
	private Button loadMoreCurriculumsButton;
	private View footerView;

	public SearchedCurriculumsListFragment() {
	}

	/**
	 * @return Creates a new instance of the fragment, setting the initial state
	 * accordingly.
	 */
	public static SearchedCurriculumsListFragment newInstance(String categoryFilter, String experienceFilter) {
		SearchedCurriculumsListFragment fragmentFirst = new SearchedCurriculumsListFragment();
		Bundle args = new Bundle();
		args.putString(ARG_SEARCHED_CURRICULUMS_CATEGORY_FILTER, categoryFilter);
		args.putString(ARG_SEARCHED_CURRICULUMS_EXPERIENCE_FILTER, experienceFilter);
		fragmentFirst.setArguments(args);
		return fragmentFirst;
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
		// Kept across activity recreation, so the list, offset and filters survive a rotation.
		setRetainInstance(true);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Any request not yet cancelled is cancelled when the view goes, whether or not it is
		// still running.
		if (requestCurriculumsAsyncTask != null && !requestCurriculumsAsyncTask.isCancelled()) {
			requestCurriculumsAsyncTask.cancel(true);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bindViews();
		setListShown(false);
		// With saved state, the stored list is redrawn without a network call.
		if (savedInstanceState != null) {
			categoryFilter = savedInstanceState.getString(ARG_SEARCHED_CURRICULUMS_CATEGORY_FILTER);
			experienceFilter = savedInstanceState.getString(ARG_SEARCHED_CURRICULUMS_EXPERIENCE_FILTER);
			currentOffset = savedInstanceState.getInt(ARG_SEARCHED_CURRICULUMS_CURRENT_OFFSET, 0);
			isFirstCurriculumsRequest = savedInstanceState.getBoolean(ARG_SEARCHED_CURRICULUMS_IS_FIRST_REQUEST, true);
			searchedCurriculumsList = savedInstanceState.getParcelableArrayList(ARG_SEARCHED_CURRICULUMS_ARRAY);
			renderViewsWith(searchedCurriculumsList);
		} else {
			if (getArguments() != null) {
				categoryFilter = getArguments().getString(ARG_SEARCHED_CURRICULUMS_CATEGORY_FILTER);
				experienceFilter = getArguments().getString(ARG_SEARCHED_CURRICULUMS_EXPERIENCE_FILTER);
			}
			currentOffset = 0;
			isFirstCurriculumsRequest = true;
			searchedCurriculumsList = new ArrayList<CurriculumVitae>();
			// First page request: page size 10 at offset 0.
			performRequestCurriculums();
		}
		Util.fixLagLoadingImagesOnListView(searchedCurriculumsListView);
	}

	private void bindViews() {
		searchedCurriculumsListView = getListView();
		footerView = generateFooterView();
		loadMoreCurriculumsButton = (Button) footerView.findViewById(R.id.load_more);
		// The footer is added before renderViewsWith sets the adapter.
		searchedCurriculumsListView.addFooterView(footerView);
	}

	private View generateFooterView() {
		LayoutInflater inflater = (LayoutInflater) parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(R.layout.list_item_button_load_more_view, null, false);
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		LogUtil.d("Curriculum clicked at position " + position + ": " + searchedCurriculumsList.get(position).toString());
		// A tap during a download is ignored with no message.
		if (!isCurrentlyDownloading) {
			// A new download task per tap, as each AsyncTask runs only once; success opens the
			// file, while cancellation or a missing file shows a short toast.
			DownloadCVAsyncTask downloadCVAsyncTask = new DownloadCVAsyncTask(parentActivity, new DownloadCVAsyncTask.Callback() {

				@Override
				public void beforeTaskStarts() {
					isCurrentlyDownloading = true;
				}

				@Override
				public void onTaskFinished(FileHolder file) {
					isCurrentlyDownloading = false;
					openCurriculumFile(file);
				}

				@Override
				public void onTaskCancelled(FileHolder file) {
					isCurrentlyDownloading = false;
					Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.stopDownload), Toast.LENGTH_SHORT).show();
				}

				@Override
				public void ifFileNotFound() {
					isCurrentlyDownloading = false;
					Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.file_not_found), Toast.LENGTH_SHORT).show();
				}
			});
			downloadCVAsyncTask.execute(searchedCurriculumsList.get(position));
		}
	}

	private void performRequestCurriculums() {
		// Each call builds a new task, as an AsyncTask runs only once; this method serves both the
		// first page and every load-more tap.
		requestCurriculumsAsyncTask = new RequestCurriculumsForSearchUrlAsyncTask(parentActivity, new RequestCurriculumsForSearchUrlAsyncTask.Callback() {
			@Override
			public void beforeTaskStarts() {
				setListShown(false);
			}

			@Override
			public void onTaskFinished(List<CurriculumVitae> retrievedCvsList, Boolean moreItemsAvailable) {
				// Pages accumulate; renderViewsWith, not this callback, shows the list again.
				searchedCurriculumsList.addAll(retrievedCvsList);
				moreItemsCanBeRetrieved = moreItemsAvailable;
				renderViewsWith(searchedCurriculumsList);
				// Advanced after rendering, so the first render still sees
				// isFirstCurriculumsRequest as true.
				incrementCurrentOffset();
			}
		});
		// Sends experience, category, page size and offset; the third page, for example, asks for
		// 10 items at offset 20.
		requestCurriculumsAsyncTask.execute(experienceFilter, categoryFilter,
				String.valueOf(MAX_CURRICULUMS_TO_RETRIEVE), String.valueOf(currentOffset));
	}

	private void renderViewsWith(List<CurriculumVitae> curriculumVitaeList) {
		// An empty list shows the no-results text instead of rows.
		if (curriculumVitaeList.isEmpty()) {
			setEmptyText(parentActivity.getString(R.string.activity_search_curriculums_empty_listview_text));
			setListShown(true);
		} else {
			int currentListViewPosition = 0;
			if (!isFirstCurriculumsRequest) {
				// On later pages the first visible row is read before the adapter is swapped, so
				// the view can return near it.
				currentListViewPosition = searchedCurriculumsListView.getFirstVisiblePosition();
			}
			if (moreItemsCanBeRetrieved) {
				loadMoreCurriculumsButton.setVisibility(View.VISIBLE);
				// The listener is set again on each render; each tap loads the next page through
				// performRequestCurriculums.
				loadMoreCurriculumsButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						performRequestCurriculums();
					}
				});
			} else {
				loadMoreCurriculumsButton.setVisibility(View.GONE);
			}
			// Rebuilt over the full accumulated list every time.
			searchedCurriculumsListAdapter = new CurriculumVitaeListAdapter(parentActivity, curriculumVitaeList);
			searchedCurriculumsListView.setAdapter(searchedCurriculumsListAdapter);
			int selectionPosition = 0;
			// Example: with row 7 first visible the list reopens with row 8 at the top; from row 0
			// it stays at the top.
			if (currentListViewPosition > 0) {
				selectionPosition = currentListViewPosition + 1;
			}
			searchedCurriculumsListView.setSelectionFromTop(selectionPosition, 0);
			setListShown(true);
		}
	}

	/**
	 * These keys must match the ones read back in onViewCreated.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString(ARG_SEARCHED_CURRICULUMS_CATEGORY_FILTER, categoryFilter);
		outState.putString(ARG_SEARCHED_CURRICULUMS_EXPERIENCE_FILTER, experienceFilter);
		outState.putInt(ARG_SEARCHED_CURRICULUMS_CURRENT_OFFSET, currentOffset);
		outState.putBoolean(ARG_SEARCHED_CURRICULUMS_IS_FIRST_REQUEST, isFirstCurriculumsRequest);
		// Copied into an ArrayList, the type the bundle method takes.
		outState.putParcelableArrayList(ARG_SEARCHED_CURRICULUMS_ARRAY, new ArrayList<CurriculumVitae>(searchedCurriculumsList));
		super.onSaveInstanceState(outState);
	}

	private void incrementCurrentOffset() {
		// For example, offset 10 becomes 20 after the second page.
		currentOffset += MAX_CURRICULUMS_TO_RETRIEVE;
		isFirstCurriculumsRequest = false;
	}

	private void openCurriculumFile(FileHolder curriculumFileHolder) {

		// Asks an installed app to view the downloaded file, using the file type carried by the
		// holder.
		Intent cvIntent = new Intent(Intent.ACTION_VIEW);
		Uri path = Uri.fromFile(curriculumFileHolder.getFile());
		cvIntent.setDataAndType(path, curriculumFileHolder.getFileType());
		cvIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		try {
			startActivity(cvIntent);
		} catch (ActivityNotFoundException e) {
			// No app can show this type, so a dialog tells the user; any other launch error is
			// only logged.
			showNoAppFoundForViewingCurriculumDialog();
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	private void showNoAppFoundForViewingCurriculumDialog() {
		final Dialog dialog = new Dialog(parentActivity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_login_single_text);

		((TextView) dialog.findViewById(R.id.dialog_message_text)).setText(R.string.contDialogCV);

		// The dialog is shown before its button is looked up; the decline button only closes it.
		dialog.show();

		Button declineButton = (Button) dialog.findViewById(R.id.declineButton);
		declineButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
}
