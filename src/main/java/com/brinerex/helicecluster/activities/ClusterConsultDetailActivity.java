/*
 * Shows one consult whose title, text and date arrive as String extras under the three public
 * keys. onCreate sets the layout and action bar, applies the shared title-centering and
 * orientation helpers, turns the date into a sentence worded for the device language, binds the
 * views and fills them. The home button acts like the back button.
 */
package com.brinerex.helicecluster.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.brinerex.helicecluster.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.StringTokenizer;

public class ClusterConsultDetailActivity extends Activity {

	/**
	 * Screens that open this one must put their extras under these exact keys; a missing extra is
	 * read as null.
	 */
	public static final String ARG_CLUSTER_CONSULT_DETAIL_CONSULT_TITLE = "consultTitle";
	public static final String ARG_CLUSTER_CONSULT_DETAIL_CONSULT_TEXT = "consultText";
	public static final String ARG_CLUSTER_CONSULT_DETAIL_CONSULT_DATE = "consultDate";

	// View members
	private TextView consultDateTextView;
	private TextView consultTitleTextView;
	private TextView consultTextTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cluster_consult_detail);
		
		// set Action Bar Title
		this.getActionBar().setTitle(getResources().getString(R.string.menu_entry_cluster_consults_title_text));

		// Indicate that the actionbar is interactive and will respond to events
		this.getActionBar().setDisplayHomeAsUpEnabled(true);

		//Center title
		BaseActivity.centerActionBarTitle(this);
		
		//Lock Orientation
		BaseActivity.setupRotationForActivity(this,false);
		
		Intent receivedIntent = getIntent();

		// Getting data from previous activity
		String receivedConsultTitle = receivedIntent.getStringExtra(ARG_CLUSTER_CONSULT_DETAIL_CONSULT_TITLE);
		String receivedConsultText = receivedIntent.getStringExtra(ARG_CLUSTER_CONSULT_DETAIL_CONSULT_TEXT);
		String receivedConsultDate = receivedIntent.getStringExtra(ARG_CLUSTER_CONSULT_DETAIL_CONSULT_DATE);
		
		// Fix date format
		String formattedDate = this.formatReceivedDate(receivedConsultDate);
		
		this.bindViews();
		
		// Show own consult
		this.consultDateTextView.setText(formattedDate);	
		this.consultTitleTextView.setText(receivedConsultTitle);
		this.consultTextTextView.setText(receivedConsultText);
		
	}
	
	/**
	 * With a Spanish device language the text is read as day-month-"year time"; in any other
	 * language as year-month-"day time". The month number becomes a full month name, so month
	 * token "03" sets Calendar.MONTH to 2 and formats as "March" in the English branch.
	 */
	private String formatReceivedDate(String receivedDate){

		StringTokenizer st = new StringTokenizer(receivedDate,"-");

		String day = "";
		String month = "";
		String year  = "";
		String hour = "";

		// Starts from the current time; only the month field is changed, and only the month name
		// is taken from this calendar.
		Calendar calendar = Calendar.getInstance();
		// Avoid rolling over into the next month when setting a shorter month
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// Each pass takes three dash-separated tokens, so a normal date runs once; more dash parts
		// start another pass that overwrites the values, and fewer throw NoSuchElementException.
		while (st.hasMoreTokens()){

			if ("es".equals(Locale.getDefault().getLanguage())) {

				day = st.nextToken();
				// Calendar months start at 0, so one is subtracted; a month token that is not a
				// number throws NumberFormatException.
				calendar.set(Calendar.MONTH, Integer.parseInt(st.nextToken()) - 1);
				// Without a locale the month name comes out in the device language, which this
				// branch has already checked to be Spanish.
				SimpleDateFormat simpleDateformat = new SimpleDateFormat("MMMM");
				simpleDateformat.setCalendar(calendar);
				month = simpleDateformat.format(calendar.getTime()); 
				String rest = st.nextToken();

				StringTokenizer st2 = new StringTokenizer(rest," ");
				// Splits the final token at spaces into pairs; an odd count makes the second
				// nextToken throw.
				while (st2.hasMoreTokens()){

					year = st2.nextToken();
					hour = st2.nextToken();
				}

			} else {

				year = st.nextToken();
				calendar.set(Calendar.MONTH, Integer.parseInt(st.nextToken()) - 1);
				// English is fixed here so the name matches the English sentence built below,
				// whatever the device language.
				SimpleDateFormat simpleDateformat = new SimpleDateFormat("MMMM", Locale.ENGLISH);
				simpleDateformat.setCalendar(calendar);
				month = simpleDateformat.format(calendar.getTime()); 
				String rest = st.nextToken();

				StringTokenizer st2 = new StringTokenizer(rest," ");
				while (st2.hasMoreTokens()){

					day = st2.nextToken();
					hour = st2.nextToken();
				}
			}
		}

		String dateInText;
		
		// The language is checked again to pick a sentence order that matches the way the parts
		// were read.
		if ("es".equals(Locale.getDefault().getLanguage())) {
			dateInText = "Enviado el " + day + " de "+  month+ " de "+year+ " a las " + hour;
		} else {
			dateInText = "Sent on " + month+ " " + day+ ", " +year+ " at " + hour ;
		}

		return dateInText;
	}
	
	private void bindViews() {

		// These ids must exist in activity_cluster_consult_detail, the layout set at the start of
		// onCreate.
		this.consultDateTextView = (TextView) this.findViewById(R.id.activity_cluster_consult_detail_singleconsult_date_textview);
		this.consultTitleTextView = (TextView) this.findViewById(R.id.activity_cluster_consult_detail_singleconsult_title_textview);
		this.consultTextTextView = (TextView) this.findViewById(R.id.activity_cluster_consult_detail_singleconsult_text_textview);
		
	}
	
	/**
	 * The home button is made visible in onCreate; here it behaves like the back button, and other
	 * items go to the superclass.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
