package com.brinerex.helicecluster.webservice;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.brinerex.helicecluster.HeliceApplication;
import com.brinerex.helicecluster.model.ClusterSurvey;
import com.brinerex.helicecluster.model.DayEvent;
import com.brinerex.helicecluster.model.NewUserHolder;
import com.brinerex.helicecluster.model.UserTechnology;
import com.brinerex.helicecluster.utils.LogUtil;
import com.brinerex.helicecluster.utils.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

/**
 * Static helpers that build URLs for the portal back end and run blocking HTTP requests against it
 * with Apache HttpClient. Calls run on the calling thread, so they must not be made on Android's
 * main thread.
 */
public class Webservice {

    /**
     * Total attempts, including the first. Only timeouts count toward it.
     */
    public static final int MAX_REQUEST_ATTEMPTS = 3;

    private static final String URL_DEV1 = "https://dev1.portal.example";
    private static final String URL_DEV2 = "https://dev2.portal.example";
    private static final String URL_DEV2_PUBLIC = "https://dev2-public.portal.example";
    private static final String URL_PRE = "https://pre.portal.example";
    private static final String URL_PRODUCTION = "https://portal.example";

    private static final String WS_PUBLIC = "/public";

    // URL where the image styles are
    private static final String WS_SITE_STYLES_DIR = "/sites/portal.example/files/styles";
    // URL where the files are
    private static final String WS_FILES = "/sites/portal.example/files/";
    private static final String WS_COMPANY_LOGO = "/c_logo240-bw" + WS_PUBLIC;
    private static final String WS_SITE_NEWS_TEASER_BUTTON_DIR = "/teaser_button";
    private static final String WS_SITE_NEWS_TEASER_BIG_DIR = "/news-teaser-big" + WS_PUBLIC;
    private static final String WS_SITE_NEWS_FULL_DIR = "/news-full" + WS_PUBLIC;
    private static final String WS_SITE_NEWS_FULL_EXTRA_DIR = "/news-full-extra" + WS_PUBLIC;
    private static final String WS_PROFILE_PICTURES = WS_FILES + "pictures";
    private static final String WS_PROFILE_IMAGES = WS_FILES + "images";

    private static final String WS_USER = "/api-v1/app_user";
    private static final String WS_LOGIN = "/api-v1/user/login";
    private static final String WS_LOGOUT = "/api-v1/user/logout";
    private static final String WS_RECOVER_PASSWORD = "/api-v1/user/request_new_password";
    private static final String WS_ALL_CONTACTS_JSON = "/api-v1/contacts_management.json";
    private static final String WS_ALL_CONTACTS = "/api-v1/contacts_management";
    /**
     * Same path as WS_ALL_CONTACTS. The two are separate constants, so changing one does not
     * change the other.
     */
    private static final String WS_ADD_CONTACT = "/api-v1/contacts_management";
    private static final String WS_DELETE_CONTACT = "/api-v1/contacts_management/delete_contact";
    private static final String WS_TECHNOLOGIES = "/api-v1/app_taxonomy_vocabulary/getTree";
    private static final String WS_POST_NEW_TECHNOLOGY = "/api-v1/app_taxonomy_term";
    private static final String WS_PROFESSIONAL_CATEGORIES = "/api-v1/taxonomy_vocabulary/getTree";
    private static final String WS_CURRICULUMS_NEW = "/api-v1/views/v16_cv_content_manager_app";
    //Old Webservices HC
    private static final String WS_CURRICULUMS_OLD = "/api-v1/taxonomy_vocabulary/getTree";

    /**
     * Each filter name carries its own leading "&" and needs WS_PARAM_EQUAL and a value after it.
     */
    private static final String WS_PARAM_CURRICULUMS_FILTER_EXPERIENCE = "&filters[term_node_tid_depth]";
    private static final String WS_PARAM_CURRICULUMS_FILTER_CATEGORY = "&filters[term_node_tid_depth_1][]";
    private static final String WS_PARAM_CONTACTS_FILTER_TECHNOLOGY = "&tecnologia";
    private static final String WS_PARAM_CONTACTS_FILTER_COUNTRY = "&pais";

    private static final String WS_PUSH = "/api-v1/c2dm_gcm";
    private static final String WS_COUNTRIES = "/api-v1/app_country";
    /**
     * Same path as WS_COMPANY, and WS_PROFILE_COUNTRY matches WS_COUNTRIES. Each is a separate
     * constant.
     */
    private static final String WS_PROFILE_COMPANY = "/api-v1/app_company";
    private static final String WS_PROFILE_COUNTRY = "/api-v1/app_country";
    /**
     * Same path as WS_FILE.
     */
    private static final String WS_PROFILE_IMG = "/api-v1/file";

    /**
     * Ends with "/", so builders append a user id straight after it.
     */
    private static final String WS_CLUSTER_MESSAGES = "/api-v1/mensajes_cluster/";
    private static final String WS_CLUSTER_SURVEYS = "/api-v1/app_encuestas";
    private static final String WS_ANSWER_CLUSTER_SURVEY = "/api-v1/app_encuestas/responder";

    private static final String WS_FILE = "/api-v1/file";

