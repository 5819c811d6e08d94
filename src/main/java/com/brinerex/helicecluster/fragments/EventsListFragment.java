/*
 * Lists cluster entries and opens a tapped one in NewEventsActivity. The caller passes entries
 * through loadData, which builds a new adapter and records their count for getCountEntries. When
 * the view is created, the list gets its divider, and if no connected network is found it shows an
 * offline message in place of the loading state.
 */
package com.brinerex.helicecluster.fragments;

import android.app.Fragment;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.activities.BaseActivity;
import com.brinerex.helicecluster.activities.NewEventsActivity;
import com.brinerex.helicecluster.adapters.ClusterEntriesAdapter;
import com.brinerex.helicecluster.model.ClusterEntry;
import com.brinerex.helicecluster.utils.Util;

import java.util.List;

public class EventsListFragment extends ListFragment {

	private ClusterEntriesAdapter entriesAdapter;
	private final static String TAG ="EventsListFragment";
	private int countEntries;
    private Fragment frag;

	/**
	 * May be called with null; the count is then 0, and the adapter is built over whatever list is
	 * given.
	 */
	public void loadData(List<ClusterEntry> argSameDateEntriesToShowList) {
		
		entriesAdapter = new ClusterEntriesAdapter(getActivity(), R.layout.event_entry , argSameDateEntriesToShowList);
		setListAdapter(entriesAdapter);
		countEntries = (argSameDateEntriesToShowList == null) ? 0 : argSameDateEntriesToShowList.size();
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        frag = getFragmentManager().findFragmentById(R.id.eventsListFragment);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

        getListView().setDivider(this.getResources().getDrawable(R.drawable.divider_helice_listview));
        // setDividerHeight takes pixels, so the height is one dp converted by dpToPx plus 5 more
        // pixels.
        getListView().setDividerHeight(BaseActivity.dpToPx(1) + 5);

        // Check if there is a network connection
        ConnectivityManager connMgr = (ConnectivityManager)
                getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // Having no active network and having one that is not yet connected both count as offline.
        if (networkInfo == null || !networkInfo.isConnected()) {
            // Display message if there is no network connection
            setListShown(true);
            setEmptyText(getText(R.string.network_off));
        }
        Util.fixLagLoadingImagesOnListView(getListView());
	}



	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// position indexes the adapter from the last loadData call, so loadData must have run
		// before any tap.
		ClusterEntry clickedClusterEntry = entriesAdapter.getItem(position);
		
		if(clickedClusterEntry != null) {
			
			Intent intent = new Intent(getActivity(), NewEventsActivity.class);
			intent.putExtra("cluster_entry", clickedClusterEntry);
            startActivity(intent);
		} else {
			Log.e(TAG, "Attempt to launch entry with null link");
		}
	}

	/**
	 * Reflects only the latest loadData call, not any later change to that list.
	 */
	public int getCountEntries() {
		return countEntries;
	}
}
