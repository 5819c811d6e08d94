/*
 * Lets the user filter a curriculum search by one experience option and any number of professional
 * categories, then shows the results in a list fragment. On creation it adds an unfiltered results
 * fragment and starts a background fetch of both option lists; the fetch callback builds the two
 * filter dialogs from them. Each dialog returns one boolean per position, which
 * onDialogPositiveClick maps back by index into experienceFilter and professionalCategoriesFilter
 * and their labels. The search button turns those values into query-parameter strings and replaces
 * the results fragment with one built from them.
 */
package com.brinerex.helicecluster.activities;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.asynctask.RequestFiltersForCurriculumsAsyncTask;
import com.brinerex.helicecluster.dialogs.CurriculumFilterDialogFragment;
import com.brinerex.helicecluster.fragments.SearchedCurriculumsListFragment;
import com.brinerex.helicecluster.model.CurriculumExperienceOption;
import com.brinerex.helicecluster.model.ProfessionalCategory;

import java.util.ArrayList;
import java.util.List;

public class SearchCurriculumsActivity extends BaseActivity implements CurriculumFilterDialogFragment.CurriculumFilterDialogFragmentListener{

    private CurriculumFilterDialogFragment experienceOptionsFilterDialog;
    private CurriculumFilterDialogFragment professionalCategoriesFilterDialog;

    private TextView selectedHasExperienceFilterTextView;
    private ImageButton changeHasExperienceFilterButton;

    private TextView selectedProfesionalCategoryFilterTextView;
    private ImageButton changeProfesionalCategoryFilterButton;

    private Button searchButton;

    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private SearchedCurriculumsListFragment searchedCurriculumsListFragment;

    /**
     * Null until the fetch callback runs. onDialogPositiveClick indexes into these lists with the
     * dialog's positions, which works because the dialogs are created only after the lists are
     * set.
     */
    private List<CurriculumExperienceOption> allExperienceOptionsList;
    private List<ProfessionalCategory> allProfessionalCategoriesList;

    /**
     * experienceFilter holds at most one option id, with "" meaning none;
     * professionalCategoriesFilter holds the chosen category ids in list order.
     */
    private String experienceFilter = "";
    private ArrayList<String> professionalCategoriesFilter = new ArrayList<String>();

    private static final String WS_PARAM_EQUAL = "=";
    /**
     * Query-parameter prefixes, each beginning with &, that are joined with WS_PARAM_EQUAL and a
     * value to form one filter parameter.
     */
    private static final String WS_PARAM_CURRICULUMS_FILTER_EXPERIENCE = "&filters[term_node_tid_depth]";
    private static final String WS_PARAM_CURRICULUMS_FILTER_CATEGORY = "&filters[term_node_tid_depth_1][]";
    private static final String WS_PARAM_CURRICULUMS_OFFSET = "&offset";

