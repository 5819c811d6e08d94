/*
 * Runs the startup checks and loads, then opens MainActivity once two flags are both true. With a
 * network it checks Play Services, starts the calendar request and requests the terms. For a
 * logged-in user it also verifies the session with the backend and, if the session is valid,
 * registers for push; for a guest it derives push readiness from the stored token.
 * calendarDataReady is set by the calendar callback and deviceIsRegisteredOk by the push callbacks
 * or the guest branch. Each callback calls checkIfAppIsReadyToLaunch, so whichever result arrives
 * last triggers the launch. Without a network only the no-connection dialog is shown.
 */
package com.brinerex.helicecluster.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.brinerex.helicecluster.HeliceApplication;
import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.activities.LoginActivity;
import com.brinerex.helicecluster.activities.MainActivity;
import com.brinerex.helicecluster.asynctask.CheckUserSessionStatusAsyncTask;
import com.brinerex.helicecluster.asynctask.RegisterPushAsyncTask;
import com.brinerex.helicecluster.asynctask.RequestCalendarEventsAsyncTask;
import com.brinerex.helicecluster.asynctask.RequestPolicyTermsAsyncTask;
import com.brinerex.helicecluster.model.ClusterEntry;
import com.brinerex.helicecluster.model.DayEvent;
import com.brinerex.helicecluster.model.Session;
import com.brinerex.helicecluster.utils.LogUtil;
import com.brinerex.helicecluster.utils.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;

/***
 * This fragment main job is to handle the initial loading of the app. After the
 * SplashScreen images is rendered, this fragment checks if Play Services are
 * available on the device, and also, if there is any outdated/invalided
 * session. Besides that, this fragment also takes care of the Push
 * Registration. And at last, this fragment loads the Calendar and the list of
 * Agenda Entries and opens the MainActivity.
 */
public class SplashActivityFragment extends Fragment {

	private static final String TAG_PUBLISH_DATE = "publish-date";
	/**
	 * Request code handed to the Play Services error dialog; the result of its resolution comes
	 * back to the activity under this value.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	private static final String TAG = "Helice Cluster";

	private Activity parentActivity;

	/**
	 * The two halves of the launch gate read in checkIfAppIsReadyToLaunch.
	 */
	private boolean deviceIsRegisteredOk;
	private boolean calendarDataReady;

	private TextView splashAppVersionName;

	/**
	 * Kept so onDestroyView can cancel a calendar request that is still running.
	 */
	private RequestCalendarEventsAsyncTask requestCalendarEventsAsyncTask;

	/**
	 * These start empty and go to MainActivity as they stand, except clusterEntriesList, which the
	 * calendar callback replaces.
	 */
	private List<DayEvent> daysWithEventsList = new ArrayList<DayEvent>();
	private JSONArray daysWithEventsListJSONArray = new JSONArray();
	private List<ClusterEntry> clusterEntriesList = new ArrayList<ClusterEntry>();