    private static final String WS_PUBLICATIONS = "/api-v1/app_publications";
    private static final String WS_NEWS = "/api-v1/views/app_noticias";
    private static final String WS_COMPANIES = "/api-v1/app_companies";
    private static final String WS_COMPANY = "/api-v1/app_company";
    private static final String WS_DIARY = "/api-v1/views/app_agenda";
    private static final String WS_LEGAL_TERMS = "/api-v1/app_data_conf";

    private static final String WS_REGISTER_PUSH = "/api-v1/push_notifications";
    private static final String WS_COMPANIES_FOR_REGISTER_VIEW = "/api-v1/views/app_companies";
    private static final String WS_NODE = "/api-v1/node/";
    /*------------------------------CONSTANTS------------------------------*/
    private static final String WS_PARAM_USER_PROFILE_EMAIL = "email";
    private static final String WS_PARAM_LIMIT = "limit";
    private static final String WS_PARAM_EQUAL = "=";
    /**
     * Carries its leading "&", so placed right after "?" it yields "?&offset=", an empty first
     * pair. Contacts, news, messages and surveys use it as their offset name, as well as
     * curriculums.
     */
    private static final String WS_PARAM_CURRICULUMS_OFFSET = "&offset";
    /**
     * Connect timeout. TIMEOUT_READ_STREAM_MSEC is the socket read timeout: the longest wait
     * between reads, not a limit on the whole response.
     */
    public static final int TIMEOUT_SERVER_CONNECTION_MSEC = 15000;
    public static final int TIMEOUT_READ_STREAM_MSEC = 15000;

    /**
     * Builds the url with the protocol and host/domain to the provided webservice
     * @param ws The webservice that will be concatenated as a path
     * @return the full URL
     */
    private static String getUrlForWebservice(String ws){
        // Spaces become "%%20" rather than "%20" for callers that pass the result through
        // String.format, which turns "%%" into "%". For example, "a b" becomes "a%%20b" and then
        // "a%20b". Every URL built here uses the system property portal.url as its host, or
        // URL_PRODUCTION where it is not set.
        return System.getProperty("portal.url", Webservice.URL_PRODUCTION) + ws.replaceAll(" ", "%%20");
    }

    /**
     * Makes the request to check if the session is open on Drupal's side
     *
     * @return the API Response
     */
    public static ResponseWebservice requestTestUserIsLoggedInBackend(@NonNull Context context) throws Exception{
        //An authenticated survey request is used as a quick check that the
        //back end session is active
        return requestClusterSurveysWithStatus(context, "", "0", "1");
    }

    /**
     * Does the Log in request to the WEB
     *
     * @param email    The e-mail (username)
     * @param password The password
     * @return The API Response
     */
    public static ResponseWebservice requestLogin(@NonNull String email, @NonNull String password) throws Exception {
        String urlLoginWeb = Webservice.getUrlForWebservice(Webservice.WS_LOGIN);

        JSONObject jsonBody = new JSONObject();
        jsonBody.put("username", email);
        jsonBody.put("password", password);

        StringEntity postBody = new StringEntity(jsonBody.toString(), HTTP.UTF_8);

        // Login sends no session headers and no context.
        return httpPOSTWithRetry(urlLoginWeb, postBody, false, null);
    }

    /**
     * Makes a request to the API for the contact list with filters selected
     *  @param context           the context needed for the session cookie
     * @param technology        the id for technology
     * @param country           the id for the country
     * @param numerOfCompanies  the number of contacts (limit)
     * @param offsetOnPaging    the paging (offset) (How many contacts (index) to discard from the original list
     */
    public static ResponseWebservice requestContactsJsonFilteredWith(Context context, String technology, String country, String numerOfCompanies, String offsetOnPaging) throws IOException {
        // An empty or null filter still sends its parameter, just with an empty value. With
        // technology "5", no country, offset "0" and limit "20" the path is
        // ".../contacts_management.json?&tecnologia=5&pais=&offset=0&limit=20".
        String finalWebserviceUrl =
                Webservice.WS_ALL_CONTACTS_JSON +
                        "?" +
                        Webservice.WS_PARAM_CONTACTS_FILTER_TECHNOLOGY +
                        WS_PARAM_EQUAL +
                        (technology == null || technology.isEmpty() ? "" : technology) +
                        Webservice.WS_PARAM_CONTACTS_FILTER_COUNTRY +
                        WS_PARAM_EQUAL +
                        (country == null || country.isEmpty() ? "" : country) +
                        Webservice.WS_PARAM_CURRICULUMS_OFFSET +
                        WS_PARAM_EQUAL +
                        offsetOnPaging +
                        "&" + Webservice.WS_PARAM_LIMIT + "=" + numerOfCompanies;
        // The arguments "?" and "&" match no format specifier. The call only turns "%%20" into
        // "%20". Any other "%" in the values makes String.format throw, so values must not contain
        // one.
        finalWebserviceUrl = String.format(getUrlForWebservice(finalWebserviceUrl), "?", "&");
        return httpGETWithRetry(finalWebserviceUrl, true, context);
    }

