/*
 * Shows the description, key products and aerospace programs of one company profile. newInstance
 * stores the profile in the arguments, and onCreate reads it back and keeps the activity.
 * onViewCreated then binds the text views and renders each section, hiding any section whose data
 * is missing or empty. Programs are laid out in two columns of inflated rows, each with a name and
 * an image loaded by URL.
 */
package com.brinerex.helicecluster.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.model.CompanyProfile;
import com.brinerex.helicecluster.model.CompanyProgramAero;
import com.brinerex.helicecluster.webservice.Webservice;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class DescriptionFromSingleCompanyFragment extends Fragment {

    /**
     * Kept from onCreate and used for every view lookup and inflation below.
     */
    private Activity parentActivity;
    private CompanyProfile currentProfile;
    private TextView companyDescriptionTitleTextView;
    private TextView companyDescriptionContentTextView;
    private TextView companyAerospaceProgramsTitleTextView;
    private TextView companyKeyProductsTitleTextView;
    private TextView companyKeyProductsContentTextView;

    public static DescriptionFromSingleCompanyFragment newInstance(CompanyProfile companyProfile){

        DescriptionFromSingleCompanyFragment fragment = new DescriptionFromSingleCompanyFragment();

        Bundle args = new Bundle();
        args.putParcelable("arg_full_company_profile", companyProfile);

        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parentActivity = getActivity();
        // Read once per instance; renderViews dereferences it, so the profile passed to
        // newInstance must not be null.
        currentProfile = (CompanyProfile) getArguments().get("arg_full_company_profile");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.descriptions_catalog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews();

        renderViews(currentProfile);

    }

    private void renderViews(@NonNull CompanyProfile currentProfile) {
        // The description is set as plain text, while key products go through Html.fromHtml, so
        // only the key products render markup.
        if(currentProfile.getCompanyDescription() != null && !currentProfile.getCompanyDescription().isEmpty()){
            companyDescriptionContentTextView.setText(currentProfile.getCompanyDescription());
            companyDescriptionTitleTextView.setVisibility(View.VISIBLE);
            companyDescriptionContentTextView.setVisibility(View.VISIBLE);
        } else {
            companyDescriptionTitleTextView.setVisibility(View.GONE);
            companyDescriptionContentTextView.setVisibility(View.GONE);
        }

        if(currentProfile.getCompanyKeyProducts() != null && !currentProfile.getCompanyKeyProducts().isEmpty()){
            companyKeyProductsContentTextView.setText(Html.fromHtml(currentProfile.getCompanyKeyProducts()));
            companyKeyProductsTitleTextView.setVisibility(View.VISIBLE);
            companyKeyProductsContentTextView.setVisibility(View.VISIBLE);
        } else {
            companyKeyProductsTitleTextView.setVisibility(View.GONE);
            companyKeyProductsContentTextView.setVisibility(View.GONE);
        }

        // With no programs, the programs title keeps whatever visibility the layout gives it,
        // since only showAeroPrograms changes it.
        if(currentProfile.getCompanyPrograms() != null && !currentProfile.getCompanyPrograms().isEmpty()){
            showAeroPrograms();
        }
    }

    private void bindViews() {
        // Found through the activity, so each ID is matched against the whole activity view tree.
        companyDescriptionTitleTextView = (TextView) parentActivity.findViewById(R.id.company_description_title_textview);
        companyDescriptionContentTextView = (TextView) parentActivity.findViewById(R.id.company_description_content_textview);
        companyAerospaceProgramsTitleTextView = (TextView) parentActivity.findViewById(R.id.company_aerospace_programs_title_textview);
        companyKeyProductsTitleTextView = (TextView) parentActivity.findViewById(R.id.company_keyproducts_title_textview);
        companyKeyProductsContentTextView = (TextView) parentActivity.findViewById(R.id.company_keyproducts_content_textview);
    }

    private void showAeroPrograms() {
        // The title is hidden first and shown again only after every program row is added, so
        // either early return leaves it hidden.
        companyAerospaceProgramsTitleTextView.setVisibility(View.GONE);
        if(currentProfile == null) {
            return;
        }
        List<CompanyProgramAero> programsList = currentProfile.getCompanyPrograms();
        if(programsList == null) {
            return;
        }

        ViewGroup leftColumn = (ViewGroup) parentActivity.findViewById(R.id.descriptions_prog_aero_left);
        ViewGroup rightColumn = (ViewGroup) parentActivity.findViewById(R.id.descriptions_prog_aero_right);

        // Even indexes go to the left column and odd ones to the right; with five programs,
        // indexes 0, 2 and 4 fill the left and 1 and 3 the right, so the left is never shorter.
        for(int i = 0; i < programsList.size(); i++) {
            final String name = programsList.get(i).getProgramName();
            String urlImage = Webservice.getUrlProfileImages(programsList.get(i).getProgramFilename());

            if (i%2 == 1) {
                addLayoutProgramToView(rightColumn, name, urlImage);
            } else {
                addLayoutProgramToView(leftColumn, name, urlImage);
            }
        }
        companyAerospaceProgramsTitleTextView.setVisibility(View.VISIBLE);
    }

    private void addLayoutProgramToView(@NonNull ViewGroup view, String textName, String urlImage) {

        // A fresh row is inflated for each program with no parent and then appended, so rows
        // follow call order after any children the column already holds.
        LinearLayout linearLayout = (LinearLayout) LayoutInflater
                .from(parentActivity)
                .inflate(R.layout.list_programms, null, false);

        TextView textView = (TextView) linearLayout.findViewById(R.id.ProgrammsText);
        textView.setText(textName);

        ImageView imageView = (ImageView) linearLayout.findViewById(R.id.imageProgramms);
        // Loading the image into the view is handed to the shared ImageLoader instance by URL.
        ImageLoader.getInstance().displayImage(urlImage, imageView);

        view.addView(linearLayout);
    }
}
