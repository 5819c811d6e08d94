/*
 * Lets the user narrow a contact search by country and by technologies, then add chosen results to
 * their own contact list. On creation it shows an unfiltered results fragment and starts a
 * background fetch of countries and technologies; when that fetch returns, the two filter dialogs
 * are built. Dialog confirmations come back through onDialogPositiveClick, which updates the
 * countryFilter and technologiesFilter strings and their labels. The search button then swaps in a
 * new results fragment built from those strings. The action-bar add item takes the current
 * fragment's selected contacts and posts each one in a background task, which collects failures in
 * errorMessageList for an error dialog.
 */
package com.brinerex.helicecluster.activities;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.brinerex.helicecluster.HeliceApplication;
import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.asynctask.CountriesAndTechnologiesAsyncTask;
import com.brinerex.helicecluster.dialogs.ContactFilterDialogFragment;
import com.brinerex.helicecluster.fragments.SearchedContactListFragment;
import com.brinerex.helicecluster.model.ContactEntry;
import com.brinerex.helicecluster.model.Country;
import com.brinerex.helicecluster.model.UserTechnology;
import com.brinerex.helicecluster.utils.LogUtil;
import com.brinerex.helicecluster.utils.Util;
import com.brinerex.helicecluster.webservice.Webservice;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

/**
 * This Activity handle the search Contacts from the selected cluster
 */
public class SearchContactsFromClusterActivity extends Activity implements ContactFilterDialogFragment.ContactFilterDialogFragmentListener{

    /**
     * Both filter dialogs are built only in the task callback in onCreate, once the country and
     * technology lists have arrived. Until then a tap on a filter button does nothing.
     */
    private ContactFilterDialogFragment technologiesFilterDialog;
    private ContactFilterDialogFragment countryFilterDialog;

    private TextView selectedCountryFilterTextView;
    private ImageButton changeCountryFilterButton;

    private TextView selectedTechnologyFilterTextView;
    private ImageButton changeTechnologyFilterButton;

    private Button searchButton;

    /**
     * fragmentTransaction is reassigned to a fresh transaction before each swap, because a
     * FragmentTransaction can be committed only once.
     */
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    /**
     * Always refers to the fragment now in fragment_container. onOptionsItemSelected reads the
     * selected contacts from it, so it must be reassigned whenever the fragment is replaced.
     */
    private SearchedContactListFragment searchedContactListFragment;

    // Errores a mostrar en un dialog
    private List<String> errorMessageList = new ArrayList<String>();

    /**
     * These start empty and are replaced wholesale by the lists from the fetch task before any
     * dialog is built from them.
     */
    private List<Country> listCountries = new ArrayList<Country>();
    private List<UserTechnology> listTechnologies = new ArrayList<UserTechnology>();

