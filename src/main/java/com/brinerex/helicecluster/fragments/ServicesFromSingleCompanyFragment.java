/*
 * Shows a company's services and activities as two titled text blocks. newInstance packs the
 * profile into the fragment's arguments and onCreate reads it back. onViewCreated then looks up
 * the four text views and fills them from the profile, hiding a section whose list is null or
 * empty.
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
import android.widget.TextView;

import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.model.CompanyProfile;

import java.util.List;

public class ServicesFromSingleCompanyFragment extends Fragment {

	private Activity parentActivity;

	private CompanyProfile currentProfile;

	private TextView companyServicesTitleTextView;
	private TextView companyServicesContentTextView;

	private TextView companyActivitiesTitleTextView;
	private TextView companyActivitiesContentTextView;

	/**
	 * Stores the profile as a Parcelable under "arg_full_company_profile", so it survives the
	 * framework re-creating the fragment from its arguments; onCreate reads the same key.
	 */
	public static ServicesFromSingleCompanyFragment newInstance(
			CompanyProfile fullCompanyProfile) {
		ServicesFromSingleCompanyFragment fragment = new ServicesFromSingleCompanyFragment();

		Bundle args = new Bundle();
		args.putParcelable("arg_full_company_profile", fullCompanyProfile);
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Kept public and empty because the framework re-creates fragments through the no-argument
	 * constructor; data must come in through newInstance.
	 */
	public ServicesFromSingleCompanyFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		parentActivity = getActivity();

		// A fragment built without newInstance or setArguments has no arguments bundle, so this
		// lookup needs newInstance to have been used.
		currentProfile = (CompanyProfile) getArguments().get(
				"arg_full_company_profile");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_services_from_single_company,
				container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// bindViews must run first, since renderViews writes to the fields it fills.
		bindViews();

		renderViews(currentProfile);
	}

	/**
	 * Each entry gets "<br/>" appended and the joined string is parsed as HTML, so ["Design",
	 * "Testing"] becomes "Design<br/>Testing<br/>" and shows as two lines; any markup inside an
	 * entry is rendered too.
	 */
	private void renderViews(@NonNull CompanyProfile currentProfile) {

		String companyActivitiesString = "";
		if (currentProfile.getCompanyActivitiesList() != null
				&& !currentProfile.getCompanyActivitiesList().isEmpty()) {
			List<String> companyActivitiesList = currentProfile
					.getCompanyActivitiesList();

			for (int i = 0; i < companyActivitiesList.size(); i++) {
				companyActivitiesString = companyActivitiesString
						.concat(companyActivitiesList.get(i) + "<br/>");
			}
		}

		String companyServicesString = "";
		if (currentProfile.getCompanyServicesList() != null
				&& !currentProfile.getCompanyServicesList().isEmpty()) {
			companyServicesString = "";
			List<String> companyServicesList = currentProfile
					.getCompanyServicesList();

			for (int i = 0; i < companyServicesList.size(); i++) {
				companyServicesString = companyServicesString
						.concat(companyServicesList.get(i) + "<br/>");
			}
		}

		// The string stays empty only when the list was null or empty, because even an empty entry
		// adds "<br/>".
		if (!companyActivitiesString.isEmpty()) {
			companyActivitiesContentTextView.setText(Html
					.fromHtml(companyActivitiesString));

			companyActivitiesTitleTextView.setVisibility(View.VISIBLE);
			companyActivitiesContentTextView.setVisibility(View.VISIBLE);
		} else {
			companyActivitiesTitleTextView.setVisibility(View.GONE);
			companyActivitiesContentTextView.setVisibility(View.GONE);
		}

		if (!companyServicesString.isEmpty()) {
			companyServicesContentTextView.setText(Html
					.fromHtml(companyServicesString));

			companyServicesTitleTextView.setVisibility(View.VISIBLE);
			companyServicesContentTextView.setVisibility(View.VISIBLE);
		} else {
			companyServicesTitleTextView.setVisibility(View.GONE);
			companyServicesContentTextView.setVisibility(View.GONE);
		}

	}

	/**
	 * Searches the activity's whole view hierarchy, not the view handed to onViewCreated, so these
	 * ids must be unique within the activity.
	 */
	private void bindViews() {

		companyServicesTitleTextView = (TextView) parentActivity
				.findViewById(R.id.company_services_title_textview);
		companyServicesContentTextView = (TextView) parentActivity
				.findViewById(R.id.company_services_content_textview);

		companyActivitiesTitleTextView = (TextView) parentActivity
				.findViewById(R.id.company_activities_title_textview);
		companyActivitiesContentTextView = (TextView) parentActivity
				.findViewById(R.id.company_activities_content_textview);
	}

}
