/*
 * Shows one company's profile, found by the "nid" extra of the starting intent, with four sections
 * the user switches between. onCreate starts RequestCompanyProfileAsyncTask with that id. When the
 * profile arrives, the callback stores it, sets the header title and logo, loads the description
 * section and only then wires the four section buttons. Each button swaps its fragment into one
 * frame, darkens its own indicator line, resets the other three, and rewrites the title with the
 * section's label and the company name. currentSection records the shown section, so tapping the
 * current one does nothing.
 */
package com.brinerex.helicecluster.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.asynctask.RequestCompanyProfileAsyncTask;
import com.brinerex.helicecluster.fragments.ContactDataFromSingleCompanyFragment;
import com.brinerex.helicecluster.fragments.DescriptionFromSingleCompanyFragment;
import com.brinerex.helicecluster.fragments.NewsFromSingleCompanyListFragment;
import com.brinerex.helicecluster.fragments.ServicesFromSingleCompanyFragment;
import com.brinerex.helicecluster.model.CompanyProfile;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CompanyProfileActivity extends Activity{

    private Button viewCompanyDescriptionButton;
    private Button viewCompanyServicesButton;
    private Button viewCompanyNewsButton;
    private Button viewCompanyContactInfoButton;
    private View viewLineDescriptions;
    private View viewLineService;
    private View viewLineNews;
    private View viewLineContact;
    private TextView catalogTitleTextView;
    private ImageView companyLogoImageView;

    /**
     * Set only when the profile request finishes; until then it stays null and the section buttons
     * have no listeners.
     */
    private CompanyProfile currentCompany;
    private String companyNid;

    /**
     * Starts as DESCRIPTION because the first profile render loads the description fragment and
     * bindViews darkens the description line.
     */
    private Sections currentSection = Sections.DESCRIPTION;

    private enum Sections{DESCRIPTION,SERVICES,NEWS,CONTACT}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_profile);
        BaseActivity.centerActionBarTitle(this);
        BaseActivity.setupRotationForActivity(this,false);

        Intent i = getIntent();
        // The id is the only argument of the profile request; a missing extra gives null.
        companyNid =  i.getStringExtra("nid");

        RequestCompanyProfileAsyncTask requestCompanyProfileAsyncTask = new RequestCompanyProfileAsyncTask(this, new RequestCompanyProfileAsyncTask.Callback() {
            @Override
            public void onTaskFinished(CompanyProfile requestedCompany) {
                currentCompany = requestedCompany;
                renderViews(currentCompany);
                // Buttons are wired here rather than in bindViews because every listener builds
                // its fragment from the loaded profile.
                setupSectionButtons(currentCompany);

            }
        });

        requestCompanyProfileAsyncTask.execute(companyNid);

        // Fills the fields that the request callback and the section listeners use.
        bindViews();

    }

    private void setupActionBarTitle(String actionbarTitle){
        // getActionBar may return null when the window has no action bar, so the title is set only
        // when one exists.
        ActionBar actionBar = getActionBar();
        if(actionBar !=null){
            getActionBar().setTitle(actionbarTitle);
        }
    }

    private void setupActitivyFirstLoad(CompanyProfile company){
        // The title is the description label, a space and the company name, matching what the
        // description button sets later.
        catalogTitleTextView.setText(getResources().getString(R.string.descText)+ " " +company.getCompanyName());

        // With no header URL, the logo view keeps whatever the layout gives it.
        if(company.getCompanyHeaderImageUrl()!=null){
            ImageLoader.getInstance().displayImage(company.getCompanyHeaderImageUrl(),companyLogoImageView);
        }

    }

    /**
     * replace removes whatever fragment the frame holds, so only one section is ever shown. The
     * profile may arrive after the activity saved its state (the user left the screen), so the
     * commit allows that state loss; a recreated screen requests the profile again.
     */
    private void loadFragment(Fragment fragment) {

        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.sections_frame_layout, fragment);
        ft.commitAllowingStateLoss();

    }


    private void renderViews(CompanyProfile company){
        setupActitivyFirstLoad(company);
        // The first render always opens the description section, matching the initial value of
        // currentSection.
        loadFragment( DescriptionFromSingleCompanyFragment.newInstance(company));

    }

    private void bindViews(){
        viewLineDescriptions = findViewById(R.id.viewDescription);
        viewLineService = findViewById(R.id.viewServices);
        viewLineNews = findViewById(R.id.viewNews);
        viewLineContact = findViewById(R.id.viewContact);

        // Indicator lines show the selected section as very_dark_blue and the rest as blue; this
        // sets the initial description selection.
        viewLineDescriptions.setBackgroundColor(getResources().getColor(R.color.very_dark_blue));
        viewLineService.setBackgroundColor(getResources().getColor(R.color.blue));
        viewLineNews.setBackgroundColor(getResources().getColor(R.color.blue));
        viewLineContact.setBackgroundColor(getResources().getColor(R.color.blue));

        viewCompanyDescriptionButton = (Button) findViewById(R.id.ButtonDescriptions);
        viewCompanyServicesButton = (Button) findViewById(R.id.ButtonServicies);
        viewCompanyNewsButton = (Button) findViewById(R.id.ButtonNews);
        viewCompanyContactInfoButton = (Button) findViewById(R.id.ButtonContact);
        catalogTitleTextView = (TextView) findViewById(R.id.titleCatalog);
        companyLogoImageView = (ImageView) findViewById(R.id.company_logo_imageview);


    }

    /**
     * Each of the four listeners captures companyProfile, so every section fragment is built from
     * the profile passed in when the buttons were wired.
     */
    private void setupSectionButtons(final CompanyProfile companyProfile){

        viewCompanyDescriptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard skips reloading when Description is already selected, so repeated taps
                // neither rebuild nor replace the fragment.
                if(currentSection!=Sections.DESCRIPTION) {
                    currentSection= Sections.DESCRIPTION;
                    loadFragment(DescriptionFromSingleCompanyFragment.newInstance(companyProfile));
                    viewLineDescriptions.setBackgroundColor(getResources().getColor(R.color.very_dark_blue));
                    viewLineService.setBackgroundColor(getResources().getColor(R.color.blue));
                    viewLineNews.setBackgroundColor(getResources().getColor(R.color.blue));
                    viewLineContact.setBackgroundColor(getResources().getColor(R.color.blue));
                    catalogTitleTextView.setText(getResources().getString(R.string.descText) + " " + companyProfile.getCompanyName());
                }
            }
        });

        viewCompanyServicesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, tapping Services while on Description sets currentSection to
                // SERVICES, replaces the description fragment with the services one, darkens only
                // the services line and prefixes the title with the services label.
                if(currentSection!=Sections.SERVICES) {
                    currentSection= Sections.SERVICES;
                    loadFragment(ServicesFromSingleCompanyFragment.newInstance(companyProfile));
                    viewLineDescriptions.setBackgroundColor(getResources().getColor(R.color.blue));
                    viewLineService.setBackgroundColor(getResources().getColor(R.color.very_dark_blue));
                    viewLineNews.setBackgroundColor(getResources().getColor(R.color.blue));
                    viewLineContact.setBackgroundColor(getResources().getColor(R.color.blue));
                    catalogTitleTextView.setText(getResources().getString(R.string.servText)+ " " + companyProfile.getCompanyName());
                }
            }
        });
        viewCompanyNewsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currentSection!=Sections.NEWS) {
                    currentSection= Sections.NEWS;
                    // News follows the same pattern, with NewsFromSingleCompanyListFragment built
                    // from the same profile.
                    loadFragment(NewsFromSingleCompanyListFragment.newInstance(companyProfile));
                    viewLineDescriptions.setBackgroundColor(getResources().getColor(R.color.blue));
                    viewLineService.setBackgroundColor(getResources().getColor(R.color.blue));
                    viewLineNews.setBackgroundColor(getResources().getColor(R.color.very_dark_blue));
                    viewLineContact.setBackgroundColor(getResources().getColor(R.color.blue));
                    catalogTitleTextView.setText(getResources().getString(R.string.newText)+ " " + companyProfile.getCompanyName());
                }
            }
        });

        viewCompanyContactInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currentSection!=Sections.CONTACT) {
                    currentSection= Sections.CONTACT;
                    // Like every other listener, this one sets all four lines, so the colors never
                    // depend on which section was selected before.
                    loadFragment(ContactDataFromSingleCompanyFragment.newInstance(companyProfile));
                    viewLineDescriptions.setBackgroundColor(getResources().getColor(R.color.blue));
                    viewLineService.setBackgroundColor(getResources().getColor(R.color.blue));
                    viewLineNews.setBackgroundColor(getResources().getColor(R.color.blue));
                    viewLineContact.setBackgroundColor(getResources().getColor(R.color.very_dark_blue));
                    catalogTitleTextView.setText(getResources().getString(R.string.contacText)+ " " +  companyProfile.getCompanyName());
                }
            }
        });


    }

}