    /**
     * technologiesFilter is a comma-joined list of technology names and countryFilter is a country
     * code. Both stay null until a dialog sets them, which matches the null, null pair the first
     * results fragment is created with.
     */
    private String technologiesFilter;
    private String countryFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_contacts_from_cluster);

        //Setup del orientation of the activity and desing (ActionBar)
        BaseActivity.setupRotationForActivity(this, false);
        BaseActivity.centerActionBarTitle(this);

        bindViews();

        // Adds the initial results fragment with no filters. Later searches replace it rather than
        // add to it, so only one results fragment sits in the container.
        fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        searchedContactListFragment = SearchedContactListFragment.newInstance(null, null);
        fragmentTransaction.add(R.id.fragment_container, searchedContactListFragment);
        fragmentTransaction.commit();

        new CountriesAndTechnologiesAsyncTask(this, new CountriesAndTechnologiesAsyncTask.Callback() {
            @Override
            public void onTaskFinished(List<Country> countries, List<UserTechnology> technologies) {
                // The callback replaces the placeholder lists with the fetched ones before
                // building the dialogs, so each dialog shows the same list that is stored here.
                listCountries = countries;
                listTechnologies = technologies;

                // Third argument selects the country dialog type
                countryFilterDialog = new ContactFilterDialogFragment(SearchContactsFromClusterActivity.this, listCountries, 0);
                // The two-argument constructor builds the technologies dialog;
                // onDialogPositiveClick tells the two dialogs apart through isCountryDialog.
                technologiesFilterDialog = new ContactFilterDialogFragment(SearchContactsFromClusterActivity.this, listTechnologies);
            }
        }).execute();

    }

    /**
     * Must run after setContentView, because every findViewById here looks up views in that
     * layout; each click listener is attached as its view is found.
     */
    private void bindViews () {
        searchButton = setupSearchButton();

        changeCountryFilterButton = setupChangeCountryFilterButton();
        selectedCountryFilterTextView = (TextView) findViewById(R.id.activity_search_contacts_selected_country_textview);

        changeTechnologyFilterButton = setupChangeTechnologyFilterButton();
        selectedTechnologyFilterTextView = (TextView) findViewById(R.id.activity_search_contacts_selected_techs_textview);
    }

    /**
     * Setup the Button that allow to search the related Contacts from filters
     * @return
     */
    private Button setupSearchButton() {
        Button button = (Button) findViewById(R.id.activity_search_contacts_search_button);

        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The URL is built here only for the log line; the new fragment is given the raw
                // filter strings instead.
                String url = generateUrlWithFilters();
                LogUtil.d("Replacing Fragment to a new one with url: " + url);

                // Reassigning searchedContactListFragment here means later add actions read the
                // selection from the new fragment, not the replaced one.
                fragmentTransaction = fragmentManager.beginTransaction();
                searchedContactListFragment = SearchedContactListFragment.newInstance(technologiesFilter, countryFilter);
                fragmentTransaction.replace(R.id.fragment_container, searchedContactListFragment);
                fragmentTransaction.commit();
            }
        });

        return button;
    }

    /**
     * Return String Url with all the filters configured to use in the request
     * @return
     */
    private String generateUrlWithFilters() {
        return Webservice.getUrlContactsJsonFilteredWith(technologiesFilter, countryFilter);
    }

    /**
     * Setup the ImageButton that allow to Configure the Country Filter
     * @return
     */
    private ImageButton setupChangeCountryFilterButton() {
        ImageButton imageButton = (ImageButton) findViewById(R.id.configure_countryfilter_imagebutton);
        imageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showConfigureCountryFilterDialog();
            }
        });
        return imageButton;
    }

    /**
     * Setup the ImageButton that allow to Change the Technologies Filter
     * @return
     */
    private ImageButton setupChangeTechnologyFilterButton() {
        ImageButton imageButton = (ImageButton) findViewById(R.id.configure_technologyfilter_imagebutton);
        imageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showConfigureTechnologiesFilterDialog();
            }
        });
        return imageButton;
    }

    // ActionBar handling.
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // This runs each time the menu is prepared, so clearing before inflating keeps the add
        // item from appearing twice.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_add_contacts, menu);
        return super.onPrepareOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean response = true;
        // Only the add item is handled here; every other item falls through to the superclass, and
        // its result is returned.
        if (item.getItemId() == R.id.menu_add_contact_action) {
            List<ContactEntry> selectedContactsList = searchedContactListFragment.getSelectedContactList();
            // An empty selection only shows a toast, so neither the task nor its progress dialog
            // is started.
            if (selectedContactsList.isEmpty()) {
                Toast.makeText(this, getString(R.string.search_contacts_fragment_no_contacts_selected_for_adding_text), Toast.LENGTH_SHORT).show();
            } else {
                new AddNewContactsToUserContactListAsyncTask().execute(selectedContactsList);
            }
        } else {
            response = super.onOptionsItemSelected(item);
        }
        return response;
    }

    /**
     * Mostrar el Dialog para configurar el Filtro de País
     */
    public void showConfigureCountryFilterDialog () {
        if (countryFilterDialog != null) {
            countryFilterDialog.show(getFragmentManager(), "CountryFilter");
        }
    }

    /**
     * Mostrar el Dialog para configurar los Filtros Tecnológicos
     */
    public void showConfigureTechnologiesFilterDialog () {
        if (technologiesFilterDialog != null) {
            technologiesFilterDialog.show(getFragmentManager(), "TechnologyFilter");
        }
    }

    @Override
    public void onDialogPositiveClick(ContactFilterDialogFragment dialog, Object params) {
        // Null params come from "no selection" in the country dialog and clear the country filter.
        if (params != null) {
            // The country dialog returns a single Country; its code becomes the filter and its
            // name is shown in the label.
            if (dialog.isCountryDialog()) {
                countryFilter = "";
                Country selectedCountry = (Country) params;
                countryFilter = selectedCountry.getCountryCode();
                selectedCountryFilterTextView.setText(selectedCountry.getCountryName());
            } else { //Solo se modifica los filtros de Tecnologías
                // Rebuilt from scratch each time: every name is appended with a trailing comma,
                // then the last comma is cut. For example, Java and PHP give "Java,PHP," then
                // "Java,PHP", shown as "Java, PHP". An empty selection leaves "" untouched.
                technologiesFilter = "";
                List<UserTechnology> technologiesSelectedList = (List<UserTechnology>) params;
                for (int pos = 0; pos < technologiesSelectedList.size(); pos++) {
                    UserTechnology selectedTechnology = technologiesSelectedList.get(pos);
                    technologiesSelectedList.set(pos, selectedTechnology);
                    technologiesFilter += selectedTechnology.getTechnologyName() + ",";
                }
                technologiesFilter = technologiesFilter.isEmpty() ? "" : technologiesFilter.substring(0, technologiesFilter.length()-1);
                selectedTechnologyFilterTextView.setText(technologiesFilter.replace(",", ", "));
            }

            LogUtil.d("Params received from dialog: " + params);
        } else {
            // Only the country filter and its label are reset here, whichever dialog sent the
            // null; the technologies filter keeps its value.
            countryFilter = null;
            selectedCountryFilterTextView.setText("");
            LogUtil.d("Null Params received from dialog");
        }
    }

    @Override
    public void onDialogNegativeClick(ContactFilterDialogFragment dialog) {}

    /**
     * AsyncTask that add a Contact Entry list to the logged user accont
     */
    private class AddNewContactsToUserContactListAsyncTask extends AsyncTask<List<ContactEntry>, Void, Integer> {

        //Add Contact Webservice success HTTP Status Code
        private final static int HTTP_STATUS_CODE_SUCCESS = 200;
        /**
         * Connection-establishment timeout in milliseconds, passed to HttpConnectionParams; it
         * doesn't bound the wait for the response itself.
         */
        private static final int HTTP_TIMEOUT = 1000; //1 SEGUNDO PARA SETEAR CONNECTION-TIME-OUT

        /**
         * Created with the task and shown in onPreExecute. onPostExecute always dismisses it
         * before showing errors or finishing.
         */
        ProgressDialog loadingProgressDialog = new ProgressDialog(SearchContactsFromClusterActivity.this);

        @Override
        protected void onPreExecute() {
            loadingProgressDialog.setMessage(getString(R.string.activity_search_contacts_dialog_adding_contacts_text));
            // Not cancelable, so a back press doesn't dismiss it while the posts run.
            loadingProgressDialog.setCancelable(false);
            loadingProgressDialog.show();
        }

        @Override
        protected Integer doInBackground(List<ContactEntry>... params) {
            // Only the first varargs element is used, matching the single list passed to execute.
            List<ContactEntry> newContactList = params[0];
            if (!newContactList.isEmpty()) {
                for(int position=0; position < newContactList.size(); position++) {
                    ContactEntry singleContact = newContactList.get(position);
                    JSONObject contactToAddInJSON = singleContact.toJSON();
                    LogUtil.d("Contact to add in JSON: " + contactToAddInJSON);
                    // Contacts are posted one at a time in list order, and a failure doesn't stop
                    // the loop. Any status but 200 adds one message naming that contact, including
                    // the 0 returned when the request throws. So 3 contacts with 1 failure leave
                    // exactly one message.
                    int statusCode = doPostAddNewContact(contactToAddInJSON);
                    if (statusCode != HTTP_STATUS_CODE_SUCCESS) {
                        errorMessageList.add("Problem adding " + singleContact.getFirstName() + " " + singleContact.getLastName());
                    }
                }
            }
            return 0;
        }

        /**
         * POST WebService to Add a new Contact
         * @param contactToAddinJSON JSONObject with information of the contact to add
         * @return Status Code included in the response
         */
        private int doPostAddNewContact(JSONObject contactToAddinJSON) {
            // A fresh client is built for each contact, so no connection state is shared between
            // posts.
            HttpClient httpclient = new DefaultHttpClient();

            //Set a connection timeout
            HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), HTTP_TIMEOUT);

            HttpPost httppost = new HttpPost(Webservice.getUrlAddNewContact());

            // ADD the headers obtained at login
            HeliceApplication app = ((HeliceApplication) getApplicationContext());
            // Both headers come from the session held by HeliceApplication, so a logged-in session
            // is expected here. The cookie is sent as name=id.
            httppost.addHeader("X-CSRF-Token", app.getSession().getToken());
            httppost.addHeader("Cookie", app.getSession().getName()+"="+app.getSession().getId());

            // Stays 0 if anything in the try block throws; the caller treats that as a failure
            // because it isn't 200.
            int statusCode = 0;
            HttpResponse response;
            try {
                // The body is the contact's JSON text encoded as UTF-8, with an application/json
                // content type.
                StringEntity se = new StringEntity(contactToAddinJSON.toString(), "UTF-8");
                se.setContentType(new BasicHeader(org.apache.http.protocol.HTTP.CONTENT_TYPE, "application/json"));
                httppost.setEntity(se);

                // Execute HTTP Post Request
                response = httpclient.execute(httppost);
                StatusLine statusLine = response.getStatusLine();
                statusCode = statusLine.getStatusCode();
                
                LogUtil.d("Status Code:" + statusCode);
            } catch(Exception e) {
                LogUtil.e(e);
            }

            return statusCode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            LogUtil.d("OnPostExecute -- > Status Code:" + result);

            loadingProgressDialog.dismiss();

            // errorMessageList is filled on the background thread and read here on the UI thread
            // after doInBackground has returned. It is cleared after the dialog so a retry doesn't
            // repeat old messages. On any failure the activity stays open, even if other contacts
            // were added.
            if (!errorMessageList.isEmpty()) {
                Util.showErrorDialog(SearchContactsFromClusterActivity.this, errorMessageList);
                errorMessageList.clear();
            } else {
                // Se Agregó con éxito todos los contactos, retorna al Activity anterior
                setResult(RESULT_OK);
                finish();
            }
        }
    }





}
