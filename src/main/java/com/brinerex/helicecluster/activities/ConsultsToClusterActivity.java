/*
 * Lists the current user's consults to the cluster in pages of 10, with a load-more footer button,
 * and opens a detail screen for a tapped consult. requestConsultsFromServer sends the user id, the
 * page size and currentOffset. Its callback appends the page to clusterConsultList, records
 * whether more pages exist, rebuilds the list view and then advances the offset by 10. The list,
 * the offset and both flags are saved in the instance state and restored without a new request.
 * Returning from a new consult with RESULT_OK clears the list and starts again from offset 0.
 */
package com.brinerex.helicecluster.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.brinerex.helicecluster.HeliceApplication;
import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.adapters.ClusterConsultsListAdapter;
import com.brinerex.helicecluster.asynctask.RequestConsultsToClusterListAsyncTask;
import com.brinerex.helicecluster.model.ConsultToCluster;
import com.brinerex.helicecluster.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class ConsultsToClusterActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * These are the bundle keys used by onSaveInstanceState and by the restore in onCreate; the
     * request code pairs startActivityForResult with onActivityResult.
     */
    private static final String ARG_CLUSTER_CONSULTS_ARRAY = "cluster_consults_array";
    private static final String ARG_CLUSTER_CONSULTS_CURRENT_OFFSET = "cluster_consults_current_offset";
    private static final String ARG_CLUSTER_CONSULTS_IS_FIRST_REQUEST = "cluster_consults_is_first_request";
    private static final String ARG_CLUSTER_CONSULTS_MORE_ITEMS = "cluster_consults_more_items";
    private static final int NEW_CONSULT_TO_CLUSTER_REQUEST_CODE = 1001;

    private ListView clusterConsultsListView;
    /**
     * Holds every page received so far, in arrival order; the adapter is rebuilt from this whole
     * list on each render.
     */
    private List<ConsultToCluster> clusterConsultList;
    private ArrayAdapter clusterConsultsListAdapter;
    private String userId = null;
    /**
     * Offset of the next page to request: 0 at first, then 10, 20 and so on after each accepted
     * page.
     */
    private int currentOffset = 0;
    private Button loadMoreConsultsButton;
    private View footerView;
    private boolean moreItemsCanBeRetrieved;
    private View listIsEmptyTextView;
    /**
     * True until the first accepted page has been rendered; while true, rendering keeps the list
     * scrolled to the top.
     */
    private boolean isFirstConsultsRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cluster_consults);
        setupRotationForActivity(this, false);

        HeliceApplication app = getApplicationContext();
        userId = app.getSession().getUserId();
        LogUtil.d("Consults for user " + userId);

        bindViews();

        // On restore, the list, offset, first-request and more-items flags come from the bundle and
        // no request is made.
        if (savedInstanceState != null) {
            currentOffset = savedInstanceState.getInt(ARG_CLUSTER_CONSULTS_CURRENT_OFFSET, 0);
            isFirstConsultsRequest = savedInstanceState.getBoolean(ARG_CLUSTER_CONSULTS_IS_FIRST_REQUEST, true);
            // No default is given, so a bundle without this key yields false and the load-more
            // button is hidden.
            moreItemsCanBeRetrieved = savedInstanceState.getBoolean(ARG_CLUSTER_CONSULTS_MORE_ITEMS);
            clusterConsultList = savedInstanceState.getParcelableArrayList(ARG_CLUSTER_CONSULTS_ARRAY);
            renderViewsWith(clusterConsultList);
        } else {
            currentOffset = 0;
            isFirstConsultsRequest = true;
            clusterConsultList = new ArrayList<>();
            requestConsultsFromServer();
        }

    }

    private void bindViews() {
        clusterConsultsListView = (ListView) findViewById(R.id.activity_cluster_consults);
        listIsEmptyTextView = findViewById(android.R.id.empty);

        footerView = generateFooterView();
        loadMoreConsultsButton = (Button) footerView.findViewById(R.id.load_more);

        // The footer is added once here; renderViewsWith only toggles the button inside it.
        clusterConsultsListView.addFooterView(footerView);
    }

    private View generateFooterView() {
        return ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.list_item_button_load_more_view, null, false);
    }

    private void renderViewsWith(List<ConsultToCluster> consultList) {
        if (consultList.isEmpty()) {
            // For an empty list only the empty view is set; the adapter and the load-more button
            // are left as they were.
            clusterConsultsListView.setEmptyView(listIsEmptyTextView);
        } else {
            int currentListViewPosition = 0;
            if (!isFirstConsultsRequest) {
                // The first visible row is read before the new adapter resets the list, so after a
                // load-more the user stays where they were.
                currentListViewPosition = clusterConsultsListView.getFirstVisiblePosition();
            }
            if (moreItemsCanBeRetrieved) {
                loadMoreConsultsButton.setVisibility(View.VISIBLE);
                loadMoreConsultsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestConsultsFromServer();
                    }
                });
            } else {
                loadMoreConsultsButton.setVisibility(View.GONE);
            }
            // Each render wraps the whole accumulated list in a new adapter, not just the newest
            // page.
            clusterConsultsListAdapter = new ClusterConsultsListAdapter(getApplicationContext(), consultList);
            clusterConsultsListView.setAdapter(clusterConsultsListAdapter);
            clusterConsultsListView.setOnItemClickListener(this);
            // First visible row 7 is restored as 7. Row 0 keeps the list at the top.
            int scrollPosition = currentListViewPosition > 0 ? currentListViewPosition : 0;
            clusterConsultsListView.setSelectionFromTop(scrollPosition, 0);
        }
    }

    private void requestConsultsFromServer() {
        // The offset is captured when the request starts so that the callback can compare it with
        // currentOffset.
        final int requestedOffset = currentOffset;
        // The request arguments are all strings: the user id, the page size 10 and the current
        // offset; this page size must match the step in incrementCurrentOffset.
        new RequestConsultsToClusterListAsyncTask(this, new RequestConsultsToClusterListAsyncTask.Callback() {
            @Override
            public void onTaskFinished(List<ConsultToCluster> retrievedClusterConsultList, Boolean moreItemsAvailable) {
                // An answer for an offset already passed (a second tap before the first answer)
                // is dropped.
                if (requestedOffset != currentOffset) {
                    return;
                }
                clusterConsultList.addAll(retrievedClusterConsultList);
                moreItemsCanBeRetrieved = moreItemsAvailable;
                renderViewsWith(clusterConsultList);
                // The offset advances only after the page is appended, so a dropped answer leaves
                // it unchanged and the same page can be requested again.
                incrementCurrentOffset();
            }
        }).execute(userId, String.valueOf(10), String.valueOf(currentOffset));
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Clearing first keeps repeated prepare calls from adding the add-consult item more than
        // once.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_add_consult, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            case R.id.menu_add_consult:
                Intent intent = new Intent(getApplicationContext(), NewConsultToClusterActivity.class);
                startActivityForResult(intent, NEW_CONSULT_TO_CLUSTER_REQUEST_CODE);
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list has a footer but no header, so a row's position indexes the adapter directly.
        ConsultToCluster itemSelected = (ConsultToCluster) clusterConsultsListAdapter.getItem(position);
        Intent intent = new Intent(getApplicationContext(), ClusterConsultDetailActivity.class);
        intent.putExtra("consultTitle", itemSelected.getTitle());
        intent.putExtra("consultText", itemSelected.getConsult());
        intent.putExtra("consultDate", itemSelected.getDate());
        startActivity(intent);
    }

    // Advances by the page size requested from the server
    private void incrementCurrentOffset() {
        currentOffset += 10;
        isFirstConsultsRequest = false;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The cast holds because the list is always created as an ArrayList or restored from the
        // bundle's ArrayList.
        outState.putParcelableArrayList(ARG_CLUSTER_CONSULTS_ARRAY, (ArrayList) clusterConsultList);
        outState.putInt(ARG_CLUSTER_CONSULTS_CURRENT_OFFSET, currentOffset);
        outState.putBoolean(ARG_CLUSTER_CONSULTS_IS_FIRST_REQUEST, isFirstConsultsRequest);
        outState.putBoolean(ARG_CLUSTER_CONSULTS_MORE_ITEMS, moreItemsCanBeRetrieved);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d("RequestCode: " + requestCode + " ResultCode: " + resultCode);
        if (requestCode == NEW_CONSULT_TO_CLUSTER_REQUEST_CODE  && resultCode == RESULT_OK) {
            // After a new consult, the list resets to offset 0. A request still pending for, say,
            // offset 10 is dropped when it answers, because 10 no longer equals the reset offset
            // 0.
            currentOffset = 0;
            isFirstConsultsRequest = true;
            clusterConsultList = new ArrayList<>();
            requestConsultsFromServer();
        }
    }

}
