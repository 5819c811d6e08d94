/*
 * Lists publication categories fetched in the background and opens a detail screen for the tapped
 * category. When the view is created it checks connectivity. Offline, it shows a network message.
 * Online, it starts GetClusterPublicationListAsyncTask, whose callback picks an error, empty or
 * populated state and keeps the list. The kept list is written to saved state and read back in
 * onActivityCreated, while the adapter is built only in the fetch callback. onDestroyView cancels
 * the task so that its callback does not fill a view that is gone.
 */
package com.brinerex.helicecluster.fragments;

import android.app.Fragment;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.activities.BaseActivity;
import com.brinerex.helicecluster.activities.BaseFragmentActivity;
import com.brinerex.helicecluster.activities.ClusterPublicationsTypeActivity;
import com.brinerex.helicecluster.adapters.PublicationsAdapter;
import com.brinerex.helicecluster.asynctask.GetClusterPublicationListAsyncTask;
import com.brinerex.helicecluster.json.ClusterPublication;
import com.brinerex.helicecluster.json.PublicationCategory;

import java.util.ArrayList;
import java.util.List;

public class ClusterPublicationsListFragment extends ListFragment {

    private PublicationsAdapter pubAdapterJSON;

    /**
     * Bundle key under which the fetched categories are saved and restored.
     */
    private static final String ARG_CLUSTER_PUBLICATIONS_ARRAY = "cluster_publications";

    /**
     * Starts empty so that a save before any fetch writes an empty list.
     */
    private List<PublicationCategory> clusterPublicationsList = new ArrayList<>();
    private BaseFragmentActivity parentActivity;
    private Fragment frag;
    /**
     * Held only so that onDestroyView can cancel the fetch.
     */
    private AsyncTask<?, ?, ?> publicationsTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get activity's action bar controller
        parentActivity = (BaseFragmentActivity) getActivity();
        frag = getFragmentManager().findFragmentById(R.id.publications_listfragment);


    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // add a separator line between list items
        getListView().setDivider(getResources().getDrawable(R.drawable.divider_helice_listview));
        // The divider is 1dp converted to pixels, plus 5 pixels.
        getListView().setDividerHeight(BaseActivity.dpToPx(1) + 5);


        ConnectivityManager connMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, so both null and
        // disconnected lead to the offline message.
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected()) {
            // Get cluster publicationCategory in background
            publicationsTask = new GetClusterPublicationListAsyncTask(getActivity(), new GetClusterPublicationListAsyncTask.Callback() {
                @Override
                public void onTaskFinished(List<PublicationCategory> publicationCategoryList) {
                    // Shown in every outcome so that the progress view is replaced by the list or
                    // the empty text.
                    ClusterPublicationsListFragment.this.setListShown(true);

                    // A null list is treated as a failed fetch; an empty one means there are no
                    // publications.
                    if (publicationCategoryList == null) {
                        ClusterPublicationsListFragment.this.setEmptyText(getText(R.string.rss_error));
                    } else {
                        if (publicationCategoryList.size() == 0) {
                            ClusterPublicationsListFragment.this.setEmptyText(ClusterPublicationsListFragment.this.getText(R.string.emptyPublications));
                        } else {
                            // Kept so that onSaveInstanceState can write it.
                            clusterPublicationsList = publicationCategoryList;
                            pubAdapterJSON = new PublicationsAdapter(ClusterPublicationsListFragment.this.getActivity(), R.layout.list_item_entry, publicationCategoryList);
                            ClusterPublicationsListFragment.this.setListAdapter(pubAdapterJSON);
                        }
                    }
                }
            }).execute();
        } else {
            // Offline, no task is started, so publicationsTask stays null unless it was set
            // earlier.
            setListShown(true);
            setEmptyText(getText(R.string.network_off));
        }
    }


    @Override
    public void onDestroyView() {
        // The callback fills this view, so a fetch still running is cancelled with it.
        if (publicationsTask != null) publicationsTask.cancel(true);
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Read before the super call, so the list is in place before the framework restores
            // the list view.
            clusterPublicationsList = savedInstanceState.getParcelableArrayList(ARG_CLUSTER_PUBLICATIONS_ARRAY);
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Re-centres the action bar title for the new configuration.
        parentActivity.centerActionBarTitle();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Copied into an ArrayList because the bundle stores only that type.
        outState.putParcelableArrayList(ARG_CLUSTER_PUBLICATIONS_ARRAY, new ArrayList<>(clusterPublicationsList));
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Reads from the adapter, so taps rely on a populated fetch having built it.
        PublicationCategory publicationCategory = pubAdapterJSON.getItem(position);
        String title = publicationCategory.getTitle();
        String desc = publicationCategory.getDesc();
        String img = publicationCategory.getImg();
        // The cast requires getPubs to return an ArrayList at runtime.
        ArrayList<ClusterPublication> pubs = (ArrayList<ClusterPublication>) publicationCategory.getPubs();
        Intent intent = new Intent(getActivity(), ClusterPublicationsTypeActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("desc", desc);
        intent.putExtra("imagenPub", img);
        intent.putParcelableArrayListExtra("pubs", pubs);
        startActivity(intent);
    }

}
