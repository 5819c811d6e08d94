/*
 * Lists messages fetched for the session's user in pages, using an async task, a list adapter and
 * a load-more footer button. onCreate either starts a fresh fetch or rebuilds the list from the
 * saved bundle. A fresh fetch happens on a push launch or when there is no saved state. Each task
 * callback appends its page to the shared list, advances the offset and re-renders.
 * renderViewsWith builds a new adapter every time and keeps the scroll position. Tapping a row
 * opens a detail screen, and back from a push launch goes to MainActivity instead of closing.
 */
package com.brinerex.helicecluster.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.brinerex.helicecluster.HeliceApplication;
import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.adapters.ClusterMessagesListAdapter;
import com.brinerex.helicecluster.asynctask.RequestMessageListFromClusterAsyncTask;
import com.brinerex.helicecluster.model.MessageFromCluster;
import com.brinerex.helicecluster.utils.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows messages in pages of MAX_MESSAGES_RETRIEVED. Each page is appended to clusterMessagesList,
 * and the footer button asks for the next page. The list, offset, first-request and more-items
 * flags are kept in the saved state bundle.
 */
public class ClusterMessagesActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Only the presence of this extra is checked, never its value. It wins over saved state, so a
     * push-launched screen always refetches from offset 0.
     */
    public static final String ARG_CALLED_FROM_PUSH_NOTIFICATION = "cluster_messages_called_from_push_notification";

    private static final String ARG_CLUSTER_MESSAGES_ARRAY = "cluster_messages_array";
    private static final String ARG_CLUSTER_MESSAGES_CURRENT_OFFSET = "cluster_messages_current_offset";
    private static final String ARG_CLUSTER_MESSAGES_IS_FIRST_REQUEST = "cluster_messages_is_first_request";
    private static final String ARG_CLUSTER_MESSAGES_MORE_ITEMS = "cluster_messages_more_items";

    /**
     * This is both the limit sent with each request and the step added to the offset after each
     * answer, so requests ask for offsets 0, 10, 20 and so on.
     */
    private static final int MAX_MESSAGES_RETRIEVED = 10;

    private static final String TAG_CLUSTER_MESSAGE_TITLE = "titulo";
    private static final String TAG_CLUSTER_MESSAGE_TEXT = "mensaje";
    private static final String TAG_CLUSTER_MESSAGE_DATE = "fecha";

    /**
     * Set in both branches of onCreate before onBackPressed can read it.
     */
    private Boolean initFromPush;
    private ListView clusterMessagesListView = null;
    private int currentOffset = 0;
    private ArrayAdapter clusterMessageListAdapter = null;
    /**
     * Stays true until the first answer is handled; while it is true, renderViewsWith scrolls to
     * the top instead of keeping the current row.
     */
    private boolean isFirstMessageRequest = true;

    private String userId;
    private List<MessageFromCluster> clusterMessagesList;
    private Button loadMoreMessagesButton;
    private View footerView;
    private View listIsEmptyTextView;
    /**
     * Holds the last more-items flag from the task, or the restored one; it decides whether the
     * footer button is shown.
     */
    private boolean moreItemsCanBeRetrieved;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cluster_messages);

        setupRotationForActivity(ClusterMessagesActivity.this, false);
        // Views must be bound before any renderViewsWith call, because both the restore path and
        // the task callback use the list view and the footer button.
        bindViews();

        HeliceApplication app = getApplicationContext();
        userId = app.getSession().getUserId();

        Intent receivedIntent = getIntent();
        // The push check comes first, so even a non-null savedInstanceState is ignored when the
        // intent carries the extra.
        if (receivedIntent != null && receivedIntent.hasExtra(ARG_CALLED_FROM_PUSH_NOTIFICATION)) {
            initFromPush = true;
            initActivityForFirsTime();

        } else {
            initFromPush = false;

            if (savedInstanceState != null){
                // A restore does no network request.
                clusterMessagesList = savedInstanceState.getParcelableArrayList(ARG_CLUSTER_MESSAGES_ARRAY);
                currentOffset = savedInstanceState.getInt(ARG_CLUSTER_MESSAGES_CURRENT_OFFSET, 0);
                isFirstMessageRequest = savedInstanceState.getBoolean(ARG_CLUSTER_MESSAGES_IS_FIRST_REQUEST, true);
                // Defaults to false when the key is absent, which hides the load-more button.
                moreItemsCanBeRetrieved = savedInstanceState.getBoolean(ARG_CLUSTER_MESSAGES_MORE_ITEMS);
                renderViewsWith(clusterMessagesList);

            } else {
                initActivityForFirsTime();
            }
        }
    }

    /**
     * Resets the list, offset and first-request flag, then asks for the page at offset 0.
     */
    private void initActivityForFirsTime() {
        clusterMessagesList = new ArrayList<MessageFromCluster>();
        currentOffset = 0;
        isFirstMessageRequest = true;
        requestMessageListFromServer();
    }

    /**
     * The offset is read when the task is created. It advances only after the callback runs, so
     * an answer for an offset already passed (a second tap before the first answer) is dropped.
     */
    private void requestMessageListFromServer() {
        // The offset is captured here so the callback can compare it with the live field.
        final int requestedOffset = currentOffset;
        // The task receives three strings in this order: user id, page size and offset.
        new RequestMessageListFromClusterAsyncTask(this, new RequestMessageListFromClusterAsyncTask.Callback() {
            @Override
            public void onTaskFinished(List<MessageFromCluster> retrievedMessageList, Boolean moreItemsAvailable) {
                if (requestedOffset != currentOffset) {
                    return;
                }
                // The page is appended to the same list object that the adapter is built over. The
                // list is never null here, because it is created in initActivityForFirsTime or
                // restored.
                clusterMessagesList.addAll(retrievedMessageList);
                moreItemsCanBeRetrieved = moreItemsAvailable;
                // The offset is advanced before rendering. An answer for offset 0 moves the offset
                // to 10 and clears the first-request flag, so the next tap asks for offset 10.
                incrementCurrentOffset();
                renderViewsWith(clusterMessagesList);
            }
        }).execute(userId, String.valueOf(MAX_MESSAGES_RETRIEVED), String.valueOf(currentOffset));
    }

    private void bindViews() {
        clusterMessagesListView = (ListView) findViewById(R.id.activity_cluster_messages_listview);
        loadMoreMessagesButton = generateLoadMoreMessagesButton();
        listIsEmptyTextView = findViewById(android.R.id.empty);
        footerView = generateFooterView();
        // The button that later gets its visibility and click listener set is the one inside the
        // inflated footer layout.
        loadMoreMessagesButton = (Button) footerView.findViewById(R.id.load_more);
        // The footer is added once, before any adapter is set. renderViewsWith only shows or hides
        // the button inside it.
        clusterMessagesListView.addFooterView(footerView);


    }

    private View generateFooterView() {
        final LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated without a parent; the list view attaches it as its footer.
        return li.inflate(R.layout.list_item_button_load_more_view, null, false);
    }

    private Button generateLoadMoreMessagesButton() {
        Button button = new Button(ClusterMessagesActivity.this);
        button.setId(Util.generateViewId());
        button.setBackground(getResources().getDrawable(R.drawable.button_helice));
        button.setTextColor(getResources().getColor(R.color.white));
        button.setTypeface(Typeface.DEFAULT_BOLD);
        button.setText(getString(R.string.activity_cluster_messages_button_load_more_messages));
        return button;
    }

    private void renderViewsWith(List<MessageFromCluster> messagesList) {

        // An empty list only attaches the empty view. The adapter and the button are left
        // untouched, for example when the first answer has no messages.
        if (messagesList.isEmpty()) {
            clusterMessagesListView.setEmptyView(listIsEmptyTextView);

        } else {
            int currentListViewPosition = 0;
            if (!(isFirstMessageRequest)) {
                // The first visible row is read before the adapter is replaced, because setting a
                // new adapter resets the scroll position.
                currentListViewPosition = clusterMessagesListView.getFirstVisiblePosition();
            }

            if (moreItemsCanBeRetrieved) {
                loadMoreMessagesButton.setVisibility(View.VISIBLE);
                // The listener is set again on every render. Each tap requests the page at
                // whatever currentOffset holds at that moment.
                loadMoreMessagesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        requestMessageListFromServer();
                    }
                });
            } else {
                loadMoreMessagesButton.setVisibility(View.GONE);
            }

            // A new adapter is built over the whole accumulated list each time, not only the new
            // page.
            clusterMessageListAdapter  = new ClusterMessagesListAdapter(getApplicationContext(), messagesList);
            clusterMessagesListView.setAdapter(clusterMessageListAdapter);
            clusterMessagesListView.setOnItemClickListener(this);

            // If the first visible row was 7, the list reselects row 7. A first visible row of 0
            // stays at 0.
            int selection = (currentListViewPosition > 0) ? currentListViewPosition : 0;
            clusterMessagesListView.setSelectionFromTop(selection, 0);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped item is looked up by its position in the current adapter.
        MessageFromCluster itemSelected = (MessageFromCluster) clusterMessageListAdapter.getItem(position);
        Intent intent = new Intent(ClusterMessagesActivity.this.getApplicationContext(), ClusterMessageDetailActivity.class);
        intent.putExtra("messageTitleTextView", itemSelected.getTitle());
        intent.putExtra("msgMessage", itemSelected.getMessage());
        intent.putExtra("dateMessage", itemSelected.getDate());
        startActivity(intent);
    }

    /**
     * Called only from the task callback, after a page has arrived.
     */
    private void incrementCurrentOffset() {
        currentOffset += MAX_MESSAGES_RETRIEVED;
        isFirstMessageRequest = false;
    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The cast holds because the list is always created as an ArrayList or restored through
        // getParcelableArrayList.
        outState.putParcelableArrayList(ARG_CLUSTER_MESSAGES_ARRAY, (ArrayList<MessageFromCluster>) clusterMessagesList);
        outState.putInt(ARG_CLUSTER_MESSAGES_CURRENT_OFFSET, currentOffset);
        outState.putBoolean(ARG_CLUSTER_MESSAGES_IS_FIRST_REQUEST, isFirstMessageRequest);
        outState.putBoolean(ARG_CLUSTER_MESSAGES_MORE_ITEMS, moreItemsCanBeRetrieved);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // After a push launch, back starts MainActivity and finishes this screen rather than
        // returning to whatever was behind it.
        if(initFromPush){
            startActivity(new Intent(ClusterMessagesActivity.this, MainActivity.class));
            finish();
        }else{
            super.onBackPressed();
        }

    }
}