    public static String getUrlContactsJsonFilteredWith(
            String technology,
            String country
    ){
        // Unlike requestContactsJsonFilteredWith, empty filters are left out entirely and no
        // offset or limit is added. With both filters empty the URL ends in "json?".
        String finalWebserviceUrl =
                Webservice.WS_ALL_CONTACTS_JSON +
                        "?" +
                        ((technology != null && !technology.isEmpty()) ? Webservice.WS_PARAM_CONTACTS_FILTER_TECHNOLOGY + WS_PARAM_EQUAL + technology : "") +
                        ((country != null && !country.isEmpty()) ? Webservice.WS_PARAM_CONTACTS_FILTER_COUNTRY + WS_PARAM_EQUAL + country : "");
        finalWebserviceUrl = String.format(getUrlForWebservice(finalWebserviceUrl), "?", "&");
        return finalWebserviceUrl;
    }

    /***
     * Returns the URL to make the add new contact request
     * @return the add contact URL
     */
    public static String getUrlAddNewContact(){
        return Webservice.getUrlForWebservice(Webservice.WS_ADD_CONTACT);
    }

    /**
     * Requests the deletion of a given contact
     * @param context
     * @param idContactToDelete
     * @return
     * @throws Exception
     */
    public static ResponseWebservice requestDeleteContactFromUserList(Context context, String idContactToDelete) throws Exception{
        JSONObject postBody = new JSONObject();
        postBody.put("uid_contact", idContactToDelete);

        return Webservice.httpPOSTWithRetry(Webservice.getUrlForWebservice(Webservice.WS_DELETE_CONTACT),
                new StringEntity(postBody.toString(), HTTP.UTF_8),
                true,
                context);
    }

    /**
     * Makes a request to the API for technologies
     *
     * @param context the context
     * @return the API Response
     */
    public static ResponseWebservice requestTechnologies(Context context) throws IOException {
        // Sent as a POST with an empty JSON object as body and without session headers.
        return Webservice.httpPOSTWithRetry(getUrlForWebservice(Webservice.WS_TECHNOLOGIES),
                        null,
                        false,
                        context);
    }

    /**
     * Makes a request to the API for the list of experience options
     * @param context
     * @return
     * @throws Exception
     */
    public static ResponseWebservice requestExperienceOptionsList(Context context) throws Exception {
        JSONObject postBody = new JSONObject();
        // This request and requestProfessionalCategoriesList go to the same getTree path and
        // differ only in this "vid".
        postBody.put("vid", "10");

        return Webservice.httpPOSTWithRetry(
                Webservice.getUrlForWebservice(Webservice.WS_CURRICULUMS_OLD),
                new StringEntity(postBody.toString(), HTTP.UTF_8),
                false,
                context);
    }

    /**
     * Makes a request to the API for the list of professional categories
     * @param context
     * @return
     * @throws Exception
     */
    public static ResponseWebservice requestProfessionalCategoriesList(Context context) throws Exception {
        JSONObject postBody = new JSONObject();
        postBody.put("vid", "9");

        return Webservice.httpPOSTWithRetry(
                Webservice.getUrlForWebservice(Webservice.WS_PROFESSIONAL_CATEGORIES),
                new StringEntity(postBody.toString(), HTTP.UTF_8),
                false,
                context);
    }

    /**
     * Makes a request to the API for the curriculums
     * @param  context          The context needed for the session cookie
     * @param experienceTerm    The user experience (professional media) term id
     * @param proffesionalCategoryTerm  The user professional category term id
     * @param numerOfCV         The number of curriculums (limit)
     * @param offsetOnPaging    The paging (offset) (How many curriculums (index) to discard from the original list
     * @return The API Response
     */
    public static ResponseWebservice requestCurriculumsFilteredWith(Context context, String experienceTerm, String proffesionalCategoryTerm, String numerOfCV, String offsetOnPaging) throws IOException {
        // Both terms are appended as is, with no parameter name. A non-empty term must already
        // hold its own "&name=value" text, for example text starting with
        // WS_PARAM_CURRICULUMS_FILTER_EXPERIENCE or WS_PARAM_CURRICULUMS_FILTER_CATEGORY.
        String finalWebserviceUrl =
                Webservice.WS_CURRICULUMS_NEW +
                        "?display_id=page_2" +
                        (experienceTerm == null || experienceTerm.isEmpty() ? "" : experienceTerm ) +
                        (proffesionalCategoryTerm == null || proffesionalCategoryTerm.isEmpty() ? "" : proffesionalCategoryTerm ) +
                        Webservice.WS_PARAM_CURRICULUMS_OFFSET +
                        WS_PARAM_EQUAL +
                        offsetOnPaging +
                        "&" + Webservice.WS_PARAM_LIMIT + "=" + numerOfCV;
        finalWebserviceUrl = String.format(getUrlForWebservice(finalWebserviceUrl), "?", "&");
        return httpGETWithRetry(finalWebserviceUrl, true, context);
    }


    /**
     * Builds the image URL for a company category
     * @param imageForCategoryName the image file name
     * @return the image URL
     */
    public static String buildImageUrlForCompanyCategoriesFrom(String imageForCategoryName){
        // For "a.png" this gives ".../files/styles/news-full-extra/public/a.png".
        return Webservice.getUrlForWebservice(Webservice.WS_SITE_STYLES_DIR + Webservice.WS_SITE_NEWS_FULL_EXTRA_DIR + "/" + imageForCategoryName);
    }

