/*
 * Gives every screen that extends it a shared navigation drawer, a portrait lock for small screens
 * and a centered action bar title. onCreate reads the app version and centers the title.
 * onPostCreate binds the drawer views, creates the drawer toggle and enables the home button.
 * onCreateOptionsMenu fills the four drawer lists, and their click handlers start other activities
 * or run the logout dialog. onResume shows or hides those lists by login state. The subclass
 * layout must contain drawer_layout and the list ids before onPostCreate runs, because bindViews
 * dereferences mDrawerLayout and later steps use every bound field.
 */
package com.brinerex.helicecluster.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brinerex.helicecluster.HeliceApplication;
import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.adapters.DrawerListAdapter;
import com.brinerex.helicecluster.asynctask.CloseUserSessionAsyncTask;
import com.brinerex.helicecluster.model.Session;
import com.brinerex.helicecluster.utils.LogUtil;
import com.brinerex.helicecluster.utils.Util;
import com.brinerex.helicecluster.view.DrawerItem;

import java.util.ArrayList;

public class BaseActivity extends Activity {

	/**
	 * Set to this in onCreate; click handlers use it as the Intent context and compare its class
	 * name with the target screen.
	 */
	private Activity currentActivity;

	private String appVersionCode;
	private String appVersionName;

	// Navigation drawer variables :
	private ListView viewListViewSession;
	/**
	 * Shown only when logged out; holds the login and register entries.
	 */
	private ListView viewListViewUser;
	/**
	 * Shown only when logged in; holds the private content entries.
	 */
	private ListView viewListViewUserRegister;
	/**
	 * Shown together with viewListViewSession (the logout list) only when logged in.
	 */
	private TextView viewTextSession;
	private DrawerLayout mDrawerLayout;
	/**
	 * Created in onCreateDrawer during onPostCreate, so onConfigurationChanged and
	 * onOptionsItemSelected depend on onPostCreate having already run.
	 */
	private ActionBarDrawerToggle mDrawerToggle;
	private TextView appVersionNameTextView;


	/**
	 * Scales by the system's horizontal physical dpi over the 160 dpi baseline, not by the logical
	 * density; with xdpi 320, 10 dp gives round(10 * 2.0) = 20 px.
	 */
	public static int dpToPx(int dp) {
		DisplayMetrics displayMetrics = Resources.getSystem()
				.getDisplayMetrics();
		return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
	}

	/**
	 * Locks portrait unless the caller passes ignoreOrientation or the screen layout is LARGE or
	 * XLARGE; a NORMAL-size phone is therefore locked. It always centers the title afterwards.
	 */
	public static void setupRotationForActivity(Activity activity,
			boolean ignoreOrientation) {
		int screenSize = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		if (!ignoreOrientation
				&& (screenSize != Configuration.SCREENLAYOUT_SIZE_LARGE && screenSize != Configuration.SCREENLAYOUT_SIZE_XLARGE)) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		centerActionBarTitle(activity);
	}

