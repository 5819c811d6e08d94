package com.brinerex.helicecluster.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.model.Country;
import com.brinerex.helicecluster.model.UserTechnology;
import com.brinerex.helicecluster.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter dialog with two modes, chosen by the constructor. One is a single-choice country list
 * with a leading "no selection" item. The other is a multi-choice technology list. OK hands the
 * result to the host through the listener.
 */
public class ContactFilterDialogFragment extends DialogFragment {

    // Use this instance of the interface to deliver action events
    private ContactFilterDialogFragmentListener mListener;

    // This dialog can be used as country list or technology list, using following parameters as control.
    private boolean isSingleChoice = true;
    private static final String ARG_DIALOG_IS_SINGLE_CHOICE_BOOLEAN = "arg_dialog_is_single_choice_boolean";
    
    // country list
    private List<Country> countryList;
    private static final String ARG_COUNTRY_LIST_ARRAY = "arg_country_list_array";
    private int mCountryPositionSelected;
    private static final String ARG_COUNTRY_LIST_POSITION_SELECTED_INT = "arg_country_list_position_selected_int";

    // technology list
    private List<UserTechnology> technologiesList;
    private static final String ARG_TECHNOLOGIES_LIST_ARRAY = "arg_technologies_list_array";
    private ArrayList mTechnologiesSelected;
    private static final String ARG_TECHNOLOGIES_SELECTED_LIST_ARRAY = "arg_technologies_selected_list_array";
    private boolean[] mTechsIsSelected;
    private static final String ARG_TECHNOLOGIES_IS_SELECTED_ARRAY = "arg_technologies_is_selected_array";

    // item names list
    private List<String> itemNames;
    private static final String ARG_ITEM_NAMES_LIST_ARRAY = "arg_item_names_list_array";

    private Activity callerActivity;

    /*
     * The activity that creates an instance of this dialog fragment must
     * implement this interface in order to receive event callbacks.
     * Each method passes the DialogFragment in case the host needs to query it.
     */
    public interface ContactFilterDialogFragmentListener {
        /**
         * filterParams is a Country, or null for "no selection", in country mode. In technology
         * mode it is an ArrayList<UserTechnology>. Use isCountryDialog to tell the two apart.
         */
        void onDialogPositiveClick(ContactFilterDialogFragment dialog, Object filterParams);
        void onDialogNegativeClick(ContactFilterDialogFragment dialog);
    }