    /**
     * Builds the image URL for a company header
     * @param imageForCategoryName the image file name
     * @return the image URL
     */
    public static String buildImageUrlForCompanyHeaderFrom(String imageForCategoryName){
        // For "a.png" this gives ".../files/styles/news-full/public/a.png".
        return Webservice.getUrlForWebservice(Webservice.WS_SITE_STYLES_DIR + Webservice.WS_SITE_NEWS_FULL_DIR + "/" + imageForCategoryName);
    }

    /**
     * Method that returns de JSON request URL for categories
     *
     * @param imageUrl Webservice Image url
     * @return String
     */
    public static String getUrlImageFromTeaser(String imageUrl) {
        // Gives ".../styles/teaser_button/<imageUrl>", without the "/public" segment that the
        // other style paths carry.
        return Webservice.getUrlForWebservice(WS_SITE_STYLES_DIR + "/teaser_button/" + imageUrl);
    }

    /**
     * Returns the base URL for the company logos
     *
     * @return String
     */
    public static String getUrlCompanyLogoUrl() {
        // Returns a directory URL with no trailing slash.
        return Webservice.getUrlForWebservice(WS_SITE_STYLES_DIR + WS_COMPANY_LOGO);
    }

    /**
     * Returns the base URL for the company category logos
     *
     * @return String
     */
    public static String getUrlCompanyCategoryLogoUrl() {
        return Webservice.getUrlForWebservice(WS_SITE_STYLES_DIR + WS_SITE_NEWS_TEASER_BUTTON_DIR + WS_PUBLIC);
    }

    /**
     * Register the push to the webserver
     *
     * @param context   Context
     * @param pushToken Push token
     * @return the API Response
     */
    public static ResponseWebservice requestRegisterPush(Context context, @NonNull String pushToken) throws Exception {
        String urlWebservice = Webservice.getUrlForWebservice(WS_REGISTER_PUSH);

        JSONObject jsonBody = new JSONObject();
        jsonBody.put("token", pushToken);
        jsonBody.put("type", "android");
        jsonBody.put("language", Util.getLanguage());
        // Sent with session headers, so the context must be non-null for them to be added.
        return Webservice.httpPOSTWithRetry(urlWebservice, new StringEntity(jsonBody.toString(), HTTP.UTF_8), true, context);
    }

    /**
     * Sends a new recovery password request for the given email
     *
     * @param email The e-mail (username)
     * @return The API Response
     */
    public static ResponseWebservice requestRecoveryPassword(@NonNull String email) throws Exception {
        String urlLoginWeb = Webservice.getUrlForWebservice(WS_RECOVER_PASSWORD);

        JSONObject jsonBody = new JSONObject();
        jsonBody.put("name", email);

        StringEntity postBody = new StringEntity(jsonBody.toString(), HTTP.UTF_8);
        // Sent without session headers.
        return Webservice.httpPOSTWithRetry(urlLoginWeb, postBody, false, null);
    }

    /**
     * Method to get the images
     *
     * @param imageUrl Webservice Image url
     * @return String JSON folder url
     */
    public static String getUrlProfileImages(String imageUrl) {
        return Webservice.getUrlForWebservice(WS_PROFILE_IMAGES + "/" + imageUrl);
    }

    /**
     * Method that requests the legal information
     *
     * @return ResponseWebservice
     */
    public static ResponseWebservice requestUrlLegalTerms() throws IOException {
        return httpGETWithRetry(Webservice.getUrlForWebservice(WS_LEGAL_TERMS), false, null);
    }

    /**
     * Method that returns the user profile (general data)
     *
     * @return ResponseWebservice The response for the call
     */
    public static ResponseWebservice requestUserProfile(String userEmail) throws IOException {
        // The email goes into the query URL-encoded, each "%" doubled for String.format, so a
        // "+", "%" or "&" in it reaches the server as typed.
        String finalWSUrl = WS_USER +
                "?";
        finalWSUrl += Webservice.WS_PARAM_USER_PROFILE_EMAIL;
        finalWSUrl += Webservice.WS_PARAM_EQUAL;
        finalWSUrl += URLEncoder.encode(userEmail, "UTF-8").replace("%", "%%");
        finalWSUrl += "&lang=";
        finalWSUrl += Util.getLanguage();
        finalWSUrl = String.format(Webservice.getUrlForWebservice(finalWSUrl), "?", "&");

        return httpGETWithRetry(finalWSUrl, false, null);

    }

    /**
     * Method that returns the profile API -> countries as a response object
     *
     * @return ResponseWebservice The response for the call
     */
    public static ResponseWebservice requestProfileCountries() throws IOException {
        // The language value comes from Util.getLanguageNameForBackend, unlike the
        // Util.getLanguage used elsewhere.
        String finalWSUrl = WS_COUNTRIES + "?parameters[lang]="
                + Util.getLanguageNameForBackend();
        finalWSUrl = String.format(Webservice.getUrlForWebservice(finalWSUrl), "?", "&");
        return httpGETWithRetry(finalWSUrl, false, null);

    }

    /**
     * Method to make a logout request to the Drupal Back end
     *
     * @return ResponseWebservice
     * @throws IOException
     */
    public static ResponseWebservice requestLogOutCurrentUser(Context context) throws IOException {
        // Needs the session headers. A null body is sent as an empty JSON object.
        return httpPOSTWithRetry(Webservice.getUrlForWebservice(WS_LOGOUT), null, true, context);

    }

