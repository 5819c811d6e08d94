package com.brinerex.helicecluster.fragments;

import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ListView;

import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.activities.BaseActivity;
import com.brinerex.helicecluster.activities.NewEventsActivity;
import com.brinerex.helicecluster.adapters.ClusterEntriesAdapter;
import com.brinerex.helicecluster.asynctask.RequestClusterNewsAsyncTask;
import com.brinerex.helicecluster.model.ClusterEntry;
import com.brinerex.helicecluster.utils.LogUtil;
import com.brinerex.helicecluster.utils.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * List of cluster news entries. The list is fetched when the view is first created; after
 * recreation it is rebuilt from the saved bundle instead, when the bundle holds it.
 */
public class RssListEventsFragment extends ListFragment {

    private static final String BUNDLE_NEWS = "BUNDLE_NEWS";
    List<ClusterEntry> listNews;
    private static final String TAG = "RssListFragment";
    private ClusterEntriesAdapter entriesAdapter;
    private RequestClusterNewsAsyncTask requestClusterNewsAsyncTask;

    public RssListEventsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is retained across configuration changes, so listNews and the task
        // reference survive activity recreation.
        setRetainInstance(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setDivider(getResources().getDrawable(R.drawable.divider_helice_listview));
        // Spacing between rows is 1dp converted to pixels plus 5 raw pixels.
        getListView().setDividerHeight(BaseActivity.dpToPx(1) + 5);

        if (savedInstanceState != null && savedInstanceState.containsKey(BUNDLE_NEWS)) {
            // This key is present only if listNews was non-null when state was saved. If it is
            // missing, as after a request cancelled with the old view, the news are fetched again.
            List<ClusterEntry> newsRecovered = savedInstanceState.getParcelableArrayList(BUNDLE_NEWS);
            if (newsRecovered != null) {
                loadNewsOnView(newsRecovered);
            }
        } else {
            ConnectivityManager connMgr = (ConnectivityManager)
                    getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            // is there is connectivity, fetches data
            // from server
            if (networkInfo != null && networkInfo.isConnected()) {
                // A previous request that is still running is cancelled before the field is
                // overwritten, so only one task feeds this list.
                cancelAsyncTask();
                requestClusterNewsAsyncTask = new RequestClusterNewsAsyncTask(getActivity(), new RequestClusterNewsAsyncTask.Callback() {


                    @Override
                    public void beforeTaskInit() {
                        setEmptyText(getText(R.string.network_off));
                        setListShown(false);
                    }

                    @Override
                    public void onTaskFinished(List<ClusterEntry> entryList) {
                        loadNewsOnView(entryList);

                    }

                    @Override
                    public void onTaskCancelled() {
                        setListShown(true);
                    }

                });
                requestClusterNewsAsyncTask.execute();
            } else {
                // else, shows message.
                setListShown(true);
                setEmptyText(getText(R.string.network_off));
            }
        }
        Util.fixLagLoadingImagesOnListView(getListView());
    }

    /**
     * Cancel running task if exists.
     */
    @Override
    public void onDestroyView() {
        // The task is cancelled before the view hierarchy is torn down, while the list view still
        // exists.
        cancelAsyncTask();
        super.onDestroyView();
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // get cluster entry object for clicked position.
        super.onListItemClick(listView, view, position, id);
        // entriesAdapter is assigned only in loadNewsOnView, so clicks are expected only after
        // some list has been loaded.
        ClusterEntry clickedClusterEntry = entriesAdapter.getItem(position);

        if (clickedClusterEntry != null) {
            Intent intent = new Intent(getActivity(), NewEventsActivity.class);
            intent.putExtra("cluster_entry", clickedClusterEntry);
            startActivity(intent);
        } else {
            LogUtil.e(TAG, "Attempt to launch entry with null link");
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (listNews != null) {
            // The cast requires listNews to be an ArrayList. Lists handed to loadNewsOnView must
            // be ArrayList instances, or saving throws ClassCastException.
            outState.putParcelableArrayList(BUNDLE_NEWS, (ArrayList<? extends Parcelable>) listNews);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Load events data on the view.
     *
     * @param news list of events entries.
     */
    private void loadNewsOnView(List<ClusterEntry> news) {
        listNews = news;
        setListShown(true);
        entriesAdapter = new ClusterEntriesAdapter(getActivity(), R.layout.event_entry, news);
        setListAdapter(entriesAdapter);

    }

    /**
     * Cancel running task if exists.
     */
    private void cancelAsyncTask() {
        // Only a RUNNING task is cancelled. PENDING and FINISHED tasks are left as they are.
        if (requestClusterNewsAsyncTask != null && requestClusterNewsAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            requestClusterNewsAsyncTask.cancel(true);
        }
    }
}