    private String[]experienceOptionsNamesFromXML, experienceOptionsValuesFromXML;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_curriculums);

        //Setup del orientation of the activity and desing (ActionBar)
        setupRotationForActivity(this, false);
        BaseActivity.centerActionBarTitle(this);

        bindViews();

        fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        // Starts with empty filter strings, so the first list is unfiltered; the search button
        // replaces this fragment rather than adding another.
        searchedCurriculumsListFragment = SearchedCurriculumsListFragment.newInstance("", "");
        fragmentTransaction.add(R.id.fragment_container, searchedCurriculumsListFragment);
        fragmentTransaction.commit();

        experienceOptionsNamesFromXML = getResources().getStringArray(R.array.ExperienceOptionsNames);
        experienceOptionsValuesFromXML = getResources().getStringArray(R.array.ExperienceOptionsValues);

        // Both dialogs are created only here, from the fetched lists; until then a tap on a filter
        // button does nothing. The position of each choice in a dialog must match its index in
        // these lists.
        new RequestFiltersForCurriculumsAsyncTask(SearchCurriculumsActivity.this, new RequestFiltersForCurriculumsAsyncTask.Callback() {
            @Override
            public void onTaskFinished(List<CurriculumExperienceOption> experienceOptionList,
                                       List<ProfessionalCategory> professionalCategoriesList) {
                allExperienceOptionsList = experienceOptionList;
                allProfessionalCategoriesList = professionalCategoriesList;

                // Second argument selects the single-choice dialog type
                experienceOptionsFilterDialog = new CurriculumFilterDialogFragment(SearchCurriculumsActivity.this).
                        setupCurriculumFilterDialogWith(allExperienceOptionsList, 0);
                // The overload without a type argument sets up the categories dialog, which allows
                // several selections; isExperienceOptionDialog later tells the two dialogs apart.
                professionalCategoriesFilterDialog =
                        new CurriculumFilterDialogFragment(SearchCurriculumsActivity.this).setupCurriculumFilterDialogWith(allProfessionalCategoriesList);
            }
        }).execute();
    }

    private void bindViews() {
        searchButton = setupSearchButton();
        changeHasExperienceFilterButton = setupChangeHasExperienceFilterButton();
        selectedHasExperienceFilterTextView = (TextView) findViewById(R.id.activity_search_curriculums_selected_experience_filter_textview);

        changeProfesionalCategoryFilterButton = setupChangeProfessionalCategoryFilterButton();
        selectedProfesionalCategoryFilterTextView = (TextView) findViewById(R.id.activity_search_curriculums_selected_profesional_categories_textview);
    }

    /**
     * Setup the Button that allow to search the related Curriculums from filters
     * @return
     */
    private Button setupSearchButton() {
        Button button = (Button) findViewById(R.id.activity_search_curriculums_search_button);

        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each search needs its own transaction because the earlier one has already been
                // committed. newInstance takes the categories string first and the experience
                // string second.
                fragmentTransaction = fragmentManager.beginTransaction();
                searchedCurriculumsListFragment = SearchedCurriculumsListFragment.newInstance(getCategoryListAsStringFilter(professionalCategoriesFilter),
                        getExperienceAsStringFilter(experienceFilter));
                fragmentTransaction.replace(R.id.fragment_container, searchedCurriculumsListFragment);
                fragmentTransaction.commit();
            }
        });

        return button;
    }

    /**
     * Setup the ImageButton that allow to Configure the HasExperience Filter
     * @return
     */
    private ImageButton setupChangeHasExperienceFilterButton() {
        ImageButton imageButton = (ImageButton) findViewById(R.id.configure_experience_filter_imagebutton);
        imageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showConfigureExperienceOptionsFilterDialog();
            }
        });
        return imageButton;
    }

    /**
     * Setup the ImageButton that allow to Configure the Professional Category Filters
     * @return
     */
    private ImageButton setupChangeProfessionalCategoryFilterButton() {
        ImageButton imageButton = (ImageButton) findViewById(R.id.configure_professionalcategory_filter_imagebutton);
        imageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showConfigureProfessionalCategoriesFilterDialog();
            }
        });
        return imageButton;
    }

    /**
     * Mostrar el Dialog para configurar el filtro de Experiencia / No Experiencia
     */
    public void showConfigureExperienceOptionsFilterDialog () {
        if (experienceOptionsFilterDialog != null) {
            experienceOptionsFilterDialog.show(getFragmentManager(), "ExperienceOptionsFilter");
        }
    }

    /**
     * Mostrar el Dialog para configurar los Filtros de Categorías Profesionales
     */
    public void showConfigureProfessionalCategoriesFilterDialog () {
        if (professionalCategoriesFilterDialog != null) {
            professionalCategoriesFilterDialog.show(getFragmentManager(), "ProfessionalCategoriesFilter");
        }
    }

    @Override
    public void onDialogPositiveClick(CurriculumFilterDialogFragment dialog, boolean[] selectedParams) {

        // Experience takes one value: the first true position wins and the loop stops there. For
        // example, [false, true, false] sets the id and name of option 1, while all false leaves
        // both the filter and the label empty.
        if (dialog.isExperienceOptionDialog()) {
            experienceFilter = "";
            selectedHasExperienceFilterTextView.setText("");
            for (int position = 0; position < selectedParams.length; position++) {
                if (selectedParams[position]) { //Seleccionado el valor, setea y sale del for y del método
                    experienceFilter = allExperienceOptionsList.get(position).getExperienceOptionId();
                    selectedHasExperienceFilterTextView.setText(allExperienceOptionsList.get(position).getExperienceOptionName());
                    break;
                }
            }
        } else {
            // Cleared first, so each confirmation replaces the previous category choice instead of
            // adding to it.
            professionalCategoriesFilter.clear();
            selectedProfesionalCategoryFilterTextView.setText("");
            String stringCategoryNames = "";
            if (selectedParams.length > 0) {
                for (int position = 0; position < selectedParams.length; position++) {
                    // Each true position adds that category's id, plus its name followed by ", ".
                    // For Design and Sales the names become "Design, Sales, ".
                    if (selectedParams[position]) {
                        ProfessionalCategory selectedProfessionalCategory = allProfessionalCategoriesList.get(position);
                        professionalCategoriesFilter.add(selectedProfessionalCategory.getProfessionalCategoryId());
                        stringCategoryNames = stringCategoryNames.concat(selectedProfessionalCategory.getProfessionalCategoryName() + ", ");
                    }
                }
            }

            // Cuts the trailing ", " once at least one name was added; with none, the string stays
            // empty.
            if (stringCategoryNames.length()>2) {
                stringCategoryNames = stringCategoryNames.substring(0, stringCategoryNames.length()-2);
            }

            selectedProfesionalCategoryFilterTextView.setText(stringCategoryNames);
        }
    }

    @Override
    public void onDialogNegativeClick(CurriculumFilterDialogFragment dialog) {}

    /**
     * Repeats the category parameter once per id. For example, ids 4 and 9 give
     * "&filters[term_node_tid_depth_1][]=4&filters[term_node_tid_depth_1][]=9", and an empty list
     * gives "".
     */
    private String getCategoryListAsStringFilter(@NonNull ArrayList<String> categoryList) {
        String categoriesFilter = "";
        if (!categoryList.isEmpty()) {
            for(int position=0; position < categoryList.size(); position++) {
                categoriesFilter = categoriesFilter.concat(WS_PARAM_CURRICULUMS_FILTER_CATEGORY +WS_PARAM_EQUAL+ categoryList.get(position));
            }
        }
        return String.format(categoriesFilter, "?",  "&");
    }

    /**
     * Builds "&filters[term_node_tid_depth]=" followed by the id, e.g.
     * "&filters[term_node_tid_depth]=2" for "2"; a null or empty id gives "".
     */
    private String getExperienceAsStringFilter(@NonNull String experience) {
        String experienceFilter = "";
        if (experience != null && !experience.isEmpty()) {
            experienceFilter = WS_PARAM_CURRICULUMS_FILTER_EXPERIENCE+ WS_PARAM_EQUAL + experience;
        }
        return String.format(experienceFilter, "?", "&");
        }
}