    /**
     * Method that returns the user edit URL
     *
     * @return String
     */
    public static String getUrlEditUser(String userId) {
        String urlEditUser = WS_USER + "/" + userId;
        return Webservice.getUrlForWebservice(urlEditUser);
    }

    /**
     * Method that returns to the app a JSON object
     *
     * @param context
     * @param surveyId ID for the Webservice
     * @return ResponseWebservice
     * @throws IOException
     */
    public static ResponseWebservice requestSurveyData(@NonNull Context context, @NonNull String surveyId) throws IOException {
        String finalWSUrl = Webservice.WS_CLUSTER_SURVEYS + "/" + surveyId;
        return httpGETWithRetry(Webservice.getUrlForWebservice(finalWSUrl), true, context);
    }

    /**
     * Method to create a new user (from the app)
     *
     * @param userToRegister NewUser Object with the user information
     * @return ResponseWebservice
     */
    public static ResponseWebservice requestCreateNewUser(NewUserHolder userToRegister) throws Exception {
        String finalWSUrl = Webservice.getUrlForWebservice(WS_USER);
        JSONObject postBody = new JSONObject();
        // JSONObject.put with a null value removes the key, so null fields are left out of the
        // body instead of being sent as null.
        postBody.put("name", userToRegister.getName());
        postBody.put("mail", userToRegister.getMail());
        postBody.put("pass", userToRegister.getPass());
        postBody.put("company", userToRegister.getCompany());
        postBody.put("first_name", userToRegister.getFirstName());
        postBody.put("last_name", userToRegister.getLastName());
        postBody.put("device_type", userToRegister.getDeviceType());
        postBody.put("device_token", userToRegister.getDeviceToken());
        return Webservice.httpPOSTWithRetry(finalWSUrl, new StringEntity(postBody.toString(), HTTP.UTF_8), false, null);
    }

    /**
    * Method to check the given email on the back end
    *
    * @param email, the email of the user
    * @return ResponseWebservice
    */
    public static ResponseWebservice requestCheckEmail(@NonNull String email) throws IOException {
        // The email is placed in the path URL-encoded, and the POST body is an empty JSON object.
        String finalWSUrl = Webservice.WS_USER;
        finalWSUrl += "/";
        finalWSUrl += URLEncoder.encode(email, "UTF-8");
        finalWSUrl += "/";
        finalWSUrl += "check_email";
        finalWSUrl = Webservice.getUrlForWebservice(finalWSUrl);
        return Webservice.httpPOSTWithRetry(finalWSUrl, null, false, null);
    }

    /**
     * Method to retrieve the Url for loading images from the server
     * Used on the WebView for HTML images
     * @return String with the images' path
     */
    public static  String getUrlSites(){
        return Webservice.getUrlForWebservice("/sites/");
    }
    /**
     * Method to retrieve the Url for loading images from the server
     * Used on the WebView for HTML images
     * @return String with the images' path
     */
    public static  String getUrlFiles(){
        return Webservice.getUrlForWebservice(Webservice.WS_FILES);
    }

    public static ResponseWebservice requestUploadImage(Context context, String user, String data) throws Exception {
        // Names have one-second resolution and use the default time zone. "hh" is the 12-hour hour
        // with no AM/PM marker. Two uploads by the same user in the same second get the same file
        // name.
        SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyyhhmmss");
        String now = dateFormat.format(new Date());
        String fileName = user + "-" + now + ".jpg";

        String filePath = "public://pictures/" + fileName;
        JSONObject postBody = new JSONObject();

        postBody.put("file", data);
        postBody.put("filename", fileName);
        postBody.put("filepath", filePath);

        String finalUploadUrl = Webservice.getUrlForWebservice(WS_FILE);
        return Webservice.httpPOSTWithRetry(finalUploadUrl, new StringEntity(postBody.toString(), HTTP.UTF_8), true, context);
    }

    public static ResponseWebservice requestClusterPublicationCategoriesList() throws IOException {

        String finalWebserviceUrl =
                Webservice.WS_PUBLICATIONS + "/" + Util.getLanguage();
        return httpGETWithRetry(Webservice.getUrlForWebservice(finalWebserviceUrl), false, null);
    }

    public static ResponseWebservice requestCompanyProfile(String companyId) throws IOException {
        String finalWebserviceUrl = WS_PROFILE_COMPANY + "/" + companyId;
        return httpGETWithRetry(Webservice.getUrlForWebservice(finalWebserviceUrl), false, null);
    }

    public static ResponseWebservice requestNewsFromCompany(String companyId, String limit, String offset) throws IOException {
        String finalWebserviceUrl;
        // Here String.format runs on the full URL. The result is
        // ".../app_company/<id>?&offset=<offset>&limit=<limit>": the path of requestCompanyProfile
        // plus paging.
        finalWebserviceUrl =
                Webservice.getUrlForWebservice(Webservice.WS_PROFILE_COMPANY + "/" + companyId) +
                        "?" +
                        Webservice.WS_PARAM_CURRICULUMS_OFFSET +
                        WS_PARAM_EQUAL +
                        offset +
                        "&" + Webservice.WS_PARAM_LIMIT + "=" + limit;
        finalWebserviceUrl = String.format(finalWebserviceUrl, "?", "&");
        return httpGETWithRetry(finalWebserviceUrl, false, null);
    }