	/**
	 * Looks up the platform's own action_bar_title view id and does nothing if the id resolves to
	 * 0.
	 */
	public static void centerActionBarTitle(Activity activity) {
		int titleId = activity.getResources().getIdentifier("action_bar_title",
				"id", "android");
		if (titleId > 0) {
			TextView titleTextView = (TextView) activity
					.findViewById(titleId);

			DisplayMetrics metrics = activity.getResources()
					.getDisplayMetrics();

			new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
					ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);

			// The cast requires the title's parent to give it LinearLayout params; stretching the
			// view to the full screen width lets CENTER gravity center the text across the whole
			// bar.
			LinearLayout.LayoutParams txvPars = (LinearLayout.LayoutParams) titleTextView
					.getLayoutParams();
			txvPars.gravity = Gravity.CENTER_HORIZONTAL;
			txvPars.width = metrics.widthPixels;

			titleTextView.setLayoutParams(txvPars);
			titleTextView.setGravity(Gravity.CENTER);

			titleTextView.setPadding(-35, 0, 0, 0);

			float textSizeFloat = activity
					.getResources()
					.getDimension(R.dimen.text_large_size);

			// getDimension returns pixels, and setTextSize(float) takes sp, so dividing by density
			// converts back; 36 px at density 2.0 gives 18, truncated to int.
			int textSize = (int) (textSizeFloat / activity
					.getResources().getDisplayMetrics().density);

			titleTextView.setTextSize(textSize);

		}
	}

	/**
	 * The session lives in the application object, so login state is shared by every activity.
	 */
	protected Session getSession() {
		return getApplicationContext().getSession();
	}

	/**
	 * Covariant override so callers get HeliceApplication without casting.
	 */
	@Override
	public HeliceApplication getApplicationContext() {
		return (HeliceApplication) super.getApplicationContext();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentActivity = this;
		// Read here, before onPostCreate, so that onCreateDrawer can show appVersionName in the
		// drawer footer.
		appVersionCode = Util.getAppVersionCode(currentActivity);
		appVersionName = Util.getAppVersionName(currentActivity);
		// Runs before a subclass may have set its content view; it is repeated in onPostCreate and
		// on configuration changes.
		centerActionBarTitle();
	}
	
	/**
	 * Called from onPostCreate and again from onCreateOptionsMenu, so the fields always point at
	 * the current layout's views.
	 */
	private void bindViews(){
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		viewTextSession = (TextView) findViewById(R.id.session);
		viewListViewSession = (ListView) findViewById(R.id.listsession);
		viewListViewUser = (ListView) findViewById(R.id.listuser);
		viewListViewUserRegister = (ListView) findViewById(R.id.listuserRegister);
		
		appVersionNameTextView = (TextView) mDrawerLayout.findViewById(R.id.app_version_name_text_view);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// Views must be bound before onCreateDrawer uses mDrawerLayout and appVersionNameTextView.
		bindViews();
		onCreateDrawer();
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		centerActionBarTitle();
		super.onPostCreate(savedInstanceState);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Screen width changes on rotation, so the title width is recomputed; the toggle is also
		// told so its indicator stays in sync.
		centerActionBarTitle();
		mDrawerToggle.onConfigurationChanged(newConfig);
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onResume() {

		super.onResume();
		
		// Runs on every resume, so returning from login or logout updates the drawer without
		// recreating the activity.
		updateMenuVisibility();

	}
	
	protected void updateMenuVisibility() {
		// Logged in: login/register hidden, private content, session label and logout shown;
		// logged out: the reverse.
		if (getSession().getLoggedIn()) {
			viewListViewUser.setVisibility(View.GONE);
			viewListViewUserRegister.setVisibility(View.VISIBLE);
			viewTextSession.setVisibility(View.VISIBLE);
			viewListViewSession.setVisibility(View.VISIBLE);
		} else {
			viewListViewUser.setVisibility(View.VISIBLE);
			viewListViewUserRegister.setVisibility(View.GONE);
			viewTextSession.setVisibility(View.GONE);
			viewListViewSession.setVisibility(View.GONE);
		}
	}
	
	private void onCreateDrawer(){
		// The drawer callbacks only delegate to the toggle's defaults; the toggle is registered as
		// the drawer listener so it tracks open and close.
		mDrawerToggle = new ActionBarDrawerToggle(this,
				mDrawerLayout, R.drawable.ic_action_image_dehaze, R.string.drawer_open,
				R.string.drawer_close) {

			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
			}

			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
			}
		};

		mDrawerLayout.setDrawerListener(mDrawerToggle);
		// Aligns the home indicator with the drawer's current open or closed state.
		mDrawerToggle.syncState();
		
		appVersionNameTextView.setText(getString(R.string.app_version_name_title) + appVersionName);
	}

	/**
	 * Adds nothing to the action bar menu; it builds the drawer lists and their click handlers,
	 * and returns true so the menu is displayed.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		bindViews();
		
		final Intent intentNews = new Intent(currentActivity,
				MainActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity instance and removes
		// activities stacked above it instead of creating another.
		intentNews.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		final Intent intentPublications = new Intent(
				currentActivity,
				ClusterPublicationsActivity.class);

		final Intent intentCatalog = new Intent(currentActivity,
				CompanyCategoriesCatalogActivity.class);

		final Intent intentLogin = new Intent(
				currentActivity, LoginActivity.class);

		final Intent intentRegister = new Intent(currentActivity,
				RegisterNewUserActivity.class);

		final Intent intentClusterSurveys = new Intent(
				currentActivity, ClusterSurveysPagerActivity.class);
		
		final Intent intentMessagesCluster = new Intent(
				currentActivity, ClusterMessagesActivity.class);
		
		final Intent intentConsultationsCluster = new Intent(
				currentActivity, ConsultsToClusterActivity.class);
		
		 final Intent intentContacts = new Intent(
				 currentActivity, UserContactsActivity.class);
		 
		 final Intent intentCurriculum = new Intent(
				 currentActivity, SearchCurriculumsActivity.class);
			
		
				/* PUBLIC MENU VIEWS */
		// ------------------------------------------------------------------
		// Section 1
		final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		// Get a ListView Menu
		ListView publicZoneList = (ListView) findViewById(R.id.listPublications);

		// Tag names
		String[] tagTitles = getResources().getStringArray(R.array.Tags);

		// Attach elements in side menu
		ArrayList<DrawerItem> publicZoneItems = new ArrayList<DrawerItem>();
		// List order fixes click positions: schedule (tag 2) is position 0 and opens intentNews,
		// publications is 1 and catalog is 2, so changing the order here requires changing the
		// switch below.
		publicZoneItems.add(new DrawerItem(tagTitles[2],
				R.drawable.schedule_on)); // schedule
		publicZoneItems.add(new DrawerItem(tagTitles[0],
				R.drawable.publications_on)); // Publications
		publicZoneItems.add(new DrawerItem(tagTitles[1],
				R.drawable.catalog_on)); // Catalog

		publicZoneList.setAdapter(new DrawerListAdapter(currentActivity,
				publicZoneItems));

		// ------------------------------------------------------------------
		// Section 2 log in
		// Get a ListView Menu
		ListView publicLogInList = (ListView) findViewById(R.id.listuser);

		// Attach elements in side menu
		ArrayList<DrawerItem> publicLogInItems = new ArrayList<DrawerItem>();
		// Position 0 is login (tag 8), position 1 is register (tag 9).
		publicLogInItems.add(new DrawerItem(tagTitles[8],
				R.drawable.login_on)); // Login
		publicLogInItems.add(new DrawerItem(tagTitles[9],
				R.drawable.register_on)); // Register

		publicLogInList.setAdapter(new DrawerListAdapter(currentActivity,
				publicLogInItems));

		// ------------------------------------------------------------------
		// Section 3 only for logged in

		// Get a ListView Menu
		ListView privateContentList = (ListView) findViewById(R.id.listuserRegister);

		// Attach elements in side menu
		ArrayList<DrawerItem> privateContentItems = new ArrayList<DrawerItem>();
		// Positions 0 to 5 map, in this order, to surveys, messages, consults, profile, contacts
		// and CV (tags 3 to 7, then 11) in the private list's switch.
		privateContentItems.add(new DrawerItem(tagTitles[3],
				R.drawable.surveys_on)); // Surveys
		privateContentItems.add(new DrawerItem(tagTitles[4],R.drawable.messages_on));
		privateContentItems.add(new DrawerItem(tagTitles[5],
				R.drawable.consultations_on)); // Consults
		privateContentItems.add(new DrawerItem(tagTitles[6],
				R.drawable.login_on)); // profile
		privateContentItems.add(new DrawerItem(tagTitles[7],
				R.drawable.contacts_on)); // Contact
		privateContentItems.add(new DrawerItem(tagTitles[11],
				R.drawable.cv_on)); // My CV

		privateContentList.setAdapter(new DrawerListAdapter(currentActivity,
				privateContentItems));

		// ------------------------------------------------------------------
		// Section 4 only for logged in and the only thing they can do is log
		// out.

		// Get a ListView Menu
		ListView privateLogOutList = (ListView) findViewById(R.id.listsession);

		// Tag names
		tagTitles = getResources().getStringArray(R.array.Tags);

		// Attach elements in side menu
		ArrayList<DrawerItem> privateLogOutItems = new ArrayList<DrawerItem>();
		// The logout list has a single entry, so only position 0 is handled.
		privateLogOutItems.add(new DrawerItem(tagTitles[10],
				R.drawable.signout_on)); // sign out

		privateLogOutList.setAdapter(new DrawerListAdapter(currentActivity,
				privateLogOutItems));

		/* END OF PUBLIC MENU VIEWS */

		publicZoneList.setOnItemClickListener(new ListView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int menuItemClickedPosition, long id) {
						launchActivityFromMenu(menuItemClickedPosition);
					}
					
					// Any position outside the switch leaves launchIntent null and nothing
					// happens.
					private void launchActivityFromMenu(int menuItemClickedPosition) {
						Intent launchIntent = null;

						switch (menuItemClickedPosition) {
						case 0:
							launchIntent = intentNews;
							break;
						case 1:
							launchIntent = intentPublications;
							break;
						case 2:
							launchIntent = intentCatalog;
							break;
						}
						

						// Verify if it should do an undefined action at selection
						if (launchIntent != null) {
							startActivity(launchIntent);
							// if the menu was pressed on an
							// activity which is not the Main Activity
							// then it closes this activity because the other
							// was already launched
							if (currentActivity instanceof MainActivity == false
									&& !currentActivity.getComponentName().getShortClassName().equals(launchIntent.getComponent()
											.getShortClassName())) {
								finish();
							} else {
								drawerLayout.closeDrawers();
							}
						}
					}
				});

		// Check user section options
		publicLogInList
				.setOnItemClickListener(new ListView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int menuItemClickedPosition, long id) {
						launchActivityFromMenu(menuItemClickedPosition);
					}
					
					// Same launch-then-finish rule as the public list, applied to login and
					// register.
					private void launchActivityFromMenu(int menuItemClickedPosition) {
						Intent launchIntent = null;

						switch (menuItemClickedPosition) {

						case 0:
							launchIntent = intentLogin;
							break;
						case 1:
							launchIntent = intentRegister;
							break;
						}

						// Verify if it should do an undefined action at selection
						if (launchIntent != null) {
							startActivity(launchIntent);
							// if the menu was pressed on an
							// activity which is not the Main Activity
							// then it closes this activity because the other
							// was already launched
							if (currentActivity instanceof MainActivity == false
									&& !currentActivity.getComponentName().getShortClassName().equals(launchIntent.getComponent()
											.getShortClassName())) {
								finish();
							} else {
								drawerLayout.closeDrawers();
							}
						}
					}
				});

		// Private sections.
		privateContentList
				.setOnItemClickListener(new ListView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int menuItemClickedPosition, long id) {
						launchActivityFromMenu(menuItemClickedPosition);
					}
					
					private void launchActivityFromMenu(int menuItemClickedPosition) {
						Intent launchIntent = null;

						switch (menuItemClickedPosition) {

						case 0:
							launchIntent = intentClusterSurveys;
							break;
						case 1:
							launchIntent = intentMessagesCluster;
							break;
						case 2:
							launchIntent = intentConsultationsCluster;
							break;
						case 3:
							// Built at click time rather than up front so it carries the email of
							// the session as it is now, and flags the profile as the user's own.
							launchIntent = new Intent(
									currentActivity,
									UserProfileActivity.class);
							launchIntent.putExtra("emailLogin", getSession().getEmail());
							launchIntent.putExtra("user_profile_is_own_profile", true);
							break;
						case 4:
							launchIntent = intentContacts;
							break;
						case 5:
							launchIntent = intentCurriculum;
							break;
						}

						// Verify if it should do an undefined action at selection
						if (launchIntent != null) {
							startActivity(launchIntent);
							// if the menu was pressed on an
							// activity which is not the Main Activity
							// then it closes this activity because the other
							// was already launched
							if (currentActivity instanceof MainActivity == false
									&& !currentActivity.getComponentName().getShortClassName().equals(launchIntent.getComponent()
											.getShortClassName())) {
								finish();
							} else {
								drawerLayout.closeDrawers();
							}
						}
					}
				});

		privateLogOutList
				.setOnItemClickListener(new ListView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						closeSessionFromMenu(position);
					}

					// The drawer is closed after any position, whether or not it matched.
					private void closeSessionFromMenu(int position) {

						// Selection of the options menu
						switch (position) {
						case 0:
							closeSession(currentActivity);
							break;
						}

						drawerLayout.closeDrawers();

					}

					// The dialog uses the session label's context, which is this activity.
					private void closeSession(final Activity currentActivity) {
						// custom dialog
						final Dialog dialog = new Dialog(
								viewTextSession.getContext());
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.default_two_buttons_dialog);
						// set up text

						TextView messageDialog = (TextView) dialog
								.findViewById(R.id.dialog_message_text);
						messageDialog
								.setText(R.string.MessagesCloseSesion);

						// set up button
						Button buttonCloseSession = (Button) dialog
								.findViewById(R.id.accept_dialog_button);
						buttonCloseSession
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// The dialog is dismissed before the logout task starts,
										// so it cannot be pressed twice.
										dialog.cancel();
										new CloseUserSessionAsyncTask(
												currentActivity,
												new CloseUserSessionAsyncTask.Callback() {
													@Override
													public void onTaskFinished(
															Boolean logoutDoneCorrectly) {
														// Runs whatever logoutDoneCorrectly reports: it
														// always returns to MainActivity, clearing
														// activities above it.
														Intent launchIntent = new Intent(
																currentActivity, MainActivity.class);
														launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
																| Intent.FLAG_ACTIVITY_SINGLE_TOP);
														startActivity(launchIntent);
														// MainActivity is recreated so its drawer is rebuilt
														// for the logged-out state; any other screen
														// finishes instead.
														if (currentActivity instanceof MainActivity) {
															currentActivity
																	.recreate();
														} else {
															currentActivity
																	.finish();
														}
													}
												}).execute();
									}
								});
						Button buttonNotCloseSession = (Button) dialog
								.findViewById(R.id.cancel_dialog_button);
						buttonNotCloseSession
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.cancel();
									}
								});

						dialog.show();
					}
				});

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every item whether or not the toggle handled it, so all menu selections
		// are consumed here.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
		}
		return true;
	}
	
	/**
	 * Instance version of the static centering, with the same width, padding and size steps, but
	 * it logs the activity name when the title id cannot be found.
	 */
	protected void centerActionBarTitle() {
		int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
		if (titleId > 0) {
			TextView titleTextView = (TextView) findViewById(titleId);

			DisplayMetrics metrics = getResources().getDisplayMetrics();

		    new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);

		    LinearLayout.LayoutParams txvPars = (LinearLayout.LayoutParams) titleTextView.getLayoutParams();
		    txvPars.gravity = Gravity.CENTER_HORIZONTAL;
		    txvPars.width = metrics.widthPixels;

		    titleTextView.setLayoutParams(txvPars);
		    titleTextView.setGravity(Gravity.CENTER);
		    
		    // The negative left padding shifts the text 35 px left of the stretched view's center.
		    titleTextView.setPadding(-35, 0, 0, 0);


		    float textSizeFloat = getResources().getDimension(R.dimen.text_large_size);
		    // Example: a 48 px dimension at density 3.0 becomes 16, which setTextSize treats as 16
		    // sp.
		    int textSize = (int) (textSizeFloat / getResources().getDisplayMetrics().density);
		    titleTextView.setTextSize( textSize );

		} else {
			LogUtil.d("ActionBar was not found at: " + this.getLocalClassName() + " so it cannot be centered");
		}

	}
}
