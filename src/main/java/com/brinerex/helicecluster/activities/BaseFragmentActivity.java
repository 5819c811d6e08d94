/*
 * Provides a shared base for screens with a navigation drawer, built in a fixed lifecycle order. A
 * subclass sets its layout in onCreate; onPostCreate then finds the drawer and its list views,
 * wires an ActionBarDrawerToggle to the action bar home button and centers the title.
 * onCreateOptionsMenu fills four drawer lists with DrawerItem rows taken from the R.array.Tags
 * strings and attaches click handlers that start the chosen screen and then either close the
 * drawer or finish this one. On every resume, the lists are shown or hidden according to whether
 * the application's Session is logged in. Static helpers lock small screens to portrait and center
 * the title for any Activity passed in.
 */
package com.brinerex.helicecluster.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentActivity;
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
import com.brinerex.helicecluster.utils.Util;
import com.brinerex.helicecluster.view.DrawerItem;

import java.util.ArrayList;

/**
 * Subclasses must call setContentView with a layout holding drawer_layout, session, listsession,
 * listuser, listuserRegister, listPublications and app_version_name_text_view before onPostCreate
 * runs, because every lookup here assumes those views exist.
 */
public class BaseFragmentActivity extends FragmentActivity {
	
	/**
	 * Set in bindViews during onPostCreate, so it is still null inside a subclass's onCreate.
	 */
	private DrawerLayout mDrawerLayout;
    /**
     * Created in onCreateDrawer; onConfigurationChanged and onOptionsItemSelected dereference it,
     * so neither can run before onPostCreate.
     */
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Header above the log-out list; updateMenuVisibility hides it with that list, and its context
     * is reused to build the log-out dialog.
     */
    private TextView viewTextSession;
    /**
     * Holds the single log-out entry and is visible only while the session is logged in.
     */
    private ListView viewListViewSession;
    /**
     * Log-in and register entries, shown only while logged out.
     */
    private ListView viewListViewUser;
    /**
     * Entries for logged-in users, the reverse of viewListViewUser.
     */
    private ListView viewListViewUserRegister;
    
    // Application and device data members
    private String appVersionName;

    // View members
    private TextView appVersionNameTextView;
    
    /**
     * Kept because inside the anonymous listeners below "this" refers to the listener, so the
     * activity is reached through this field instead.
     */
    private Activity currentActivity;
	
	/**
	 * Scales by the device's horizontal dpi over the 160 dpi baseline and rounds: 10 dp at an xdpi
	 * of 320 gives round(10 * 2.0) = 20 px. It reads system-wide metrics, not this activity's
	 * resources.
	 */
	public static int dpToPx(int dp)
	{
	    DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
	    return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
	}
	
