/*
 * Shows company categories in a list and opens a screen listing a category's companies when a row
 * is tapped. Callers pass categories to loadWithCategories, which sets an empty-state message, one
 * for a null list and another for an empty one, or builds the CatalogAdapter that onListItemClick
 * reads from. Rows, and so taps, exist only after a non-empty load has set that adapter.
 */
package com.brinerex.helicecluster.fragments;

import android.app.ListFragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ListView;

import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.activities.BaseActivity;
import com.brinerex.helicecluster.activities.CompaniesInCategoryCatalogActivity;
import com.brinerex.helicecluster.adapters.CatalogAdapter;
import com.brinerex.helicecluster.json.CatalogCompJSON;
import com.brinerex.helicecluster.json.CompanyCategory;

import java.util.ArrayList;
import java.util.List;

public class CatalogListFragment extends ListFragment {

    private CatalogAdapter adapterCatJSON;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // add a separator line between list items
        getListView().setDivider(getResources().getDrawable(R.drawable.divider_helice_listview));
        // The divider is 1dp converted to pixels, plus 5 pixels.
        getListView().setDividerHeight(BaseActivity.dpToPx(1) + 5);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        CompanyCategory category = adapterCatJSON.getItem(position);
        String titleComp = category.getCategoryName();
        String logoComp = category.getCategoryImgUrl();
        List<CatalogCompJSON> compList = category.getCompaniesInCategoryList();
        Intent intent = new Intent(getActivity(), CompaniesInCategoryCatalogActivity.class);
        intent.putExtra("title", titleComp);
        intent.putExtra("logo", logoComp);
        // The cast requires the category's list to be an ArrayList at runtime, otherwise a
        // ClassCastException is thrown.
        intent.putParcelableArrayListExtra("companies", (ArrayList<? extends Parcelable>) compList);
        startActivity(intent);
    }

    public void loadWithCategories(List<CompanyCategory> categories) {
        // Called first so that the empty text or the list replaces the progress view in every
        // case.
        setListShown(true);

        if (categories == null) {
            // A null list is shown as the error message, not as an empty catalog.
            setEmptyText(getText(R.string.rss_error));
        } else {
            if (categories.size() == 0) {
                setEmptyText(getText(R.string.activity_company_categories_catalog_list_emptytext));
            } else {
                adapterCatJSON = new CatalogAdapter(getActivity(), R.layout.list_item_entry, categories);
                setListAdapter(adapterCatJSON);
            }
        }
    }
}