    public static ResponseWebservice requestCompaniesCategoriesInfo() throws IOException {
        return requestCompaniesCategoriesList();
    }

    public static ResponseWebservice requestCompaniesCategoriesList() throws IOException {
        return httpGETWithRetry(Webservice.getUrlForWebservice(Webservice.WS_COMPANIES + "/" + Util.getLanguage()), false, null);
    }

    public static ResponseWebservice requestAvailableCompanyListForRegister() throws IOException {
        String finalWSUrl = Webservice.getUrlForWebservice(Webservice.WS_COMPANIES_FOR_REGISTER_VIEW);
        // The language is fixed to "es" rather than taken from Util.getLanguage. "und" is the ISO
        // 639 code for an undetermined language.
        finalWSUrl += "?display_id=list_companies&filters[language]=es&filters[language_1]=und";

        return httpGETWithRetry(finalWSUrl, false, null);

    }

    /**
     * Creates a new technology term on the back end
     *
     * @param context    The context for the Token needed on the back
     * @param technology The new technology
     * @return The API Response
     */
    public static ResponseWebservice requestCreateNewTechnology(Context context, UserTechnology technology) throws Exception {

        JSONObject jsonBody = new JSONObject();
        jsonBody.put("name", technology.getTechnologyName());
        String request_path = getUrlForWebservice(Webservice.WS_POST_NEW_TECHNOLOGY);

        return Webservice.httpPOSTWithRetry(request_path, new StringEntity(jsonBody.toString(), HTTP.UTF_8), true, context);
    }

    /**
     * Does the request to the API to submit a new message in the cluster
     *
     * @param context         the context for the token
     * @param consultTitle    the consult title
     * @param consultMessage  the consult body
     * @return ResponseWebservice
     */
    public static ResponseWebservice requestSubmitNewConsultToCluster(Context context, String userId, String consultTitle, String consultMessage) throws Exception {
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("uid", userId);
        jsonBody.put("titulo", consultTitle);
        jsonBody.put("mensaje", consultMessage);
        String request_path = getUrlForWebservice(Webservice.WS_CLUSTER_MESSAGES);
        return Webservice.httpPOSTWithRetry(request_path, new StringEntity(jsonBody.toString(), HTTP.UTF_8), true, context);
    }

    public static ResponseWebservice requestContactsForUserId(Context context, String userId, String limit, String offset) throws IOException {
        String finalWebserviceUrl;
        finalWebserviceUrl =
                Webservice.getUrlForWebservice(Webservice.WS_ALL_CONTACTS) +
                        "/" +
                        userId + "?" +
                        Webservice.WS_PARAM_CURRICULUMS_OFFSET +
                        WS_PARAM_EQUAL +
                        offset +
                        "&" + Webservice.WS_PARAM_LIMIT + "=" + limit;
        finalWebserviceUrl = String.format(finalWebserviceUrl, "?", "&");
        return httpGETWithRetry(finalWebserviceUrl, true, context);

    }

    /**
     * Gets the list of message from the cluster (public ones)
     *
     * @param numberMessagesToRetrieve
     */
    public static ResponseWebservice requestMessageListFromCluster(Context context, String userId, int numberMessagesToRetrieve, int offset) throws IOException {
        String finalWebserviceUrl;
        // This list pages with "numero_elementos" instead of WS_PARAM_LIMIT, giving
        // ".../mensajes_cluster/?&offset=<offset>&numero_elementos=<n>".
        finalWebserviceUrl =
                Webservice.getUrlForWebservice(Webservice.WS_CLUSTER_MESSAGES) +
                        "?" +
                        Webservice.WS_PARAM_CURRICULUMS_OFFSET +
                        WS_PARAM_EQUAL +
                        offset +
                        "&numero_elementos=" + numberMessagesToRetrieve;
        finalWebserviceUrl = String.format(finalWebserviceUrl, "?", "&");
        return httpGETWithRetry(finalWebserviceUrl, true, context);
    }

    /**
     * @param context
     * @param userId                The user ID for filtering the request
     * @param numberConsultsToRetrieve
     * @param offset
     * @return
     */
    public static ResponseWebservice requestClusterConsultsForUserId(Context context, String userId, int numberConsultsToRetrieve, int offset) throws IOException {
        String finalWebserviceUrl;
        // Because WS_CLUSTER_MESSAGES ends with "/", the user id follows it directly:
        // ".../mensajes_cluster/<userId>?&offset=...&numero_elementos=...".
        finalWebserviceUrl =
                Webservice.getUrlForWebservice(Webservice.WS_CLUSTER_MESSAGES) +
                        userId +
                        "?" +
                        Webservice.WS_PARAM_CURRICULUMS_OFFSET +
                        WS_PARAM_EQUAL +
                        offset +
                        "&numero_elementos=" + numberConsultsToRetrieve;
        finalWebserviceUrl = String.format(finalWebserviceUrl, "?", "&");
        return httpGETWithRetry(finalWebserviceUrl, true, context);

    }