	public static void setupRotationForActivity(Activity activity, boolean ignoreRotation) {

		// Keeps only the size bits of screenLayout, so the comparisons below see a size constant
		// such as small, normal, large or xlarge.
		int screenLayout = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

		// Lock small and normal screens to portrait
		if (!ignoreRotation && screenLayout != Configuration.SCREENLAYOUT_SIZE_LARGE && screenLayout != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			// Reached for any size other than large or xlarge, including an undefined size, unless
			// the caller passes ignoreRotation as true.
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		// Runs whether or not orientation was locked.
		centerActionBarTitle(activity);
		
	}
	
	/**
	 * Changes the title only when the platform exposes a view named action_bar_title; otherwise
	 * getIdentifier returns 0 and nothing happens.
	 */
	public static void centerActionBarTitle(Activity activity){

		int titleId = activity.getResources().getIdentifier("action_bar_title", "id", "android");

		if (titleId > 0)
		{
		    TextView titleTextView = (TextView) activity.findViewById(titleId);
		    
		    DisplayMetrics metrics = activity.getResources().getDisplayMetrics();

		    // The cast assumes the title's parent is a LinearLayout; any other parent type throws
		    // ClassCastException here.
		    LinearLayout.LayoutParams txvPars = (LinearLayout.LayoutParams)titleTextView.getLayoutParams();
		    
		    txvPars.gravity= Gravity.CENTER_HORIZONTAL;
		    // Stretching the title to the full screen width lets gravity center it across the
		    // whole bar instead of only within its own text width.
		    txvPars.width = metrics.widthPixels;
		    
		    titleTextView.setLayoutParams(txvPars);
		    titleTextView.setGravity(Gravity.CENTER);
		    titleTextView.setPadding(-35, 0, 0, 0);
		    // getDimension returns pixels, and dividing by density turns them back into a
		    // unit-less size that setTextSize treats as sp; a 36 px dimension at density 2.0
		    // becomes 18.
		    titleTextView.setTextSize((int)(activity.getResources().getDimension(R.dimen.text_large_size) / activity.getResources().getDisplayMetrics().density));
		}
	}

	/**
	 * Reads the Session held by the application object, so every screen sees the same login state.
	 */
	protected Session getSession() {

		return this.getApplicationContext().getSession();

	}

	/**
	 * The covariant return type lets callers reach HeliceApplication members without casting; the
	 * cast fails if the manifest's application class is anything else.
	 */
	@Override
	public HeliceApplication getApplicationContext() {

		return (HeliceApplication) super.getApplicationContext();

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before any drawer click listener runs, since each listener reads it.
		currentActivity = this;
		
		// Stored now and shown later by onCreateDrawer in the drawer footer.
		this.appVersionName = Util.getAppVersionName(this);
	}
	
	/**
	 * The version label is searched inside the drawer layout only, while the other views are
	 * searched from the window root.
	 */
	private void bindViews() {
        this.mDrawerLayout = (DrawerLayout) this.findViewById(R.id.drawer_layout);
        this.viewTextSession = (TextView) this.findViewById(R.id.session);
        this.viewListViewSession = (ListView) this.findViewById(R.id.listsession);
        this.viewListViewUser = (ListView) this.findViewById(R.id.listuser);
        this.viewListViewUserRegister = (ListView) this.findViewById(R.id.listuserRegister);
        
        this.appVersionNameTextView = (TextView) this.mDrawerLayout.findViewById(R.id.app_version_name_text_view);
    }
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Placed in onPostCreate, not onCreate, so the subclass has already set its layout;
		// binding must come before onCreateDrawer, which uses mDrawerLayout and
		// appVersionNameTextView.
		bindViews();
		onCreateDrawer();
        
        // Indicate that the actionbar is interactive and will respond to events
        this.getActionBar().setDisplayHomeAsUpEnabled(true);
        
        // Enable the button
		this.getActionBar().setHomeButtonEnabled(true);
        
        //Center title
		centerActionBarTitle();
	}
	
