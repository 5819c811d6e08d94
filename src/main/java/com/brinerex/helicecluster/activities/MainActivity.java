/*
 * Shows a month calendar of cluster entries beside a news area, plus an events list for a selected
 * day. A month's entries come from one request task at a time. On success, the shown month and the
 * entry list are replaced together and the entries are written to the calendar provider. Only
 * after that write are the views refreshed and the loading dialog closed. Tapping a day filters
 * the loaded entries into the list fragment, while the header buttons and the back key switch
 * which panels are visible, differently in portrait and landscape. State survives recreation
 * through the saved instance bundle, and push registration runs when Google Play services are
 * usable and the user is logged in.
 */
package com.brinerex.helicecluster.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.asynctask.AddEntriesToCalendarProviderAsyncTask;
import com.brinerex.helicecluster.asynctask.RegisterPushAsyncTask;
import com.brinerex.helicecluster.asynctask.RequestCalendarEventsAsyncTask;
import com.brinerex.helicecluster.fragments.EventsListFragment;
import com.brinerex.helicecluster.model.ClusterEntry;
import com.brinerex.helicecluster.utils.LogUtil;
import com.brinerex.helicecluster.utils.Util;
import com.tyczj.extendedcalendarview.Day;
import com.tyczj.extendedcalendarview.ExtendedCalendarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MainActivity extends BaseActivity implements ExtendedCalendarView.OnDayClickListener, ExtendedCalendarView.OnMonthChangedListener {

    /**
     * Bundle keys for the displayed month, stored as epoch milliseconds, and for the entry list;
     * the same keys are read from launch extras and from saved state.
     */
    public static final String TAG_CURRENT_CALENDAR = "current_calendar";
    public static final String TAG_CLUSTER_ENTRIES_ARRAYLIST = "cluster_entries_array_list";
    public static final String TAG_DAYS_WITH_EVENTS_ARRAYLIST = "days_with_events_array_list";
    public static final String TAG_DAYS_WITH_EVENTS_ARRAYLIST_JSON = "days_with_events_array_list_json";

    private static final String TAG = "MainActivity";
	/**
	 * Month shown by the calendar; it is updated only when a month request succeeds, so a
	 * cancelled request leaves the previous month in place.
	 */
	private Calendar currentCalendar;
	/**
	 * Entries of the current month; onDayClicked filters this list, and it is saved and restored
	 * across recreation.
	 */
	private List<ClusterEntry> clusterEntriesList;
	private ImageButton eventsImageButton;
	private ImageButton newsImageButton;
	private LinearLayout eventsHeader;
	private LinearLayout calendarAndNewsLayout;
	private LinearLayout linearLayoutcalendar;
    private LinearLayout linearLayoutNews;
	private TextView eventsHeaderText;
	private EventsListFragment eventsListFragment;
	private View eventsListFragmentVisibility;
	private ProgressDialog progressDialog;
	private ExtendedCalendarView calendarView;
	/**
	 * True for two seconds after a first back press; a second press within that window leaves the
	 * activity.
	 */
	private boolean doubleBackToExitPressedOnce;
    /**
     * Latest month request, kept so that a new request or a configuration change can cancel it.
     */
    private AsyncTask requestCalendarEventsAsyncTask;


	/**
	 * Request code of the Google Play Services error dialog.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
        // Starts empty, so a day click before any data arrives finds no entries.
        this.clusterEntriesList = new ArrayList<ClusterEntry>();
        this.doubleBackToExitPressedOnce = false;

		setContentView(R.layout.activity_main);
		setupRotationForActivity(this, false);
		getActionBar().hide();

        bindViews();
		// The dialog is closed by renderViews, which runs at the end of onCreate and again after
		// each provider write.
		showProgressDialog();

        // There are three start paths. Restored state reuses the saved month and entries without
        // writing them to the provider again. Launch extras supply entries that are written to the
        // provider. Otherwise the current month is requested.
        if(savedInstanceState != null){ // Recover calendar data from instance state
            recoverCalendarData(savedInstanceState);
            calendarView = setupCalendar();
        }
        else{ // Recover calendar from the intent
            Intent receivedData = getIntent();

            if (receivedData != null && receivedData.getExtras() != null) {
                recoverCalendarData(receivedData.getExtras());
                addEntriesToCalendarProviderInBackground(this.clusterEntriesList);
            }
            else{
                // The request is asynchronous, so on this path the calendar is set up before
                // currentCalendar has been assigned.
                updateCalendarView(Calendar.getInstance());
            }
            calendarView = setupCalendar();
        }

        // Shows the action bar and the calendar-and-news layout, hides the events list and closes
        // the progress dialog.
        renderViews();

		// Check device for Play Services APK. If check succeeds, proceed with
		//  GCM registration.
        if (checkPlayServices()) {
            // Register device only if user logged in
            if (getApplicationContext().getSession().getLoggedIn()) {
                // Registration uses a null callback and runs only when Play services are usable
                // and the session says the user is logged in.
                new RegisterPushAsyncTask(this, null).execute();
            }
        } else {
            LogUtil.i(TAG, "No valid Google Play Services APK found.");
        }
	}

    /**
     * Replaces the entry list with the bundle's list under the entries key. The month is restored
     * only when the stored millis are positive, so a bundle without that key (default 0) keeps the
     * existing calendar.
     */
    private void recoverCalendarData(Bundle bundle){
        if(bundle != null){
            // Parcelable -> entries list
            this.clusterEntriesList = bundle.getParcelableArrayList(TAG_CLUSTER_ENTRIES_ARRAYLIST);
            // Millis -> Calendar
            long timeMillis = bundle.getLong(TAG_CURRENT_CALENDAR, 0);
            if(timeMillis > 0){
                this.currentCalendar = Calendar.getInstance();
                this.currentCalendar.setTimeInMillis(timeMillis);
            }
        }
    }

    @Override
    protected void onResume() {
        // Re-attaches this activity as day and month listener, or builds the calendar if it is
        // missing, then checks Play services again. The check's dialog can therefore reappear on
        // every resume, and its boolean result is ignored here.
        super.onResume();

        if(this.calendarView != null){
            // Configure listeners
            this.calendarView.setOnDayClickListener(this);
            this.calendarView.setOnMonthChangedListener(this);
        }
        else{
            this.calendarView = setupCalendar();
        }

        // Verify Google Play services
        checkPlayServices();
    }

    /**
     * The callback refreshes the views whatever entriesAddedCorrectly reports, so a failed write
     * still closes the progress dialog.
     */
    private void addEntriesToCalendarProviderInBackground(List<ClusterEntry> clusterEntriesList){
        // Add events to calendar in background
        new AddEntriesToCalendarProviderAsyncTask(MainActivity.this, new AddEntriesToCalendarProviderAsyncTask.Callback(){
            @Override
            public void onTaskFinished(Boolean entriesAddedCorrectly){
                renderViews();
            }
        }).execute(clusterEntriesList);
    }

    /**
     * Returns the screen to its overview state: calendar and news visible, events header and list
     * hidden.
     */
    private void renderViews(){
        if(this.calendarView != null){
            this.calendarView.refreshCalendar();
        }

        centerActionBarTitle();
        getActionBar().show();
        this.calendarAndNewsLayout.setVisibility(View.VISIBLE);
        this.eventsHeader.setVisibility(View.GONE);
        this.eventsListFragmentVisibility.setVisibility(View.GONE);
        closeProgressDialog();
    }

    private void bindViews(){
        // The fragment and its container view are kept apart: the fragment receives data, and the
        // view is what gets shown or hidden.
        this.eventsListFragment = (EventsListFragment)getFragmentManager().findFragmentById(R.id.eventsListFragment);
        this.eventsListFragmentVisibility = findViewById(R.id.eventsListFragment);
        this.eventsHeader = (LinearLayout)findViewById(R.id.eventsHeader);
        this.calendarAndNewsLayout = (LinearLayout)findViewById(R.id.main_visibility);
        this.linearLayoutcalendar = (LinearLayout)findViewById(R.id.LinearLayoutCalendar);
        this.linearLayoutNews = (LinearLayout)findViewById(R.id.LinearLayoutNews);
        this.eventsHeaderText = (TextView)findViewById(R.id.eventsHeaderText);
        this.eventsImageButton = setupEventsImageButton();
        this.newsImageButton = setupNewsImageButton();
    }

    private ExtendedCalendarView setupCalendar(){
        ExtendedCalendarView calendarView = (ExtendedCalendarView) findViewById(R.id.calendar);
        // Receives the shown month, which may still be null on a first start until a month request
        // succeeds.
        calendarView.initWithCalendar(this.currentCalendar);
        calendarView.setGesture(0);
        calendarView.setOnDayClickListener(this);
        calendarView.setOnMonthChangedListener(this);
        return calendarView;
    }

	private ImageButton setupNewsImageButton(){
        final ImageButton button = (ImageButton) findViewById(R.id.buttonNews);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // In landscape the button toggles the events list beside the calendar, opening it
                // only if the fragment already holds entries. In portrait it toggles the calendar
                // panel. The icon shows expand while the panel is hidden and collapse while it is
                // shown.
                int orientation = getResources().getConfiguration().orientation;
                if(Configuration.ORIENTATION_LANDSCAPE == orientation){ // News replaces calendar
                    if(eventsHeader.getVisibility() == View.VISIBLE){
                        eventsHeader.setVisibility(View.GONE);
                        eventsListFragmentVisibility.setVisibility(View.GONE);
                        // Update button image
                        button.setImageResource(R.drawable.ic_action_expand);
                    }
                    else if(eventsListFragment.getCountEntries() > 0){
                        eventsHeader.setVisibility(View.VISIBLE);
                        eventsListFragmentVisibility.setVisibility(View.VISIBLE);
                        // Update button image
                        button.setImageResource(R.drawable.ic_action_collapse);
                    }
                }
                else{ // Portrait
                    if(linearLayoutcalendar.getVisibility() == View.VISIBLE){
                        linearLayoutcalendar.setVisibility(View.GONE);
                        // Update button image
                        button.setImageResource(R.drawable.ic_action_expand);
                    }
                    else{
                        linearLayoutcalendar.setVisibility(View.VISIBLE);
                        // Update button image
                        button.setImageResource(R.drawable.ic_action_collapse);
                    }
                }
            }
        });
        return button;
	}

	private ImageButton setupEventsImageButton(){
        // Closes the day's event list and brings back the calendar and news, in either
        // orientation.
        ImageButton button = (ImageButton) findViewById(R.id.buttonEvents);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                eventsHeader.setVisibility(View.GONE);
                eventsListFragmentVisibility.setVisibility(View.GONE);

                // Show the calendar and the news
                linearLayoutcalendar.setVisibility(View.VISIBLE);
                linearLayoutNews.setVisibility(View.VISIBLE);
           }
        });
        return button;
	}

	// -------------------------------------------
	// Override methods
	// -------------------------------------------

	@Override
    public void onBackPressed() {

        // Back first closes an event list open in portrait; only after that does the two-press
        // exit rule apply.
        if(eventsListFragment.isVisible() && Util.getDeviceOrientation(this) == Configuration.ORIENTATION_PORTRAIT){
            eventsHeader.setVisibility(View.GONE);
            eventsListFragmentVisibility.setVisibility(View.GONE);
            
            // Show the calendar and the news
            linearLayoutcalendar.setVisibility(View.VISIBLE);
            linearLayoutNews.setVisibility(View.VISIBLE);
        }
        else if (doubleBackToExitPressedOnce) {
            // A second press within the window gets the default handling, which leaves the
            // activity.
            super.onBackPressed();
            return;
        }
        else{
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, getString(R.string.activity_main_double_back_pressed_notification_text), Toast.LENGTH_SHORT).show();

            // Clears the flag after 2000 ms. For example, presses at 0 s and 1.5 s exit, while
            // presses at 0 s and 2.5 s just show the toast twice.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce=false;
                }
            }, 2000);
        }
    }

	@Override
	public void onDayClicked(AdapterView<?> adapter, View view, int position, long id, Day dayClicked) {
        // Filter events with the same date
        List<ClusterEntry> entriesWithSameDateAsClickedList = new ArrayList<ClusterEntry>();
        // Linear scan over the month's entries; isSameDayAs decides each match.
        for(ClusterEntry singleEntry: this.clusterEntriesList){
            if(singleEntry.isSameDayAs(dayClicked)){
                entriesWithSameDateAsClickedList.add(singleEntry);
            }
        }

        if(entriesWithSameDateAsClickedList.isEmpty()) {
            // The log adds one to getMonth, so a Day with day 5 and month 2 logs as 5-3.
            LogUtil.d("Day " + dayClicked.getDay() + "-" + (dayClicked.getMonth() + 1) + " clicked without events");
            this.eventsHeader.setVisibility(View.GONE);
            this.eventsHeaderText.setText("");
            this.eventsListFragmentVisibility.setVisibility(View.GONE);

            // Show the calendar and the news
            this.linearLayoutcalendar.setVisibility(View.VISIBLE);
            this.linearLayoutNews.setVisibility(View.VISIBLE);
        }
        else{
            LogUtil.d("Day " + dayClicked.getDay() + "-" + (dayClicked.getMonth() + 1) + " clicked with " + entriesWithSameDateAsClickedList.size() + " events");
            this.eventsListFragmentVisibility.setVisibility(View.VISIBLE);
            this.eventsHeader.setVisibility(View.VISIBLE);

            // In portrait the list replaces the calendar and news; in landscape it appears beside
            // them.
            if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                // Hide the calendar and the news
                this.linearLayoutcalendar.setVisibility(View.GONE);
                this.linearLayoutNews.setVisibility(View.GONE);
            }
            // The header text comes from the first matching entry only: its day-of-week name, day
            // of month, the interlace string, then its month name.
            this.eventsHeaderText.setText(entriesWithSameDateAsClickedList.get(0).getEntryDayOfWeekName() + " " + entriesWithSameDateAsClickedList.get(0).getEntryDayOfMonth() + getString(R.string.interlace) + entriesWithSameDateAsClickedList.get(0).getEntryMonthName());
        }
        // Runs in both branches, so a day without events also replaces the fragment's previous
        // data.
        this.eventsListFragment.loadData(entriesWithSameDateAsClickedList);
	}
	
	@Override
	public void onMonthChanged(Calendar currentCalendar){
		// The dialog stays until the new month's entries are written and renderViews runs, or
		// until the request is cancelled.
		showProgressDialog();

        updateCalendarView(currentCalendar);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
        // Cancels any request whatever its state and closes the dialog; because the shown month
        // changes only on success, the previous month's data remains.
        if(requestCalendarEventsAsyncTask != null){
            requestCalendarEventsAsyncTask.cancel(true);
        }
        closeProgressDialog();
		super.onConfigurationChanged(newConfig); 
	}
	
	@Override
	protected void onPause() {
		// Dismisses the loading dialog so it does not stay up over a paused activity.
		closeProgressDialog();
		super.onPause();
	}

    @Override
    protected void onSaveInstanceState(Bundle outState){
        // Entries list -> Parcelable
        outState.putParcelableArrayList(TAG_CLUSTER_ENTRIES_ARRAYLIST, (ArrayList<ClusterEntry>) this.clusterEntriesList);
        // Calendar (current displayed in calendar) -> millis
        if(this.currentCalendar != null){
            outState.putLong(TAG_CURRENT_CALENDAR, this.currentCalendar.getTimeInMillis());
        }
        super.onSaveInstanceState(outState);
    }

	// ---------------------------------------
	// Aux local operations
	// ---------------------------------------

    /**
     * @return Application's {@code SharedPreferences}.
     */
    private SharedPreferences getGcmPreferences(Context context) {
        return getSharedPreferences("preferences", MODE_PRIVATE);
    }

    private void updateCalendarView(final Calendar calendar){
        // Only a RUNNING request is cancelled before the next starts, so a newer month request
        // replaces an older running one.
        if(requestCalendarEventsAsyncTask != null && requestCalendarEventsAsyncTask.getStatus() == AsyncTask.Status.RUNNING){
            requestCalendarEventsAsyncTask.cancel(true);
        }

        requestCalendarEventsAsyncTask = new RequestCalendarEventsAsyncTask(MainActivity.this, new RequestCalendarEventsAsyncTask.Callback(){
            @Override
            public void onTaskFinished(List<ClusterEntry> calendarEventsList){
                // Month and entries are committed together, and only on success, before the
                // provider write that ends in renderViews.
                currentCalendar = calendar;
                clusterEntriesList = calendarEventsList;
                addEntriesToCalendarProviderInBackground(clusterEntriesList);
            }
            @Override
            public void onTaskCancelled(){
                // On cancellation nothing is committed; only the dialog is closed.
                closeProgressDialog();
            }
        }).execute(calendar);
    }

	private void showProgressDialog(){
		// Each call creates a new dialog that cannot be cancelled by the user and replaces the
		// reference held in the field.
		this.progressDialog = new ProgressDialog(this);
		this.progressDialog.setMessage(getResources().getString(R.string.generic_loading_text));
		this.progressDialog.setCancelable(false);
		this.progressDialog.show();
	}
	
	private void closeProgressDialog(){
		// Does nothing when no dialog exists or it is already hidden, so several callers can close
		// it without checks.
		if(this.progressDialog != null && this.progressDialog.isShowing()) {
			this.progressDialog.dismiss();
		}
	}

	/**
	 * Check the device to make sure it has the Google Play Services APK. If
	 * it doesn't, display a dialog that allows users to download the APK from
	 * the Google Play Store or enable it in the device's system settings.
	 */
	private boolean checkPlayServices() {
        // Unrecoverable results finish this activity. Both failure paths return false, which makes
        // onCreate skip push registration.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }
}