    public static ResponseWebservice requestClusterSurveysWithStatus(Context context, String surveyStatus, String numberOfSurveys, String surveyOffset) throws IOException {
        String finalWebserviceUrl;
        // With status "1", count "10" and offset "0" this is
        // ".../app_encuestas?estado_encuesta=1&offset=0&numero_elementos=10".
        finalWebserviceUrl =
                Webservice.getUrlForWebservice(Webservice.WS_CLUSTER_SURVEYS) +
                        "?" +
                        "estado_encuesta=" +
                        surveyStatus +
                        Webservice.WS_PARAM_CURRICULUMS_OFFSET +
                        WS_PARAM_EQUAL +
                        surveyOffset +
                        "&numero_elementos=" +
                        numberOfSurveys;
        finalWebserviceUrl = String.format(finalWebserviceUrl, "?", "&");
        return httpGETWithRetry(finalWebserviceUrl, true, context);
    }

    public static ResponseWebservice requestSubmitSurveyAnswers(Context context, ClusterSurvey surveyToBeSent) throws Exception {
        String finalWebserviceUrl = Webservice.getUrlForWebservice(Webservice.WS_ANSWER_CLUSTER_SURVEY);

        StringEntity postBody = new StringEntity(surveyToBeSent.toJSON().toString(), HTTP.UTF_8);
        return Webservice.httpPOSTWithRetry(finalWebserviceUrl, postBody, true, context);
    }

    public static ResponseWebservice requestAgendaEventsBetween(DayEvent startDate, DayEvent endDate) throws IOException {
        String finalWebserviceUrl = WS_DIARY;
        finalWebserviceUrl += "?display_id=listado_agenda";
        // Only the first 30 events in the range are requested. There is no paging parameter.
        finalWebserviceUrl += "&offset=0&limit=30";
        finalWebserviceUrl += "&filters[language]=";
        finalWebserviceUrl += Util.getLanguage();
        // &filters[language]=es&filters[language_1]=und&filters[field_date_event_value][min][date]=2014-09-21&filters[field_date_event_value][max][date]=2014-09-27
        finalWebserviceUrl += "&filters[language_1]=und&filters[field_date_event_value][min][date]=";
        finalWebserviceUrl += startDate.toStringFullDateForBackend();
        finalWebserviceUrl += "&filters[field_date_event_value][max][date]=";
        finalWebserviceUrl += endDate.toStringFullDateForBackend();
        finalWebserviceUrl = String.format(getUrlForWebservice(finalWebserviceUrl), "?", "&");
        return httpGETWithRetry(finalWebserviceUrl, false, null);
    }

    public static ResponseWebservice requestClusterNews() throws IOException {
        String finalWebserviceUrl = WS_NEWS;
        finalWebserviceUrl += "?display_id=listado_noticias";
        // Only the first 30 news items are requested. There is no paging parameter.
        finalWebserviceUrl += "&offset=0&limit=30";
        finalWebserviceUrl += "&filters[language]=" + Util.getLanguage();
        // &filters[language]=es&filters[language_1]=und
        finalWebserviceUrl += "&filters[language_1]=und";
        finalWebserviceUrl = String.format(getUrlForWebservice(finalWebserviceUrl), "?", "&");
        return httpGETWithRetry(finalWebserviceUrl, false, null);
    }

