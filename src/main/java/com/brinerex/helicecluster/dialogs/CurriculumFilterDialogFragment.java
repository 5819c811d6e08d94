package com.brinerex.helicecluster.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.model.CurriculumExperienceOption;
import com.brinerex.helicecluster.model.ProfessionalCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter dialog with two modes, set by one of the setup methods. One is a single-choice experience
 * list with a leading "no selection" item. The other is a multi-choice professional category list.
 * OK sends a boolean array to the host, aligned with the source list.
 */
public class CurriculumFilterDialogFragment extends DialogFragment  {

    // Use this instance of the interface to deliver action events
    private CurriculumFilterDialogFragmentListener mListener;

    private boolean isSingleChoice = true;
    private static final String ARG_DIALOG_IS_SINGLE_CHOICE_BOOLEAN = "arg_dialog_is_single_choice_boolean";

    // experience options lists
    private List<CurriculumExperienceOption> experienceOptionsList;
    private static final String ARG_EXPERIENCE_OPTIONS_LIST_ARRAY = "arg_experience_options_list_array";
    private int mExperiencePositionSelected;
    private static final String ARG_EXPERIENCE_OPTIONS_LIST_POSITION_SELECTED_INT = "arg_experience_options_list_position_selected_int";

    // professional categories list
    private List<ProfessionalCategory> professionalCategoriesList;
    private static final String ARG_PROFESSIONAL_CATEGORIES_LIST_ARRAY = "arg_professional_categories_list_array";
    private ArrayList mProfessionalCategoriesSelected;
    private static final String ARG_PROFESSIONAL_CATEGORIES_SELECTED_LIST_ARRAY = "arg_professional_categories_selected_list_array";
    private boolean[] mProfessionalCategoryIsSelected;
    private Activity callerActivity;
    private static final String ARG_PROFESSIONAL_CATEGORIES_IS_SELECTED_ARRAY = "arg_professional_categories_is_selected_array";

    // item names list
    private List<String> itemNames;
    private static final String ARG_ITEM_NAMES_LIST_ARRAY = "arg_item_names_list_array";

    private boolean[] itemIsSelected;
    private static final String ARG_ITEM_IS_SELECTED_ARRAY = "arg_item_is_selected_array";

    /*
     * The activity that creates an instance of this dialog fragment must
     * implement this interface in order to receive event callbacks.
     * Each method passes the DialogFragment in case the host needs to query it.
     */
    public interface CurriculumFilterDialogFragmentListener {
        /**
         * itemIsSelected has one entry per experience option or professional category, in list
         * order, with no "no selection" slot. In single-choice mode at most one entry is true.
         */
        void onDialogPositiveClick(CurriculumFilterDialogFragment dialog, boolean [] itemIsSelected);
        void onDialogNegativeClick (CurriculumFilterDialogFragment dialog);
    }

