/*
 * Shows one received message whose title, text and date come as String extras under the three
 * public keys. onCreate sets the layout and action bar, applies the shared title and orientation
 * helpers, rewrites the date as a sentence in Spanish or English depending on the device language,
 * binds the views and fills them. The message body scrolls, and the home button goes back.
 */
package com.brinerex.helicecluster.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.widget.TextView;

import com.brinerex.helicecluster.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.StringTokenizer;

public class ClusterMessageDetailActivity extends Activity {

	/**
	 * Callers must use these keys when building the Intent; any extra that is absent is read as
	 * null.
	 */
	public static final String ARG_CLUSTER_MESSAGE_DETAIL_MESSAGE_TITLE = "messageTitleTextView";
	public static final String ARG_CLUSTER_MESSAGE_DETAIL_MESSAGE_TEXT = "msgMessage";
	public static final String ARG_CLUSTER_MESSAGE_DETAIL_MESSAGE_DATE = "dateMessage";

	// View members
	private TextView messageDateTextView;
	private TextView messageTitleTextView;
	private TextView messageTextTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cluster_message_detail);
		
		// set Action Bar Title
		this.getActionBar().setTitle(getResources().getString(R.string.activity_cluster_messages_name));

		// Indicate that the actionbar is interactive and will respond to events
		this.getActionBar().setDisplayHomeAsUpEnabled(true);
		
		//Center title
		BaseActivity.centerActionBarTitle(this);
		
		//Lock Orientation
		BaseActivity.setupRotationForActivity(this,false);

		Intent receivedIntent = getIntent();

		// Getting data from previous activity
		String receivedMessageTitle = receivedIntent.getStringExtra(ARG_CLUSTER_MESSAGE_DETAIL_MESSAGE_TITLE);
		String receivedMessageText = receivedIntent.getStringExtra(ARG_CLUSTER_MESSAGE_DETAIL_MESSAGE_TEXT);
		String receivedMessageDate = receivedIntent.getStringExtra(ARG_CLUSTER_MESSAGE_DETAIL_MESSAGE_DATE);

		// Fix date format
		String formattedDate = this.formatReceivedDate(receivedMessageDate);

		this.bindViews();

		// Show current message
		this.messageDateTextView.setText(formattedDate);	
		this.messageTitleTextView.setText(receivedMessageTitle);
		this.messageTextTextView.setText(receivedMessageText);
	}

	/**
	 * Splits at dashes into three parts: day-month-"year time" when the device language is
	 * Spanish, otherwise year-month-"day time". The numeric month is rendered as a full name, so a
	 * month token of "11" sets Calendar.MONTH to 10 and prints "November" in English.
	 */
	private String formatReceivedDate(String receivedDate) {

		StringTokenizer st = new StringTokenizer(receivedDate,"-");

		String day = "";
		String month = "";
		String year  = "";
		String hour = "";

		// Only the month field of this calendar is used; the other fields come from the current
		// time.
		Calendar calendar = Calendar.getInstance();
		// Avoid rolling over into the next month when setting a shorter month
		calendar.set(Calendar.DAY_OF_MONTH, 1);

		// Normal input uses one pass of three tokens; extra dash parts would run another pass and
		// overwrite the values, and too few would throw NoSuchElementException.
		while (st.hasMoreTokens()) {

			if ("es".equals(Locale.getDefault().getLanguage())) {

				day = st.nextToken();
				// Calendar months count from 0; a non-numeric month throws NumberFormatException.
				calendar.set(Calendar.MONTH, Integer.parseInt(st.nextToken()) - 1);
				// No locale is given, so the month name follows the device language, which this
				// branch has already checked to be Spanish.
				SimpleDateFormat simpleDateformat = new SimpleDateFormat("MMMM");
				simpleDateformat.setCalendar(calendar);
				month = simpleDateformat.format(calendar.getTime()); 

				String rest = st.nextToken();

				StringTokenizer st2 = new StringTokenizer(rest," ");

				// Reads the last part as space-separated pairs; an odd number of tokens makes the
				// second nextToken throw.
				while (st2.hasMoreTokens()) {
					year = st2.nextToken();
					hour = st2.nextToken();
				}

			} else {

				year = st.nextToken();
				calendar.set(Calendar.MONTH, Integer.parseInt(st.nextToken()) - 1);
				// English is fixed so the month name matches the English sentence built below.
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
		
		// Chooses the wording and word order to match the branch that read the parts.
		if ("es".equals(Locale.getDefault().getLanguage())) {
			dateInText = "Recibido el " + day + " de "+  month+ " de "+year+ " a las " + hour;
		} else {
			dateInText = "Received on " + month+ " " + day+ ", " +year+ " at " + hour ;
		}

		return dateInText;
	}

	private void bindViews() {

		this.messageDateTextView = (TextView) this.findViewById(R.id.activity_cluster_message_detail_singlemessage_date_textview);
		this.messageTitleTextView = (TextView) this.findViewById(R.id.activity_cluster_message_detail_singlemessage_title_textview);
		this.messageTextTextView = (TextView) this.findViewById(R.id.activity_cluster_message_detail_singlemessage_text_textview);
		// Lets a long message scroll inside its TextView instead of being cut off.
		this.messageTextTextView.setMovementMethod(new ScrollingMovementMethod());

	}

	/**
	 * The home button was enabled in onCreate and simply goes back; all other items are passed to
	 * the superclass.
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
