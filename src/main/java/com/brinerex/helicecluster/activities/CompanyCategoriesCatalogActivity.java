/*
 * Shows a catalog screen of company categories: a header with a title and an image, and a
 * CatalogListFragment holding the category list. After onCreate binds the header views,
 * onPostCreate checks connectivity. When a network is connected, it runs
 * CompanyCategoriesAsyncTask, whose callback fills the header and hands the categories to the list
 * fragment. Without a connection the list shows a network-off message instead. The list fragment
 * reference is set only in onAttachFragment, so every use of it is guarded against null.
 */
package com.brinerex.helicecluster.activities;

import android.app.Fragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.asynctask.CompanyCategoriesAsyncTask;
import com.brinerex.helicecluster.fragments.CatalogListFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CompanyCategoriesCatalogActivity extends BaseActivity {

    private TextView sectionTitleTextView;
    private ImageView sectionHeaderImageView;
    private CatalogListFragment listFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupRotationForActivity(this, false);
        setContentView(R.layout.activity_company_categories_catalog);
        bindViews();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate, so the header views that renderViews writes to are already bound
        // when the request's callback fills them.
        loadData();
    }

    private void loadData() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network; both that case and a network that
        // is known but not connected take the offline branch.
        if (networkInfo != null && networkInfo.isConnected()) {
            new CompanyCategoriesAsyncTask(this, new CompanyCategoriesAsyncTask.Callback() {
                @Override
                public void beforeTaskStarts() {
                    if (listFragment != null) listFragment.setListShownNoAnimation(true);
                }

                @Override
                public void onTaskFinished(CompanyCategoriesAsyncTask.ResponseData responseData) {
                    renderViews(responseData.getSectionHolder());
                    if (listFragment != null) listFragment.loadWithCategories(responseData.getCategories());
                }
            }).execute();
        } else {
            if (listFragment != null) {
                // Marking the list shown stops any progress state, so the network-off text set
                // next is what the user sees.
                listFragment.setListShown(true);
                listFragment.setEmptyText(getText(R.string.network_off));
            }
        }
    }

    private void bindViews() {
        sectionTitleTextView = (TextView) findViewById(R.id.title_catalog);
        sectionHeaderImageView = (ImageView) findViewById(R.id.image_catalog);
    }

    /**
     * The title and image URL are read straight from the SectionHolder fields, and the ImageLoader
     * singleton loads the image into the header view.
     */
    private void renderViews(CompanyCategoriesAsyncTask.SectionHolder sectionHolder) {
        sectionTitleTextView.setText(sectionHolder.title);
        ImageLoader.getInstance().displayImage(sectionHolder.urlImageHeader, sectionHeaderImageView);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Only the list fragment is kept; other fragments (the error dialog) are attached too.
        if (fragment instanceof CatalogListFragment) listFragment = (CatalogListFragment) fragment;
    }

}