	/**
	 * A rotation changes the screen width, so the title width is recomputed before the toggle is
	 * told about the new configuration.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		//Center title
		this.centerActionBarTitle();
		
		this.mDrawerToggle.onConfigurationChanged(newConfig);
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-evaluated on each resume so that returning from the log-in screen or a log-out shows
		// the right entries without rebuilding the drawer.
		updateMenuVisibility();
	}
	
	/**
	 * Two groups switch together: logged in shows the registered-user list, session header and
	 * log-out list and hides the log-in list; logged out does the reverse.
	 */
	protected void updateMenuVisibility() {
		if (this.getSession().getLoggedIn()) {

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
	
	private void onCreateDrawer() {

        // The anonymous subclass only forwards both drawer events to the parent, so it behaves
        // like a plain toggle and leaves room for hooks on open and close.
        mDrawerToggle = new ActionBarDrawerToggle(this,                  /* host Activity */
                                                mDrawerLayout,         /* DrawerLayout object */
                                                R.drawable.ic_action_image_dehaze,  /* nav drawer image to replace 'Up' caret */
                                                R.string.drawer_open,  /* "open drawer" description for accessibility */
                                                R.string.drawer_close  /* "close drawer" description for accessibility */
        										)  {
                        public void onDrawerClosed(View view) 
                        {
                            super.onDrawerClosed(view);
                        }

                        public void onDrawerOpened(View drawerView) 
                        {
                            super.onDrawerOpened(drawerView);
                        }
        };

        // Set the drawer toggle as the DrawerListener
        mDrawerLayout.setDrawerListener(this.mDrawerToggle);
        
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
        
        // Set app version name text
        appVersionNameTextView.setText(getString(R.string.app_version_name_title) + this.appVersionName);
	}

	/**
	 * Android calls this once to build the options menu; here it fills and wires the drawer lists
	 * instead and returns true. Every Intent below is made once per call and reused by each click,
	 * except the profile Intent, which is built on each click.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		final Intent intentNews = new Intent(this, MainActivity.class);
		
		final Intent intentPublications = new Intent(this, ClusterPublicationsActivity.class);
		final Intent intentCatalog = new Intent(this, CompanyCategoriesCatalogActivity.class);
		// Only the News Intent carries these flags, so opening it reuses an existing main screen
		// and clears the screens above it instead of adding another copy.
		intentNews.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		final Intent intentLogin = new Intent(this, LoginActivity.class);
		final Intent intentRegister = new Intent(this, RegisterNewUserActivity.class);

		final Intent intentClusterSurveys = new Intent(this, ClusterSurveysPagerActivity.class);
		final Intent intentMessagesCluster = new Intent(this, ClusterMessagesActivity.class);
		final Intent intentConsultationsCluster = new Intent(this, ConsultsToClusterActivity.class);
		final Intent intentContacts = new Intent(this, UserContactsActivity.class);
		final Intent intentCurriculum = new Intent(this, SearchCurriculumsActivity.class);

		// Captured as a final local so the anonymous listeners can close the drawer.
		final DrawerLayout drawerLayout = (DrawerLayout) this.findViewById(R.id.drawer_layout);
		
		// Main Activity menu event handling - Top section
		ListView mainActivityListView = (ListView) this.findViewById(R.id.listPublications);
		// The array is read by index and must hold at least 12 entries for the lookups in this
		// method; the drawer order comes from the add calls, not from the array order.
		String[] publicAreaEntryTitlesStringArray = this.getResources().getStringArray(R.array.Tags);

		ArrayList<DrawerItem> publicAreaEntries = new ArrayList<DrawerItem>();
		
		// Entries are added as indices 2, 0, 1, so drawer positions 0, 1 and 2 match the News,
		// Publications and Catalog cases in the listener below.
		publicAreaEntries.add(new DrawerItem(publicAreaEntryTitlesStringArray[2], R.drawable.schedule_on));
		publicAreaEntries.add(new DrawerItem(publicAreaEntryTitlesStringArray[0], R.drawable.publications_on));
		publicAreaEntries.add(new DrawerItem(publicAreaEntryTitlesStringArray[1], R.drawable.catalog_on));

		mainActivityListView.setAdapter(new DrawerListAdapter(this, publicAreaEntries));
		
		// Main Activity menu event handling - Bottom section
		ListView userLogInActivityListView = (ListView) this.findViewById(R.id.listuser);
		// Reloads the same array; the indices stay the same.
		publicAreaEntryTitlesStringArray = this.getResources().getStringArray(R.array.Tags);

		ArrayList<DrawerItem> userLogInEntries = new ArrayList<DrawerItem>();
		
		// Position 0 opens log-in and position 1 opens registration in the handler for this list.
		userLogInEntries.add(new DrawerItem(publicAreaEntryTitlesStringArray[8], R.drawable.login_on));
		userLogInEntries.add(new DrawerItem(publicAreaEntryTitlesStringArray[9], R.drawable.register_on));

		userLogInActivityListView.setAdapter(new DrawerListAdapter(this, userLogInEntries));
		
		// The six rows here must stay in step with cases 0 to 5 of this list's switch, since a
		// click is matched only by position.
		ListView userRegisteredUserActivityListView = (ListView) this.findViewById(R.id.listuserRegister);
		publicAreaEntryTitlesStringArray = this.getResources().getStringArray(R.array.Tags);

		ArrayList<DrawerItem> userRegisteredUserEntries = new ArrayList<DrawerItem>();
		
		// Array indices 3 to 7 and then 11 supply the row titles, in drawer order.
		userRegisteredUserEntries.add(new DrawerItem(publicAreaEntryTitlesStringArray[3], R.drawable.surveys_on));
		userRegisteredUserEntries.add(new DrawerItem(publicAreaEntryTitlesStringArray[4], R.drawable.messages_on));
		userRegisteredUserEntries.add(new DrawerItem(publicAreaEntryTitlesStringArray[5], R.drawable.consultations_on));
		userRegisteredUserEntries.add(new DrawerItem(publicAreaEntryTitlesStringArray[6], R.drawable.login_on));
		userRegisteredUserEntries.add(new DrawerItem(publicAreaEntryTitlesStringArray[7], R.drawable.contacts_on));
		userRegisteredUserEntries.add(new DrawerItem(publicAreaEntryTitlesStringArray[11], R.drawable.cv_on));

		userRegisteredUserActivityListView.setAdapter(new DrawerListAdapter(this, userRegisteredUserEntries));
		
		// Only one row is added to this list, so only position 0 reaches the log-out case.
		ListView userLogoffActivityListView = (ListView) this.findViewById(R.id.listsession);
		publicAreaEntryTitlesStringArray = this.getResources().getStringArray(R.array.Tags);
		ArrayList<DrawerItem> userLogoffEntries = new ArrayList<DrawerItem>();
		userLogoffEntries.add(new DrawerItem(publicAreaEntryTitlesStringArray[10], R.drawable.signout_on));
		userLogoffActivityListView.setAdapter(new DrawerListAdapter(this, userLogoffEntries));
		
		/*******************************************************
		 * ****************************************************
		 * Menu Items Click listener
		 * ****************************************************
		 *******************************************************/
		
		/** Public Activity area - Event handling **/
		mainActivityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Drawer positions map to Intents in launchActivityFromMenu; any position without a
            // case leaves the Intent null and the click does nothing.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int menuItemClickedPosition, long id) {

            	launchActivityFromMenu(menuItemClickedPosition);
            }

            private void launchActivityFromMenu(int position) {

            	Intent launchIntent = null;
            	
            	switch (position) {
            		case 0: // News
            			launchIntent = intentNews;
            			break;
            		case 1: // Publications
            			launchIntent = intentPublications;
            			break;
            		case 2: // Catalog
            			launchIntent = intentCatalog;
            			break;
            		default:
            			break;
            	}  
                
                
            	if (launchIntent != null) {
            		
            		startActivity(launchIntent);

            		// The target is always started; the current screen is kept, with its drawer
            		// closed, when it is the main screen or the same class as the target, and
            		// finished otherwise. From the Publications screen, choosing Catalog compares
            		// two different short class names, so the Publications screen finishes.
            		if (currentActivity instanceof MainActivity ||
            				currentActivity.getComponentName().getShortClassName().equals(launchIntent.getComponent().getShortClassName())) {
            			drawerLayout.closeDrawers();
            		} else {
            			finish();  // Finish old activity
            		}
            	}
            }
		});
		
		/** User Log In Activity area - Event handling **/
		userLogInActivityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int menuItemClickedPosition, long id) {

            	launchActivityFromMenu(menuItemClickedPosition);
            }

            // Same start-then-close-or-finish rule as the public list, applied to the log-in and
            // register screens.
            private void launchActivityFromMenu(int position) {

            	Intent launchIntent = null;
            	
            	switch (position) {
            		case 0: // Log In
            			launchIntent = intentLogin;
            			break;
            		case 1: // Register
            			launchIntent = intentRegister;
            			break;
            		default:
            			break;
            	}  
                
                
            	if (launchIntent != null) {
            		
            		startActivity(launchIntent);

            		if (currentActivity instanceof MainActivity ||
            				currentActivity.getComponentName().getShortClassName().equals(launchIntent.getComponent().getShortClassName())) {
            			drawerLayout.closeDrawers();
            		} else {
            			finish();  // Finish old activity
            		}
            	}
            }
		});
		
		/** Registered Activity area - Event handling **/
		userRegisteredUserActivityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int menuItemClickedPosition, long id) {

            	launchActivityFromMenu(menuItemClickedPosition);
            }

            // Cases 0 to 5 follow the order of the six rows added for this list.
            private void launchActivityFromMenu(int position) {

            	Intent launchIntent = null;
            	
            	switch (position) {
            		case 0: // Surveys
            			launchIntent = intentClusterSurveys;
            			break;
            		case 1: // Messages
            			launchIntent = intentMessagesCluster;
            			break;
            		case 2: // Consultations
            			launchIntent = intentConsultationsCluster;
            			break;
            		case 3: // View Profile
            			// Built at click time so the e-mail comes from the session as it is now;
            			// the true flag marks the profile as the user's own.
            			Intent intentProfile= new Intent(currentActivity, UserProfileActivity.class);
            			intentProfile.putExtra("emailLogin", getSession().getEmail());
            			intentProfile.putExtra("user_profile_is_own_profile", true);
            			launchIntent = intentProfile;
            			break;
            		case 4: // Contacts
            			launchIntent = intentContacts;
            			break;
            		case 5: // Curriculums
            			launchIntent = intentCurriculum;
            			break;
            		default:
            			break;
            	}  
            	
                
                
            	if (launchIntent != null) {
            		
            		startActivity(launchIntent);

            		if (currentActivity instanceof MainActivity ||
            				currentActivity.getComponentName().getShortClassName().equals(launchIntent.getComponent().getShortClassName())) {
            			drawerLayout.closeDrawers();
            		} else {
            			finish();  // Finish old activity
            		}
            	}
            }
		});
		
		/** User Logoff Activity area - Event handling **/
		userLogoffActivityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Only position 0 logs out; any other position just closes the drawer.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                closeSessionFromMenu(position);
            }

            private void closeSessionFromMenu(int position) {
                
                switch (position) {
                	case 0: // Close user session

                        closeSession(currentActivity);
                        
                        break;
                        
                    default:

                    	drawerLayout.closeDrawers();
                        break;
                }
            }
            
            // Shows a two-button confirmation dialog first; the session is closed only from its
            // accept button.
            private void closeSession(final Activity currentActivity){
              	 
        		  // The TextView's context is this activity, which the dialog needs to attach its
        		  // window.
        		  final Dialog dialog = new Dialog(viewTextSession.getContext());
        		  dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        		  dialog.setContentView(R.layout.default_two_buttons_dialog);

        		  TextView viewTextMessage = (TextView) dialog.findViewById(R.id.dialog_message_text);
        		  viewTextMessage.setText(R.string.MessagesCloseSesion);  

        		  //closeSession
        		  Button closeButton = (Button) dialog.findViewById(R.id.accept_dialog_button);
        		  closeButton.setOnClickListener(new View.OnClickListener() {
        			@Override
        			public void onClick(View v) {
        				
        				// The dialog is cancelled before the task starts, so it is gone while the
        				// log-out runs in the background.
        				dialog.cancel();
        				
            			// launch asynctask
        				CloseUserSessionAsyncTask closeUserSessionAsyncTask = new CloseUserSessionAsyncTask(
        						currentActivity,
        						new CloseUserSessionAsyncTask.Callback() {
        							
        							// Navigation to the main screen happens whatever the task
        							// reports, so the user lands there even when
        							// logoutDoneCorrectly is false.
        							@Override
        							public void onTaskFinished(Boolean logoutDoneCorrectly) {
        								
        								// Go back to the main activity
        								Intent launchIntent = new Intent(currentActivity, MainActivity.class);  
        								launchIntent.addFlags(
        										Intent.FLAG_ACTIVITY_CLEAR_TOP   // If set, activities on top of the
        										// launched one are closed.
        										| Intent.FLAG_ACTIVITY_SINGLE_TOP);  // If set, the activity will not be
        												// launched if it is already running
        												// at the top of the history stack.

        								startActivity(launchIntent);

        								// A main screen that started the log-out is recreated so
        								// its drawer is rebuilt for the logged-out session; any
        								// other screen is finished and leaves the main screen on
        								// top.
        								if (currentActivity instanceof MainActivity) {
            						
        									currentActivity.recreate();
        								} else {
            						
        									currentActivity.finish();  // Finish old activity
        								}
        								
        								
        							}
        						});
        				
        				// Runs asynchronously, so onTaskFinished runs later and the click handler
        				// returns at once.
        				closeUserSessionAsyncTask.execute();
        			  }//onClick
        		  });
        		  
        		  //notCloseSession
        		  Button notCloseButton = (Button) dialog.findViewById(R.id.cancel_dialog_button);
        		  // Cancel only closes the dialog and leaves the session unchanged.
        		  notCloseButton.setOnClickListener(new View.OnClickListener() {
        			@Override
        			public void onClick(View v) {
        				dialog.cancel();
        			  }
        		  });
        		  
        		  // Nothing is shown until this call, after both buttons have listeners.
        		  dialog.show();
              }
        });
		
		return true;
	}
	
	/**
	 * The toggle handles the home button by opening or closing the drawer.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home/up action should open or close the drawer.
        // ActionBarDrawerToggle will take care of this.
        if (this.mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        // Every other item is also reported as handled, so none reaches the superclass.
        return true;
    }
	
	/**
	 * Works the same as the static version but on this activity's own views and resources.
	 */
	public void centerActionBarTitle(){
		
		int titleId = this.getResources().getIdentifier("action_bar_title", "id", "android");

		if (titleId > 0)
		{
		    TextView titleTextView = (TextView) this.findViewById(titleId);
		    
		    DisplayMetrics metrics = this.getResources().getDisplayMetrics();

		    LinearLayout.LayoutParams txvPars = (LinearLayout.LayoutParams)titleTextView.getLayoutParams();
		    
		    txvPars.gravity= Gravity.CENTER_HORIZONTAL;
		    txvPars.width = metrics.widthPixels;
		    
		    titleTextView.setLayoutParams(txvPars);
		    titleTextView.setGravity(Gravity.CENTER);
		    titleTextView.setPadding(-35, 0, 0, 0);
		    titleTextView.setTextSize((int)(this.getResources().getDimension(R.dimen.text_large_size) / this.getResources().getDisplayMetrics().density));
		}
	}
}