	private Calendar currentCalendar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_splashscreen, container,
				false);
	}

	@Override
	public void onDestroyView() {

		// cancel(true) may also interrupt the worker thread; the check skips a task that was never
		// created (no network) or is already cancelled.
		if (requestCalendarEventsAsyncTask != null
				&& !requestCalendarEventsAsyncTask.isCancelled()) {
			requestCalendarEventsAsyncTask.cancel(true);
		}

		super.onDestroyView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		parentActivity = getActivity();

		// Loads App Version to Text Label
		splashAppVersionName = (TextView) getActivity().findViewById(
				R.id.fragment).findViewById(
				R.id.app_version_name_splash_text_view);
		splashAppVersionName.setText(getString(R.string.app_version_name_title)
				+ Util.getAppVersionName(parentActivity));

		if (Util.checkIfNetworkIsAvailable(parentActivity)) {

			// Verifies if device supports Play Services
			checkPlayServices(parentActivity);

			// Both flags start false, so neither kind of callback can launch until the other side
			// has reported.
			calendarDataReady = false;
			deviceIsRegisteredOk = false;

			// Loads the app Calendar
			final Calendar calendar = Calendar.getInstance();
			// The same Calendar is the task's parameter and is kept by the callback as
			// currentCalendar, whose millis are passed on to MainActivity.
			requestCalendarEventsAsyncTask = new RequestCalendarEventsAsyncTask(
					parentActivity,
					new RequestCalendarEventsAsyncTask.Callback() {

						@Override
						public void onTaskFinished(
								List<ClusterEntry> calendarEventsList) {

							clusterEntriesList = calendarEventsList;

							currentCalendar = calendar;

							calendarDataReady = true;

							checkIfAppIsReadyToLaunch();
						}

						@Override
						public void onTaskCancelled() {

						}
					});
			requestCalendarEventsAsyncTask.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR,
					calendar);

			// Finds out if user is logged in or not. If logged, checks the
			// session status with the backend
			Session session = ((HeliceApplication) parentActivity
					.getApplicationContext()).getSession();
			// Logged-in users wait on the backend session check and then on push registration;
			// guests skip both requests.
			if (session.getLoggedIn()) {

				CheckUserSessionStatusAsyncTask checkStatusAsyncTask = new CheckUserSessionStatusAsyncTask(
						parentActivity,
						new CheckUserSessionStatusAsyncTask.Callback() {

							@Override
							public void onUserSessionIsOutdated() {

								LogUtil.d("User Session is outdated with backend. Forcing app Logout and sent to Login Activity");

								// Logs out and informs the user
								HeliceApplication application = ((HeliceApplication) parentActivity
										.getApplicationContext());
								// Logging out before saving means the stored session is the
								// logged-out one. deviceIsRegisteredOk stays false on this path,
								// so MainActivity is never opened and the way on is the dialog's
								// button to LoginActivity.
								application.getSession().logout();
								application.saveSessionToPreferences();

								// A splash the user has already left shows no dialog.
								if (!parentActivity.isFinishing()) showSessionExpiredDialog(
										parentActivity,
										parentActivity
												.getString(R.string.default_helice_cluster_notification_dialog_title_text),
										parentActivity
												.getString(R.string.notification_session_expired_dialog_message_text));
							}

							@Override
							public void onUserIsAlreadyLoggedIn() {

								LogUtil.d("User Session is still valid. Continuing with normal flow");

								// Registers the device for push
								RegisterPushAsyncTask registerPushAsyncTask = new RegisterPushAsyncTask(
										parentActivity,
										new RegisterPushAsyncTask.Callback() {

											@Override
											public void onTaskFinished() {

												deviceIsRegisteredOk = true;

												checkIfAppIsReadyToLaunch();
											}

											@Override
											public void onTaskFailed() {

												// Registration failed: go on
												// only if a token is stored

												HeliceApplication application = ((HeliceApplication) parentActivity
														.getApplicationContext());
												// If a token was stored earlier, registration
												// failure still counts as ready and the app
												// continues with that token; with no token the flag
												// stays false and the splash keeps waiting.
												deviceIsRegisteredOk = (application
														.getSession()
														.getPushDeviceToken() != null);

												checkIfAppIsReadyToLaunch();

											}

										});
								// Push registration starts only after the backend has confirmed
								// the session is still valid.
								registerPushAsyncTask.executeOnExecutor(
										AsyncTask.THREAD_POOL_EXECUTOR);
							}
						});

				// execute() queues on AsyncTask's default serial executor, unlike the other tasks
				// here, which run on THREAD_POOL_EXECUTOR.
				checkStatusAsyncTask.execute();
			} else {
				HeliceApplication application = ((HeliceApplication) parentActivity
						.getApplicationContext());
				// Guests make no push request, so this value alone decides the launch when the
				// calendar callback runs its check.
				deviceIsRegisteredOk = (application.getSession()
						.getPushDeviceToken() != null);
			}

			// Request Terms & Policies
			RequestPolicyTermsAsyncTask requestPolicyTermsAsyncTask = new RequestPolicyTermsAsyncTask(
					parentActivity);
			// Not part of the launch gate: it has no callback and the launch never waits for it.
			requestPolicyTermsAsyncTask.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR);

		} else {
			// None of the tasks start on this path, so nothing here opens MainActivity.
			Util.showNoInternetConnectionAvailableDialog(parentActivity);
		}
	}

	private void checkPlayServices(final Activity activity) {
		// SUCCESS does nothing, a user-recoverable error shows the Play Services dialog, and any
		// other code finishes the activity.
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(activity);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				Dialog googlePlayServicesErrorDialog = GooglePlayServicesUtil
						.getErrorDialog(resultCode, activity,
								PLAY_SERVICES_RESOLUTION_REQUEST);
				// Any key, Back included, finishes the activity while the dialog is up; returning
				// true consumes the key.
				googlePlayServicesErrorDialog
						.setOnKeyListener(new DialogInterface.OnKeyListener() {

							@Override
							public boolean onKey(DialogInterface dialog,
									int keyCode, KeyEvent event) {
								activity.finish();
								return true;
							}
						});
				googlePlayServicesErrorDialog.show();
			} else {
				LogUtil.i(TAG, "This device is not supported.");
				activity.finish();
			}
		}
	}

	/**
	 * Locks on the fragment so the flag test and the launch form one step. Example: the calendar
	 * finishes first with deviceIsRegisteredOk false and nothing happens; push registration then
	 * finishes, both flags are true, and MainActivity starts.
	 */
	private void checkIfAppIsReadyToLaunch() {
		synchronized (this) {

			LogUtil.d("deviceIsRegisteredOk: "
					+ String.valueOf(deviceIsRegisteredOk));
			LogUtil.d("calendarDataReady: "
					+ String.valueOf(calendarDataReady));

			if (deviceIsRegisteredOk && calendarDataReady) {
				Intent mainActivityIntent = new Intent(parentActivity,
						MainActivity.class);

				// putParcelableArrayListExtra takes an ArrayList, hence the casts from List.
				mainActivityIntent.putParcelableArrayListExtra(
						"days_with_events_array_list",
						(ArrayList<DayEvent>) daysWithEventsList);
				mainActivityIntent.putParcelableArrayListExtra(
						"cluster_entries_array_list",
						(ArrayList<ClusterEntry>) clusterEntriesList);

				// The gate needs calendarDataReady, which only the calendar callback sets after
				// assigning currentCalendar, so this check passes whenever the launch is reached.
				if (currentCalendar != null)
					mainActivityIntent.putExtra(
							"current_calendar",
							currentCalendar.getTimeInMillis());

				mainActivityIntent
						.putExtra("days_with_events_array_list_json",
								daysWithEventsListJSONArray.toString());

				startActivity(mainActivityIntent);
				// Finishing the splash keeps it out of the back stack, so Back from MainActivity
				// does not return here.
				parentActivity.finish();
			}
		}
	}

	private void showSessionExpiredDialog(Context context, String title, String msg) {

		// Uses the dialog_business layout with the title bar removed; its views are looked up on
		// the dialog after setContentView.
		final Dialog alertDialog = new Dialog(context);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.setContentView(R.layout.dialog_business);

		TextView dialogTitleTextView = (TextView) alertDialog
				.findViewById(R.id.dialog_title_text);
		dialogTitleTextView.setText(title);

		TextView dialogMessageTextView = (TextView) alertDialog
				.findViewById(R.id.dialog_message_text);
		dialogMessageTextView.setText(msg);

		// Only one button present
		final Button neutralDialogButton = (Button) alertDialog
				.findViewById(R.id.declineButton);
		// The layout's decline button is reused as the single close button.
		neutralDialogButton.setText(getResources().getString(
				R.string.closeDialog));
		neutralDialogButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Sends the user to the Login Activity, flagged as called
				// after the session expired
				alertDialog.dismiss();

				Intent loginActivityIntent = new Intent(parentActivity,
						LoginActivity.class);
				// Tells LoginActivity it was opened because the session expired.
				loginActivityIntent.putExtra(
						"login_activity_called_from_session_expired",
						Boolean.TRUE);
				startActivity(loginActivityIntent);

				// Finishing the splash keeps it out of the back stack behind LoginActivity.
				parentActivity.finish();
			}
		});

		alertDialog.show();
	}

}
