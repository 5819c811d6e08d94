/*
 * Shows survey list fragments in a ViewPager, fed by a ClusterSurveysPagerAdapter built on the
 * support fragment manager. When a survey-answer request comes back with RESULT_OK, a new adapter
 * is built and attached so every page is created again.
 */
package com.brinerex.helicecluster.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.adapters.ClusterSurveysPagerAdapter;
import com.brinerex.helicecluster.fragments.ClusterSurveyListFragment;

import java.util.ArrayList;
import java.util.List;

public class ClusterSurveysPagerActivity extends BaseFragmentActivity {

    private static ProgressDialog progressDialog;
    /**
     * The pager keeps up to three pages on each side of the current page alive.
     */
    public static final int OFFSCREEN_PAGE_LIMIT = 3;

    private ViewPager viewPager;
    private List<ClusterSurveyListFragment> surveyPages = new ArrayList<ClusterSurveyListFragment>();
    private FragmentStatePagerAdapter adapterViewPager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cluster_surveys_pager);

        setupRotationForActivity(ClusterSurveysPagerActivity.this, false);

        viewPager = (ViewPager) findViewById(R.id.activity_cluster_surveys_viewpager);
        viewPager.setOffscreenPageLimit(OFFSCREEN_PAGE_LIMIT);
        adapterViewPager = new ClusterSurveysPagerAdapter(ClusterSurveysPagerActivity.this, getSupportFragmentManager());
        viewPager.setAdapter(adapterViewPager);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        if (requestCode == ClusterSurveyListFragment.REQUEST_CODE_ANSWER_SURVEY) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                // Attaching a new adapter makes the pager drop its current pages and ask the new
                // adapter for them again.
                adapterViewPager = new ClusterSurveysPagerAdapter(ClusterSurveysPagerActivity.this, getSupportFragmentManager());
                viewPager.setAdapter(adapterViewPager);
            }
        }
    }
}
