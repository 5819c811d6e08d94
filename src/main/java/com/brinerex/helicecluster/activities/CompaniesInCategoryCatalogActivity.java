/*
 * Shows one company category: its name, a picture loaded by ImageLoader, and a list with one logo
 * row per company. These three values come from the saved bundle when one exists, and otherwise
 * from the launch intent. They are saved again under the same keys, so a restore needs no intent.
 * Tapping a row opens CompanyProfileActivity with that company's nid.
 */
package com.brinerex.helicecluster.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.adapters.CompaniesCatalogListAdapter;
import com.brinerex.helicecluster.json.CatalogCompJSON;
import com.brinerex.helicecluster.model.CatalogCompanyEntry;
import com.brinerex.helicecluster.model.CompanyProfile;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CompaniesInCategoryCatalogActivity extends Activity {

    /**
     * These keys serve both as intent extra names and as saved-state keys.
     */
    private static final String ARG_COMPANIES_CATEGORY_NAME = "title";
    private static final String ARG_COMPANIES_CATEGORY_PICTURE = "logo";
    private static final String ARG_COMPANIES_CATEGORY_ARRAY = "companies";

    TextView companyTitleTextView;
    ImageView companyLogoImageView;
    ListView companiesCatalogListView;

    /**
     * Replaced in onCreate by the restored or received list. Row positions index into it when a
     * row is tapped.
     */
    ArrayList<CatalogCompJSON> companiesInCategoryList = new ArrayList<CatalogCompJSON>();
    private String categoryName;
    private String urlCategoryPicture;
    private String logoCo = null;
    private String keyprod = null;
    private String descprod = null;
    private String nid = null;
    private String name = null;
    private String serv = null;
    private String act = null;
    private String lat = null;
    private String lng = null;
    private String contact = null;
    private String web = null;
    private  String place = null;
    private CompanyProfile companyProfile;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_companies_in_category_catalog);

        BaseActivity.centerActionBarTitle(CompaniesInCategoryCatalogActivity.this);
        BaseActivity.setupRotationForActivity(CompaniesInCategoryCatalogActivity.this, false);

        bindViews();

        // Saved state takes priority over the intent.
        if(savedInstanceState != null){
            categoryName = savedInstanceState.getString(ARG_COMPANIES_CATEGORY_NAME);
            urlCategoryPicture = savedInstanceState.getString(ARG_COMPANIES_CATEGORY_PICTURE);
            companiesInCategoryList = savedInstanceState.getParcelableArrayList(ARG_COMPANIES_CATEGORY_ARRAY);
        } else{
            Intent receivedIntent = getIntent();
            // If there is no intent, the name and picture URL stay null and the list stays empty.
            if(receivedIntent!= null){
                categoryName = receivedIntent.getStringExtra(ARG_COMPANIES_CATEGORY_NAME);
                urlCategoryPicture = receivedIntent.getStringExtra(ARG_COMPANIES_CATEGORY_PICTURE);
                companiesInCategoryList = receivedIntent.getParcelableArrayListExtra(ARG_COMPANIES_CATEGORY_ARRAY);
            }
        }

        companyTitleTextView.setText(categoryName);
        ImageLoader.getInstance().displayImage(urlCategoryPicture, companyLogoImageView);

        ArrayList<CatalogCompanyEntry> companiesCatalogList = new ArrayList<CatalogCompanyEntry>();

        // One entry is built per company, in the same order, so the tapped position matches an
        // index in companiesInCategoryList.
        for (int i=0; i < companiesInCategoryList.size(); ++i ){
            String imgComp = companiesInCategoryList.get(i).getLogo();

            companiesCatalogList.add(new CatalogCompanyEntry(imgComp));
        }

        companiesCatalogListView.setAdapter(new CompaniesCatalogListAdapter(this, companiesCatalogList));

        companiesCatalogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openCompanyProfile(position);
            }


            private void openCompanyProfile(int position) {

                // The nid is stored in the field and is the only value passed to the profile
                // screen.
                nid = companiesInCategoryList.get(position).getNid();

                Intent intent = new Intent(CompaniesInCategoryCatalogActivity.this, CompanyProfileActivity.class);
                intent.putExtra("nid", nid);
                startActivity(intent);
            }
        });
    }

    private void bindViews() {
        companyTitleTextView = (TextView) findViewById(R.id.nameCompany);
        companyLogoImageView = (ImageView) findViewById(R.id.logoCompany);
        companiesCatalogListView = (ListView) findViewById(R.id.listViewCompanies);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString(ARG_COMPANIES_CATEGORY_NAME, categoryName);
        savedInstanceState.putString(ARG_COMPANIES_CATEGORY_PICTURE, urlCategoryPicture);
        // The list is saved as received, so a restore shows the same companies without fetching
        // them again.
        savedInstanceState.putParcelableArrayList(ARG_COMPANIES_CATEGORY_ARRAY, companiesInCategoryList);
        super.onSaveInstanceState(savedInstanceState);
    }

}
