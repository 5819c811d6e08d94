/*
 * Shows the contact side of one company profile: the contact text, the first website as a link,
 * and the location with a map marker. newInstance stores the profile in the arguments, and
 * onViewCreated reads it back, binds the text views and fills each part in turn. bindViews must
 * run first, because each show method writes to the fields it sets. The inflated layout is held in
 * a static field so the map it embeds can be reused across instances below Lollipop, and
 * getMapFragment picks the matching fragment manager for the platform level.
 */
package com.brinerex.helicecluster.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.model.CompanyLocation;
import com.brinerex.helicecluster.model.CompanyProfile;
import com.brinerex.helicecluster.utils.LogUtil;

public class ContactDataFromSingleCompanyFragment extends Fragment{

    private TextView companyLocationTextView;
    private TextView companyContactInfoTextView;
    private TextView companyWebUrlTextView;
    /**
     * Set by the first showLocationMap call that reaches a shown location; while it is non-null,
     * later calls skip the map setup entirely.
     */
    private MapFragment mapFragment;

    /**
     * Static so the inflated layout outlives this instance and is reused by later instances,
     * because the layout embeds the map fragment and inflating it a second time fails below
     * Lollipop. From Lollipop on it is let go with the instance's view.
     */
    private static View view;

    public static ContactDataFromSingleCompanyFragment newInstance(CompanyProfile companyProfile){

        ContactDataFromSingleCompanyFragment fragment = new ContactDataFromSingleCompanyFragment();

        Bundle args = new Bundle();
        args.putParcelable("arg_full_company_profile", companyProfile);

        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // A kept view may still be attached to an earlier container, and a view can have only one
        // parent, so it is detached before being returned again.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) parent.removeView(view);
        }
        // Each call tries a fresh inflation first and overwrites the static field only when it
        // succeeds.
        try {
            view = inflater.inflate(R.layout.fragment_company_profile_contact, container, false);
        } catch (InflateException e) {
            /* map is already there, just return view as it is */
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // From Lollipop on the map sits in this instance's child manager, so a later instance
        // inflates afresh and the view need not outlive this one, nor keep its activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) view = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews();
        // Read with the same key newInstance used; it may be null, and each show method below
        // handles a null profile itself.
        CompanyProfile currentProfile = (CompanyProfile) getArguments().get("arg_full_company_profile");
        showContactInfo(currentProfile);
        showLinkWeb(currentProfile);
        showLocationMap(currentProfile);
    }

    private void bindViews() {
        // These IDs are looked up through the activity, so the first match anywhere in the
        // activity's view tree is taken.
        companyLocationTextView = (TextView) getActivity().findViewById(R.id.business);
        companyContactInfoTextView = (TextView) getActivity().findViewById(R.id.nameContact);
        companyWebUrlTextView = (TextView) getActivity().findViewById(R.id.text_email);
    }

    void showContactInfo(CompanyProfile companyProfile) {
        // A value of only "<br>" counts as empty, just like null or an empty string; anything else
        // is rendered as HTML.
        if(companyProfile == null
                || companyProfile.getCompanyContactInfo() == null
                || companyProfile.getCompanyContactInfo().isEmpty()
                || "<br>".equals(companyProfile.getCompanyContactInfo())) {
            companyContactInfoTextView.setText(getResources().getString(R.string.noContact));
        } else {
            companyContactInfoTextView.setText(Html.fromHtml(companyProfile.getCompanyContactInfo()));
        }
    }

    private void showLinkWeb(CompanyProfile companyProfile) {
        // Only the first website is used. The empty case also clears the click listener, because a
        // reused view could still carry one that opens an earlier URL.
        if(companyProfile == null
                || companyProfile.getCompanyWebsitesList() == null
                || companyProfile.getCompanyWebsitesList().size() <= 0
                || companyProfile.getCompanyWebsitesList().get(0).isEmpty()) {
            companyWebUrlTextView.setText(getResources().getString(R.string.noWeb));
            companyWebUrlTextView.setTextColor(getResources().getColor(R.color.dark_grey));
            companyWebUrlTextView.setOnClickListener(null);
        } else {
                final String url = companyProfile.getCompanyWebsitesList().get(0);
                companyWebUrlTextView.setText(url);
                companyWebUrlTextView.setTextColor(getResources().getColor(R.color.blue));
                companyWebUrlTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If no installed app handles ACTION_VIEW for this URL, the
                        // ActivityNotFoundException is logged and the tap does nothing.
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            Uri data = Uri.parse(url);
                            intent.setData(data);
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            LogUtil.e(e);
                        }
                    }
                });
        }
    }

    private void showLocationMap(CompanyProfile companyProfile) {
        if(companyProfile == null){
            getActivity().findViewById(R.id.map).setVisibility(View.GONE);
            companyLocationTextView.setText(getResources().getString(R.string.noLocation));
            return;
        }
        final CompanyLocation location = companyProfile.getCompanyLocation();
        // The map is shown only when the location has full coordinates and a non-empty place text;
        // every other case falls through to hide it.
        if(location != null
                && location.hasFullCoordenates()
                && location.getLocationPlace() != null
                && !location.getLocationPlace().isEmpty()){
            companyLocationTextView.setText(Html.fromHtml(location.getLocationPlace()));
            getActivity().findViewById(R.id.map).setVisibility(View.VISIBLE);
            final CompanyProfile finalCompanyProfile = companyProfile;
            // The map is set up once per instance; a later call with mapFragment already set
            // updates the place text and visibility but leaves the marker as it is.
            if(mapFragment == null) {
                mapFragment = getMapFragment();
                if(mapFragment != null) {
                    mapFragment.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap googleMap) {
                            // Latitude and longitude come as strings parsed into doubles; for
                            // example, "41.5" and "2.1" put the marker at that point, and the
                            // camera moves there at zoom level 9.
                            LatLng positionFromCompanyLatAndLon = new LatLng(Double.parseDouble(location.getLocationLatitude()), Double.parseDouble(location.getLocationLongitude()));
                            // A kept map may still show an earlier company's marker.
                            googleMap.clear();
                            googleMap.addMarker(new MarkerOptions()
                                    .position(positionFromCompanyLatAndLon)
                                    .title(finalCompanyProfile.getCompanyName()));
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(positionFromCompanyLatAndLon, 9));
                        }
                    });
                } else {
                    // Without a map fragment, the map area is hidden while the place text set
                    // above stays.
                    LogUtil.w("MapFragment null", new Exception("MapFragment null"));
                    getActivity().findViewById(R.id.map).setVisibility(View.GONE);
                }
            }
            return;
        }

        getActivity().findViewById(R.id.map).setVisibility(View.GONE);
        companyLocationTextView.setText(getResources().getString(R.string.noLocation));

    }

    /**
     * Below Lollipop the map is looked up in the activity's manager, and from Lollipop on in this
     * fragment's child manager; null is returned when neither holds the map ID.
     */
    private MapFragment getMapFragment() {
        FragmentManager fm = null;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            fm = getFragmentManager();
        } else {
            fm = getChildFragmentManager();
        }
        return (MapFragment) (fm.findFragmentById(R.id.map));
    }
}