    /**
     * Sends one POST with a fresh DefaultHttpClient, so no cookies carry over between calls; the
     * session travels only in the two headers below. Any status code comes back as a value, never
     * as an exception, and the body is read whatever the status.
     */
    private static ResponseWebservice httpPOST(@NonNull String apiUrl, @NonNull StringEntity postBody, boolean includeHeaders, @Nullable Context context) throws IOException {
        HttpClient httpclient = new DefaultHttpClient();

        HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), TIMEOUT_SERVER_CONNECTION_MSEC);
        HttpConnectionParams.setSoTimeout(httpclient.getParams(), TIMEOUT_READ_STREAM_MSEC);

        HttpPost httppost = new HttpPost(apiUrl);
        // Session headers are added only when the flag is set and a context is given. With a null
        // context the request goes out without them and no error is raised. The application
        // context must be a HeliceApplication, or the cast throws ClassCastException.
        if (includeHeaders && context != null) {
            HeliceApplication app = (HeliceApplication) context.getApplicationContext();

            httppost.addHeader("X-CSRF-Token", app.getSession().getToken());
            // The cookie is rebuilt by hand as "name=id" from the stored session, because each new
            // client starts with an empty cookie store.
            httppost.addHeader("Cookie", app.getSession().getName() + "=" + app.getSession().getId());
        }

        // Request parameters and other properties.
        httppost.setEntity(postBody);

        // Log for REQUEST data (headers hold the session token and cookie, so they are not logged)
        LogUtil.d("REQUEST POST: " + apiUrl + "\nBODY:\n" + postBody.getContent().toString());

        //Execute and get the response.
        HttpResponse response = httpclient.execute(httppost);

        String status = response.getStatusLine().toString();
        int statusCode = response.getStatusLine().getStatusCode();

        ResponseWebservice responseWS = new ResponseWebservice();
        responseWS.setStatusCode(statusCode);

        // Log for RESPONSE data
        LogUtil.d("RESPONSE STATUS: " + apiUrl + " " + status);

        HttpEntity entity = response.getEntity();
        if (entity != null) {
            InputStream inputStream = entity.getContent();
            BufferedReader bufferReader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder stringBuilder = new StringBuilder();
            String bufferedStrChunk;
            // readLine strips line breaks, so lines are joined without them. JSON still parses,
            // because newlines inside JSON strings are escaped. The reader uses the platform
            // default charset, which is UTF-8 on Android.
            while ((bufferedStrChunk = bufferReader.readLine()) != null) {
                stringBuilder.append(bufferedStrChunk);
            }
            String responseStr = stringBuilder.toString();
            responseWS.setResponse(responseStr);
            return responseWS;
        }

        return responseWS;
    }

    /**
     * Tries the POST up to MAX_REQUEST_ATTEMPTS times. Only InterruptedIOException, which covers
     * connect and read timeouts, leads to another try; any other IOException propagates at once.
     * If all three attempts time out the method returns null, so callers must handle a null
     * response. With a 15000 ms connect timeout that is about 45 s before null comes back.
     */
    private static ResponseWebservice httpPOSTWithRetry(@NonNull String apiUrl, @Nullable StringEntity postBodyJSON, boolean includeHeaders, @Nullable Context context) throws IOException {
        ResponseWebservice response = null;
        int iAttempt = 1;

        // A null body is replaced with "{}", so every POST carries a JSON body.
        if (postBodyJSON == null) {
            //Add an empty JSON to the POST body
            postBodyJSON = new StringEntity(new JSONObject().toString(), HTTP.UTF_8);
        }
        // The content type is set on the entity, not added as a request header. The same
        // StringEntity is sent again on each retry, which works because a StringEntity is
        // repeatable.
        postBodyJSON.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));

        boolean restartRequest;
        do {
            restartRequest = false;
            try {
                response = Webservice.httpPOST(apiUrl, postBodyJSON, includeHeaders, context);
            } catch (InterruptedIOException e) {
                restartRequest = true;
                LogUtil.w("REQUEST timeout " + apiUrl + " attempt: " + iAttempt, e);
            }

            iAttempt++;
        } while (restartRequest && iAttempt <= MAX_REQUEST_ATTEMPTS);

        return response;
    }

    /**
     * Like httpPOST, except the body is read only for status 200. For any other status the error
     * is logged and the result carries only the status code, with no response set.
     */
    private static ResponseWebservice httpGET(@NonNull String apiUrl, boolean includeHeaders, @Nullable Context context) throws IOException {
        HttpClient httpclient = new DefaultHttpClient();

        HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), TIMEOUT_SERVER_CONNECTION_MSEC);
        HttpConnectionParams.setSoTimeout(httpclient.getParams(), TIMEOUT_READ_STREAM_MSEC);

        HttpGet httpget = new HttpGet(apiUrl);
        if (includeHeaders && context != null) {
            HeliceApplication app = (HeliceApplication) context.getApplicationContext();

            httpget.addHeader("X-CSRF-Token", app.getSession().getToken());
            httpget.addHeader("Cookie", app.getSession().getName() + "=" + app.getSession().getId());
        }

        // Log for REQUEST data (headers hold the session token and cookie, so they are not logged)
        LogUtil.d("REQUEST GET: " + apiUrl);

        HttpResponse response = httpclient.execute(httpget);
        String status = response.getStatusLine().toString();
        int statusCode = response.getStatusLine().getStatusCode();

        // Log for RESPONSE data
        LogUtil.d("RESPONSE STATUS: " + apiUrl + " " + status);

        ResponseWebservice responseWS = new ResponseWebservice();
        responseWS.setStatusCode(statusCode);

        // Only an exact 200 counts as success here. 201 or 204 take the error branch.
        if (statusCode == HttpURLConnection.HTTP_OK) {
            HttpEntity entity = response.getEntity();
            InputStream inputStream = entity.getContent();
            BufferedReader bufferReader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder stringBuilder = new StringBuilder();

            String bufferedStrChunk;
            while ((bufferedStrChunk = bufferReader.readLine()) != null) {
                stringBuilder.append(bufferedStrChunk);
            }

            String responseStr = stringBuilder.toString();
            responseWS.setResponse(responseStr);
            return responseWS;
        } else {
            String strError = "REQUEST error. STATUS: " + status;
            LogUtil.e(strError, new Exception(strError));
            return responseWS;
        }
    }

    /**
     * Same retry rule as httpPOSTWithRetry: up to three attempts, retried only on
     * InterruptedIOException, and null after the last timeout.
     */
    private static ResponseWebservice httpGETWithRetry(@NonNull String apiUrl, boolean includeHeaders, @Nullable Context context) throws IOException {
        ResponseWebservice response = null;
        int iAttempt = 1;
        boolean restartRequest;
        do {
            restartRequest = false;
            try {
                response = Webservice.httpGET(apiUrl, includeHeaders, context);
            } catch (InterruptedIOException e) {
                restartRequest = true;
                LogUtil.w("REQUEST timeout " + apiUrl + " attempt: " + iAttempt, e);
            }

            iAttempt++;
        } while (restartRequest && iAttempt <= MAX_REQUEST_ATTEMPTS);

        return response;
    }
}
