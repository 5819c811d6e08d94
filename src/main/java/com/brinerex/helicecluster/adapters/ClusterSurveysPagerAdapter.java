package com.brinerex.helicecluster.adapters;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.fragments.ClusterSurveyListFragment;

/**
 * Adapter used to page the survey lists by status
 * 
 * 
 */
public class ClusterSurveysPagerAdapter extends FragmentStatePagerAdapter {


    /**
     * These values are compared with each survey's status string in ClusterSurveyListAdapter, so
     * they must match the survey data exactly.
     */
    public static final String TAG_SURVEYS_PENDING_TO_ANSWER = "no-respondida";
    public static final String TAG_SURVEYS_ALREADY_ANSWERED = "respondida";
    public static final String TAG_SURVEYS_OVERDUE = "expirada";

    // Amount of pages that the adapter will create fragments to show
	private static final int NUM_PAGES = 3;
	
	// Page titles
	private String[] tabTitles;
	
	// Caller activity
	private final Activity callerActivity;

	/**
	 * The order of tabTitles must follow page positions 0, 1 and 2 as mapped in getItem below.
	 */
	public ClusterSurveysPagerAdapter(Activity activity, FragmentManager fm) {
		super(fm);
		this.callerActivity = activity;
		
		//Set the caller activity string to fill the fragments with
		this.tabTitles = new String[] { callerActivity.getString(R.string.status_survey_available_text), callerActivity.getString(R.string.status_survey_completed_text), callerActivity.getString(R.string.status_survey_expired_text) };
		
	}

	@Override
	public Fragment getItem(int position) {

		// El objeto a devolver
		Fragment listFragment = null;
		
		// En base a la posición, retorno el fragment correspondiente a la misma
		// 0.- Encuestas pendientes
        //1.- Encuestas contestadas
        //2.- Encuestas caducadas
		switch (position) {
		case 0:
            listFragment = ClusterSurveyListFragment.newInstance(position, tabTitles[position], TAG_SURVEYS_PENDING_TO_ANSWER);
			break;

		case 1:
            listFragment = ClusterSurveyListFragment.newInstance(position, tabTitles[position], TAG_SURVEYS_ALREADY_ANSWERED);
			break;

        case 2:
            listFragment = ClusterSurveyListFragment.newInstance(position, tabTitles[position], TAG_SURVEYS_OVERDUE);
            break;

		// This is not reached while getCount returns 3. Any other position returns null.
		default:
			break;
		}

		// Return the requested fragment
		return listFragment;

	}

	/**
	 * A position outside 0–2 throws ArrayIndexOutOfBoundsException.
	 */
	@Override
	public CharSequence getPageTitle(int position) {
		return tabTitles[position];
	}

	@Override
	public int getCount() {
		// Must equal the length of tabTitles and the number of cases in getItem.
		return NUM_PAGES;
	}


}