    // Override the Fragment.onAttach() method to instantiate the CurriculumFilterDialogFragmentListener
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // After the system re-creates the fragment through the empty constructor, this is the only
        // place callerActivity gets set.
        callerActivity = activity;
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the CurriculumFilterDialogFragmentListener so we can send events to the host
            mListener = (CurriculumFilterDialogFragmentListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement CurriculumFilterDialogFragment");
        }
    }

    /**
     * Empty constructor is required for DialogFragment
     */
    public CurriculumFilterDialogFragment() {}

    /**
     * A setup method must follow before the dialog is shown, since itemNames, isSingleChoice and
     * itemIsSelected are filled only there.
     */
    public CurriculumFilterDialogFragment(Activity callerActivity){
        this.callerActivity = callerActivity;
    }

    /**
     * Switches to multi-choice mode and returns this for chaining. Every position starts
     * unchecked.
     */
    public CurriculumFilterDialogFragment setupCurriculumFilterDialogWith(List<ProfessionalCategory> professionalCategoryList) {
        this.professionalCategoriesList = professionalCategoryList;
        isSingleChoice = false;
        mProfessionalCategoriesSelected = new ArrayList();
        mProfessionalCategoryIsSelected = new boolean [professionalCategoryList.size()]; // all positions started with "false"
        // This is the array handed to the listener, separate from mProfessionalCategoryIsSelected,
        // which backs the list's check state.
        itemIsSelected = new boolean [professionalCategoryList.size()];

        itemNames = new ArrayList<>();
        for (int position =0; position < professionalCategoryList.size(); position ++){
            itemNames.add(professionalCategoryList.get(position).getProfessionalCategoryName());
        }

        return this;
    }

    /**
     * Switches to single-choice mode. The leading "no selection" item needs callerActivity for its
     * text.
     */
    public CurriculumFilterDialogFragment setupCurriculumFilterDialogWith(List<CurriculumExperienceOption> experienceOptionsList, int defaultSelection) {
        this.experienceOptionsList = experienceOptionsList;
        isSingleChoice = true;
        // defaultSelection indexes itemNames. 0 is "no selection" and n is
        // experienceOptionsList.get(n - 1).
        mExperiencePositionSelected = defaultSelection; // position 0 is for "no selection" option
        // One slot per experience option, with none for the "no selection" item, so it is one
        // shorter than itemNames.
        itemIsSelected = new boolean [experienceOptionsList.size()];

        itemNames = new ArrayList<>();
        itemNames.add(callerActivity.getResources().getString(R.string.generic_noselection_list_item_text));
        for (int position = 0 ; position < experienceOptionsList.size(); position ++ )
            itemNames.add(experienceOptionsList.get(position).getExperienceOptionName());

        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) restoreDialogStateFrom(savedInstanceState);

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if (isSingleChoice)
            builder.setSingleChoiceItems(
                    itemNames.toArray(new String[itemNames.size()]),
                    mExperiencePositionSelected,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mExperiencePositionSelected = which;
                        }
                    });

        else
            builder.setMultiChoiceItems(
                    itemNames.toArray(new String[itemNames.size()]),
                    mProfessionalCategoryIsSelected,
                    new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                            if (isChecked) {
                                // If the user checked the item, add it to the selected items
                                mProfessionalCategoriesSelected.add(which);
                                // In multi-choice mode there is no "no selection" item, so which
                                // maps directly to the category index.
                                itemIsSelected[which] = true;
                            }

                            else if (mProfessionalCategoriesSelected.contains(which)) {
                                // Else, if the item is already in the array, remove it
                                mProfessionalCategoriesSelected.remove(Integer.valueOf(which));
                                itemIsSelected[which] = false;
                            }
                        }
                    });

        // Set the action buttons
        builder.setPositiveButton(callerActivity.getResources().getString(R.string.generic_ok_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // In single-choice mode the result is rebuilt on every OK. For options A, B, C
                // with list item 2 picked, this gives {false, true, false}. Picking "no selection"
                // leaves all entries false.
                if (isSingleChoice) {
                    // unselect all items and select exclusively the chosen one
                    for(int position=0; position<itemIsSelected.length; position ++){
                        itemIsSelected[position] = false;
                    }

                    // position 0 in the list is for "no selection" option
                    if (mExperiencePositionSelected != 0 )
                        itemIsSelected[mExperiencePositionSelected - 1] = true;
                }
                // else : itemIsSelected already done.

                mListener.onDialogPositiveClick(CurriculumFilterDialogFragment.this, itemIsSelected);
            }
        })
                .setNegativeButton(callerActivity.getResources().getString(R.string.generic_cancel_text), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel only dismisses the dialog and does not notify the listener.
                        CurriculumFilterDialogFragment.this.dismiss();
                    }
                });

        // Create the AlertDialog object and return it
        return builder.create();
    }

    private void restoreDialogStateFrom(Bundle savedInstanceState) {

        // experience options
        experienceOptionsList =  savedInstanceState.getParcelableArrayList(ARG_EXPERIENCE_OPTIONS_LIST_ARRAY);
        mExperiencePositionSelected = savedInstanceState.getInt(ARG_EXPERIENCE_OPTIONS_LIST_POSITION_SELECTED_INT);

        // professional categories
        professionalCategoriesList =  savedInstanceState.getParcelableArrayList(ARG_PROFESSIONAL_CATEGORIES_LIST_ARRAY);
        // The mode must be restored too, because isSingleChoice otherwise keeps its initial value
        // of true.
        isSingleChoice = savedInstanceState.getBoolean(ARG_DIALOG_IS_SINGLE_CHOICE_BOOLEAN);
        mProfessionalCategoriesSelected = savedInstanceState.getParcelableArrayList(ARG_PROFESSIONAL_CATEGORIES_SELECTED_LIST_ARRAY);
        mProfessionalCategoryIsSelected = savedInstanceState.getBooleanArray(ARG_PROFESSIONAL_CATEGORIES_IS_SELECTED_ARRAY);

        // item names
        itemNames = savedInstanceState.getStringArrayList(ARG_ITEM_NAMES_LIST_ARRAY);
        itemIsSelected = savedInstanceState.getBooleanArray(ARG_ITEM_IS_SELECTED_ARRAY);

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {

        // experience options
        outState.putParcelableArrayList(ARG_EXPERIENCE_OPTIONS_LIST_ARRAY, (ArrayList<CurriculumExperienceOption>) experienceOptionsList);
        outState.putInt(ARG_EXPERIENCE_OPTIONS_LIST_POSITION_SELECTED_INT, mExperiencePositionSelected);

        // professional categories
        outState.putParcelableArrayList(ARG_PROFESSIONAL_CATEGORIES_LIST_ARRAY, (ArrayList<ProfessionalCategory>) professionalCategoriesList);
        outState.putBoolean(ARG_DIALOG_IS_SINGLE_CHOICE_BOOLEAN, isSingleChoice);
        outState.putParcelableArrayList(ARG_PROFESSIONAL_CATEGORIES_SELECTED_LIST_ARRAY, mProfessionalCategoriesSelected);
        outState.putBooleanArray(ARG_PROFESSIONAL_CATEGORIES_IS_SELECTED_ARRAY, mProfessionalCategoryIsSelected);

        // item names
        outState.putStringArrayList(ARG_ITEM_NAMES_LIST_ARRAY, (ArrayList<String>)  itemNames);
        outState.putBooleanArray(ARG_ITEM_IS_SELECTED_ARRAY, itemIsSelected);

        super.onSaveInstanceState(outState);
    }

    /**
     * Returns true in experience mode and false in professional category mode.
     */
    public boolean isExperienceOptionDialog() {
        return isSingleChoice;
    }
}
