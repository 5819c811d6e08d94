/*
 * Shows one tab's cluster surveys with a given status, loaded in batches of
 * MAX_SURVEYS_TO_RETRIEVE through GetClusterSurveysAsyncTask, with a load-more button in the list
 * footer. newInstance stores page, title and status as arguments, and onCreate reads them or the
 * saved state. onActivityCreated either renders the saved list or starts the first fetch, and
 * onClick fetches the next batch at currentOffset. Both callbacks append the results, advance the
 * offset and re-render. Screen orientation is locked while a fetch runs and unlocked when it
 * finishes, when a configuration change cancels it, or when the list renders. Tapping an
 * unanswered survey opens the answer screen; other listed statuses show a toast.
 */
package com.brinerex.helicecluster.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.activities.AnswerClusterSurveyActivity;
import com.brinerex.helicecluster.activities.BaseFragmentActivity;
import com.brinerex.helicecluster.adapters.ClusterSurveyListAdapter;
import com.brinerex.helicecluster.asynctask.GetClusterSurveysAsyncTask;
import com.brinerex.helicecluster.model.ClusterSurvey;
import com.brinerex.helicecluster.utils.LogUtil;
import com.brinerex.helicecluster.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class ClusterSurveyListFragment extends ListFragment implements AdapterView.OnItemClickListener,
        View.OnClickListener {

    /**
     * The host activity starts the answer screen with this code, so the result is delivered to the
     * activity.
     */
    public static final int REQUEST_CODE_ANSWER_SURVEY = 4567;

    /**
     * Batch size sent with each request and the step by which currentOffset advances.
     */
    private static final int MAX_SURVEYS_TO_RETRIEVE = 10;
    /**
     * The ARG_FRAGMENT_ keys are for arguments set by newInstance; the ARG_SURVEYS_ keys are for
     * saved instance state.
     */
    private static final String ARG_FRAGMENT_SURVEYS_WITH_STATUS = "surveysWithStatus";
    private static final String ARG_SURVEYS_IS_FIRST_CONSULT_REQUEST = "surveys_is_first_request";
    public static final String ARG_FRAGMENT_PAGE_POSITION = "fragmentPagePosition";
    public static final String ARG_FRAGMENT_PAGE_TITLE = "fragmentPageTitle";
    public static final String ARG_SURVEYS_PAGE_POSITION = "surveys_page_position";
    public static final String ARG_SURVEYS_PAGE_TITLE = "surveys_page_title";
    public static final String ARG_SURVEYS_STATUS = "surveys_status";
    public static final String ARG_SURVEYS_ARRAY = "surveys_array";
    private static final String ARG_SURVEYS_CURRENT_OFFSET = "surveys_current_offset";

    private GetClusterSurveysAsyncTask getClusterSurveysAsyncTask;

    private ListView clusterSurveyListView;
    private ClusterSurveyListAdapter clusterSurveyListAdapter;
    /**
     * Grows by appending each fetched batch and backs every adapter built in renderViews.
     */
    private List<ClusterSurvey> surveysList;

    private View footerView;
    private Button loadMoreSurveysButton;
    private int page;
    private String title;
    private String surveysStatus;
    /**
     * Index of the first survey in the next request: 0, then 10, then 20.
     */
    private int currentOffset = 0;
    /**
     * True until the first fetch completes; only after that does renderViews keep the scroll
     * position.
     */
    private boolean isFirstSurveysRequest;
    private FragmentActivity parentActivity;
    /**
     * Set from each fetch result and controls whether the load-more button shows; false until a
     * fetch completes.
     */
    private boolean moreItemsCanBeRetrieved;

    /**
     * A simple factory method to get a new instance.
     *
     * @param page   Page number.
     * @param title  Title according to page number.
     * @param status Status according to page number.
     * @return A new instance of fragment ClusterSurveyListFragment.
     */
    public static ClusterSurveyListFragment newInstance(int page, String title, String status) {
        ClusterSurveyListFragment fragmentFirst = new ClusterSurveyListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_FRAGMENT_PAGE_POSITION, page);
        args.putString(ARG_FRAGMENT_PAGE_TITLE, title);
        args.putString(ARG_FRAGMENT_SURVEYS_WITH_STATUS, status);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A retained instance skips onCreate after a rotation, so the new activity is taken here.
        parentActivity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across activity re-creation, so the list and offset stay in memory.
        setRetainInstance(true);
        parentActivity = getActivity();

        // Saved state takes precedence over the arguments; a missing first-request flag defaults
        // to true.
        if (savedInstanceState != null) {
            page = savedInstanceState.getInt(ARG_SURVEYS_PAGE_POSITION, 0);
            title = savedInstanceState.getString(ARG_SURVEYS_PAGE_TITLE);
            surveysStatus = savedInstanceState.getString(ARG_SURVEYS_STATUS);
            currentOffset = savedInstanceState.getInt(ARG_SURVEYS_CURRENT_OFFSET, 0);
            surveysList = savedInstanceState.getParcelableArrayList(ARG_SURVEYS_ARRAY);
            isFirstSurveysRequest = savedInstanceState.getBoolean(ARG_SURVEYS_IS_FIRST_CONSULT_REQUEST, true);
        } else {
            page = getArguments().getInt(ARG_FRAGMENT_PAGE_POSITION, 0);
            title = getArguments().getString(ARG_FRAGMENT_PAGE_TITLE);
            surveysStatus = getArguments().getString(ARG_FRAGMENT_SURVEYS_WITH_STATUS);
            currentOffset = 0;
            isFirstSurveysRequest = true;
            // A fresh list for the first fetch to append to.
            surveysList = new ArrayList<>();
        }

        LogUtil.d("ClusterSurveyListFragment onCreate with: \n Page: " + page + " Title: " + title + " Status: " +
                surveysStatus);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.cluster_survey_list_fragment,
                container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews();
    }

    private void bindViews() {
        // Generate footer view
        clusterSurveyListView = getListView();

        footerView = generateFooterView();
        loadMoreSurveysButton = (Button) footerView.findViewById(R.id.load_more);

        // Add footer view to listview
        clusterSurveyListView.addFooterView(footerView);
    }

    private View generateFooterView() {
        return ((LayoutInflater) parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item_button_load_more_view, null, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // On restore no fetch is started; the saved list is rendered directly.
        if (savedInstanceState != null) {
            page = savedInstanceState.getInt(ARG_SURVEYS_PAGE_POSITION, 0);
            title = savedInstanceState.getString(ARG_SURVEYS_PAGE_TITLE);
            surveysStatus = savedInstanceState.getString(ARG_SURVEYS_STATUS);
            surveysList = savedInstanceState.getParcelableArrayList(ARG_SURVEYS_ARRAY);
            currentOffset = savedInstanceState.getInt(ARG_SURVEYS_CURRENT_OFFSET, 0);
            LogUtil.d("ClusterSurveyListFragment onActivityCreated with: \n Page: " + page + " Title: " + title + " Status: " +
                    surveysStatus);
            renderViews(surveysList);
        } else {
            // Get the surveys in background and add them to the list
            getClusterSurveysAsyncTask = new GetClusterSurveysAsyncTask(parentActivity, new GetClusterSurveysAsyncTask.Callback() {
                @Override
                public void beforeTaskStarts() {
                    // Locked before the fetch starts so that a rotation does not re-create the
                    // activity in the middle of it.
                    Util.lockScreenOrientation(parentActivity);
                }

                @Override
                public void onTaskFinished(List<ClusterSurvey> surveys, Boolean moreItemsAvailable) {
                    // surveys must be non-null here, since addAll throws on null.
                    surveysList.addAll(surveys);
                    moreItemsCanBeRetrieved = moreItemsAvailable;
                    // Advancing first marks the first request as done before renderViews reads
                    // that flag.
                    incrementCurrentOffset();
                    renderViews(surveysList);
                    Util.unlockScreenOrientation(parentActivity);
                    BaseFragmentActivity.setupRotationForActivity(parentActivity, false);
                }
            });
            // Parameters are status, batch size and offset as strings, for example "10" and "0" on
            // the first call.
            getClusterSurveysAsyncTask.execute(surveysStatus, String.valueOf(MAX_SURVEYS_TO_RETRIEVE), String.valueOf(currentOffset));
        }
        Util.fixLagLoadingImagesOnListView(getListView());
        getListView().setOnItemClickListener(this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A status outside the three cases does nothing except log the tap.
        switch (surveysList.get(position).getSurveyStatus()) {
            case "no-respondida":
                Intent intent = new Intent(getActivity(), AnswerClusterSurveyActivity.class);
                intent.putExtra("id_encuesta", surveysList.get(position).getSurveyId());
                // Started from the host activity, so onActivityResult runs there rather than in
                // this fragment.
                parentActivity.startActivityForResult(intent, REQUEST_CODE_ANSWER_SURVEY);
                break;

            case "respondida":
                Toast.makeText(getActivity(), getString(R.string.activity_cluster_surveys_notification_unavailablesurvey_text), Toast.LENGTH_LONG).show();
                break;
            // Expired surveys get the same unavailable toast as answered ones.
            case "expirada":
                Toast.makeText(getActivity(), getString(R.string.activity_cluster_surveys_notification_unavailablesurvey_text), Toast.LENGTH_LONG).show();
                break;
        }

        LogUtil.d("Encuesta pulsada - posicion:  " + position + " - titulo: " + surveysList.get(position).getSurveyTitle() + " pagina: " + page);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (getClusterSurveysAsyncTask != null) {
            // A cancelled AsyncTask does not run its finish callback, so the orientation lock is
            // released below instead.
            getClusterSurveysAsyncTask.cancel(true);
        }
        Util.unlockScreenOrientation(parentActivity);
        BaseFragmentActivity.setupRotationForActivity(parentActivity, false);
        LogUtil.d("ClusterSurveyListFragment Rotated: " + title);
    }

    private void renderViews(List<ClusterSurvey> currentSurveyList) {
        Util.unlockScreenOrientation(parentActivity);
        BaseFragmentActivity.setupRotationForActivity(parentActivity, false);

        int currentListViewPosition = 0;

        if (!isFirstSurveysRequest) {
            // Remembers the first visible row before the adapter is replaced.
            currentListViewPosition = clusterSurveyListView.getFirstVisiblePosition();
        }

        if (moreItemsCanBeRetrieved) {
            loadMoreSurveysButton.setVisibility(View.VISIBLE);
            loadMoreSurveysButton.setOnClickListener(this);
        } else {
            loadMoreSurveysButton.setVisibility(View.GONE);
        }

        clusterSurveyListAdapter = new ClusterSurveyListAdapter(parentActivity, R.layout.list_item_entry_with_date, currentSurveyList);
        clusterSurveyListView.setAdapter(clusterSurveyListAdapter);


        // Example: if row 4 was first visible, the list is set to row 5 at the top; a first
        // visible row of 0 stays 0.
        int selectionPosition = (currentListViewPosition > 0) ? (currentListViewPosition + 1) : 0;
        clusterSurveyListView.setSelectionFromTop(selectionPosition, 0);
    }

    private void incrementCurrentOffset() {
        // Example: 0 becomes 10 after the first batch and 20 after the second.
        currentOffset += MAX_SURVEYS_TO_RETRIEVE;
        isFirstSurveysRequest = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Copied into an ArrayList because the bundle stores only that type.
        outState.putParcelableArrayList(ARG_SURVEYS_ARRAY, new ArrayList<>(surveysList));
        outState.putString(ARG_SURVEYS_STATUS, surveysStatus);
        outState.putString(ARG_SURVEYS_PAGE_TITLE, title);
        outState.putInt(ARG_SURVEYS_PAGE_POSITION, page);
        outState.putInt(ARG_SURVEYS_CURRENT_OFFSET, currentOffset);
        outState.putBoolean(ARG_SURVEYS_IS_FIRST_CONSULT_REQUEST, isFirstSurveysRequest);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        // Load more reuses the same flow as the first load, requesting the page that starts at the
        // current offset. An answer for an offset already passed (a second tap before the first
        // answer) is dropped.
        final int requestedOffset = currentOffset;
        getClusterSurveysAsyncTask = new GetClusterSurveysAsyncTask(parentActivity, new GetClusterSurveysAsyncTask.Callback() {
            @Override
            public void beforeTaskStarts() {
                Util.lockScreenOrientation(parentActivity);
            }

            @Override
            public void onTaskFinished(List<ClusterSurvey> surveys, Boolean moreItemsAvailable) {
                // Example: two taps at offset 20 both request 20; the first answer moves the
                // offset to 30, so the second finds 20 differs from 30 and returns.
                if (requestedOffset != currentOffset) {
                    return;
                }
                surveysList.addAll(surveys);
                moreItemsCanBeRetrieved = moreItemsAvailable;
                incrementCurrentOffset();
                renderViews(surveysList);
                Util.unlockScreenOrientation(parentActivity);
                BaseFragmentActivity.setupRotationForActivity(parentActivity, false);
            }
        });

        // currentOffset equals requestedOffset at this point, so the callback's check passes
        // unless another batch lands first.
        getClusterSurveysAsyncTask.execute(surveysStatus, String.valueOf(MAX_SURVEYS_TO_RETRIEVE), String.valueOf(currentOffset));
    }
}