    // Override the Fragment.onAttach() method to instantiate the ContactFilterDialogFragmentListener
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // After the system re-creates the fragment through the empty constructor, this is the only
        // place callerActivity gets set. onCreateDialog needs it for button labels.
        callerActivity = activity;
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the ContactFilterDialogFragmentListener so we can send events to the host
            mListener = (ContactFilterDialogFragmentListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement ContactFilterDialogFragmentListener");
        }
    }

    /**
     * Empty constructor is required for DialogFragment
     */
    public ContactFilterDialogFragment () {}

    /**
     * Use this single choice dialog to implement a country filter
     */
    public ContactFilterDialogFragment(Activity callerActivity, List<Country> countryList, int defaultSelection){
        this.callerActivity =callerActivity;

        this.countryList = countryList;
        isSingleChoice = true;

        // defaultSelection indexes itemNames, not countryList. 0 picks "no selection" and n picks
        // countryList.get(n - 1).
        mCountryPositionSelected = defaultSelection; // position 0 is for "no selection" option

        itemNames = new ArrayList<>();
        // Index 0 is always the "no selection" item, which shifts every country one place. Three
        // countries give four items.
        itemNames.add(this.callerActivity.getString(R.string.generic_dialog_nooptionseleted_listitem_text));
        for (int position = 0 ; position < countryList.size(); position ++ ){
            itemNames.add(countryList.get(position).getCountryName());
        }
    }

    /**
     * Use this multi choice dialog to implement a technology filter
     */
    public ContactFilterDialogFragment(Activity callerActivity, List<UserTechnology> technologiesList) {
        this.callerActivity =callerActivity;
        this.technologiesList = technologiesList;
        isSingleChoice = false;
        mTechnologiesSelected = new ArrayList<>();
        // This array has one slot per technology, at the same index as itemNames, and the
        // multi-choice list reads its starting check state from it.
        mTechsIsSelected = new boolean [technologiesList.size()]; // all positions started with "false"

        itemNames = new ArrayList<>();
        for (int position =0; position < technologiesList.size(); position ++){
            itemNames.add(technologiesList.get(position).getTechnologyName());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) restoreDialogStateFrom(savedInstanceState);

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if (isSingleChoice)
            builder.setSingleChoiceItems(
                itemNames.toArray(new String[itemNames.size()]),
                mCountryPositionSelected,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Here we determine which item was clicked
                        mCountryPositionSelected = which;
                    }
            });

        else
            builder.setMultiChoiceItems(
                    itemNames.toArray(new String[itemNames.size()]),
                    mTechsIsSelected,
                    new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                            // mTechnologiesSelected keeps positions in the order they were
                            // checked, and this becomes the order of the list sent to the
                            // listener. mTechsIsSelected keeps per-position state.
                            if (isChecked) {
                                // If the user checked the item, add it to the selected items
                                mTechnologiesSelected.add(which);
                                mTechsIsSelected[which] = true;
                            }
                            else if (mTechnologiesSelected.contains(which)) {
                                // Else, if the item is already in the array, remove it
                                mTechnologiesSelected.remove(Integer.valueOf(which));
                                mTechsIsSelected[which] = false;
                            }
                        }
                    });

        // Set the action buttons
        builder.setPositiveButton(callerActivity.getResources().getString(R.string.generic_ok_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Object filterParams;
                // In technology mode the result is never null. It is an empty list when nothing is
                // checked.
                if (isSingleChoice)
                    if (mCountryPositionSelected == 0)
                        filterParams = null;
                    else
                        filterParams = countryList.get(mCountryPositionSelected - 1);
                else
                    if (mTechnologiesSelected.size() > 0 ){
                        ArrayList<UserTechnology> technologiesSelectedList = new ArrayList<>();
                        for (int position = 0; position < mTechnologiesSelected.size(); position ++){
                            // Entries are boxed Integer positions into technologiesList, and the
                            // cast unboxes them.
                            UserTechnology selectedTech = technologiesList.get((int) mTechnologiesSelected.get(position));
                            technologiesSelectedList.add(selectedTech);
                        }
                        filterParams = technologiesSelectedList;
                    }
                    else
                        filterParams = new ArrayList<UserTechnology>();

                mListener.onDialogPositiveClick(ContactFilterDialogFragment.this, filterParams);
                LogUtil.d("FilterParams string: " + filterParams);
            }
        })
                .setNegativeButton(callerActivity.getResources().getString(R.string.generic_cancel_text), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel only dismisses the dialog and does not notify the listener.
                        ContactFilterDialogFragment.this.dismiss();
                    }
                });

        // Create the AlertDialog object and return it
        return builder.create();
    }

    private void restoreDialogStateFrom(Bundle savedInstanceState) {

        // country selection parameters
        countryList = savedInstanceState.getParcelableArrayList(ARG_COUNTRY_LIST_ARRAY);
        mCountryPositionSelected = savedInstanceState.getInt(ARG_COUNTRY_LIST_POSITION_SELECTED_INT);

        // technology selection parameters
        technologiesList = savedInstanceState.getParcelableArrayList(ARG_TECHNOLOGIES_LIST_ARRAY);
        // The mode must be restored too, because a fresh instance starts with isSingleChoice true.
        isSingleChoice = savedInstanceState.getBoolean(ARG_DIALOG_IS_SINGLE_CHOICE_BOOLEAN);
        mTechnologiesSelected = savedInstanceState.getParcelableArrayList(ARG_TECHNOLOGIES_SELECTED_LIST_ARRAY);
        mTechsIsSelected = savedInstanceState.getBooleanArray(ARG_TECHNOLOGIES_IS_SELECTED_ARRAY);

        // item names parameters
        itemNames = savedInstanceState.getStringArrayList(ARG_ITEM_NAMES_LIST_ARRAY);

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {

        // country selection parameters
        outState.putParcelableArrayList(ARG_COUNTRY_LIST_ARRAY, (ArrayList<Country>) countryList);
        outState.putInt(ARG_COUNTRY_LIST_POSITION_SELECTED_INT, mCountryPositionSelected);

        // technology selection parameters
        outState.putParcelableArrayList(ARG_TECHNOLOGIES_LIST_ARRAY, (ArrayList<UserTechnology>) technologiesList);
        outState.putBoolean(ARG_DIALOG_IS_SINGLE_CHOICE_BOOLEAN, isSingleChoice);
        outState.putParcelableArrayList(ARG_TECHNOLOGIES_SELECTED_LIST_ARRAY, mTechnologiesSelected);
        outState.putBooleanArray(ARG_TECHNOLOGIES_IS_SELECTED_ARRAY, mTechsIsSelected);

        // item name parameters
        outState.putStringArrayList(ARG_ITEM_NAMES_LIST_ARRAY, (ArrayList<String>)  itemNames);

        super.onSaveInstanceState(outState);
    }

    /**
     * Returns true in country mode and false in technology mode.
     */
    public boolean isCountryDialog() {
        return isSingleChoice;
    }
}
