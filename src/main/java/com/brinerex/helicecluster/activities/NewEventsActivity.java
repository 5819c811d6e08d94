/*
 * Shows one news or event entry. onCreate reads the data from a ClusterEntry extra under
 * "cluster_entry" or, when that is absent, from separate string extras. It then fills the header
 * image, title, date parts and publication date, and shows the HTML body in a WebView. Body image
 * paths beginning "/sites/" are rewritten to the Webservice sites URL, and injected CSS plus a
 * script make images fit the width. centerActionBarTitle stretches and centres the action bar
 * title.
 */
package com.brinerex.helicecluster.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.model.ClusterEntry;
import com.brinerex.helicecluster.webservice.Webservice;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.StringTokenizer;

public class NewEventsActivity extends Activity {

	ImageView headerImageView;

	TextView titleTextView;
	TextView monthNameTextView;
    TextView dayOfMonthTextView;
	TextView yearTextView;
	TextView publicationDateTextView;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_events);
		getActionBar().setHomeButtonEnabled(true);
		centerActionBarTitle();
		BaseActivity.setupRotationForActivity(this, false);
				
		// Empty defaults are kept when the activity has no intent.
		String title = "";
		String day = "";
		String month = "";
		String year = "";
		String image = "";
		String publishDate = "";
		String body = "";

		Intent receivedIntent = getIntent();
		if(receivedIntent != null) {
			// The parcelable entry takes precedence; the separate string extras are read only when
			// it is missing.
			ClusterEntry receivedClusterEntry = receivedIntent.getParcelableExtra("cluster_entry");
			if(receivedClusterEntry != null) {
				title = receivedClusterEntry.getEntryTitle();
				day = String.valueOf(receivedClusterEntry.getEntryDayOfMonth());
				month = String.valueOf(receivedClusterEntry.getEntryMonth());
				month = receivedClusterEntry.getEntryMonthName();
				year = String.valueOf(receivedClusterEntry.getEntryYear());
				image = receivedClusterEntry.getEntryImageUrl();
				publishDate = receivedClusterEntry.getEntryPublishedDate();
				body = receivedClusterEntry.getEntryBody();
			}
			else {
				title = getIntent().getStringExtra("title");
				day = getIntent().getStringExtra("day");
				month = getIntent().getStringExtra("month");
				year = getIntent().getStringExtra("year");
				image = getIntent().getStringExtra("image");
				publishDate = getIntent().getStringExtra("publishDate");
				body = getIntent().getStringExtra("body");
			}
		}

		// Get image
		
		StringTokenizer tokens = new StringTokenizer(image);
		String tokenURL = "";
		while(tokens.hasMoreTokens()){
			tokenURL = tokens.nextToken(); // Keeps the last token as the image URL
		}
		
		headerImageView = (ImageView) findViewById(R.id.imageHeader);
		ImageLoader.getInstance().displayImage(tokenURL, headerImageView);
		
		// Get title
		titleTextView = (TextView) findViewById(R.id.titleEvents);
		titleTextView.setText(title);

		// Get data insert
		monthNameTextView = (TextView) findViewById(R.id.eventWeekDay);
		// The month name goes into the view with id eventWeekDay.
		monthNameTextView.setText(month);
		
		dayOfMonthTextView = (TextView) findViewById(R.id.eventMonthDay);
		dayOfMonthTextView.setText(day);
		
		yearTextView = (TextView) findViewById(R.id.eventYear);
		yearTextView.setText(year);
		
		//Get publication date.
		publicationDateTextView = (TextView) findViewById(R.id.eventPublicationDate);
		publicationDateTextView.setText(getResources().getString(R.string.dateText) + " " + publishDate);

		// Get body to WebView
		WebView webview = (WebView)findViewById (R.id.bodyText);

		WebSettings webSettings = webview.getSettings();
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setJavaScriptEnabled(true);
		// Example: a body containing ' src="/sites/x.jpg"' becomes ' src="' + getUrlSites() +
		// 'x.jpg"', because the matched text includes "/sites/". Only matches with a leading space
		// and a double quote are rewritten.
		String cadenaBase = " src=\""+Webservice.getUrlSites();		
		String cambiada = body.replace(" src=\"/sites/",cadenaBase);  
		
		String javascriptCode  =  "\t<script type=\"text/javascript\">\n" + 
				"		function removeImgStyles() {\n" + 
				"			var images = document.getElementsByTagName('img'); \n" + 
				"				for (i = 0; i < images.length; i++){\n" +
				"					images[i].removeAttribute(\"style\");\n" + 
				"			}\n" + 
				"		}\n" + 
				"removeImgStyles();\n" + 
				"	</script>";
		// El script removeImgStyles quita los estilos en línea de las imágenes del cuerpo
		String summary = "<html><body><style>img{display: inline;height: auto;max-width: 100%;}</style>" + cambiada + javascriptCode + "</body></html>";
		// The base URL is null, so images load only from the absolute paths built above. The
		// script needs JavaScript enabled and runs after the body, removing inline img styles so
		// the max-width rule applies.
		webview.loadDataWithBaseURL(null, summary, "text/html", "UTF-8", null);
	}

	/**
	 * This method centers the ActionBar title when this view is loaded
	 */
	protected void centerActionBarTitle(){
		int titleId = 0;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			// getIdentifier returns 0 when the platform id is not found, and the check below then
			// skips all changes.
			titleId = getResources().getIdentifier("action_bar_title", "id", "android");
		}else{
			titleId = R.id.action_bar_title;
		}

		if (titleId > 0){
			TextView titleTextView = (TextView) findViewById(titleId);
	
			DisplayMetrics metrics = getResources().getDisplayMetrics();
	
			// The cast requires the title view's parent to give it LinearLayout parameters.
			LinearLayout.LayoutParams txvPars = (LinearLayout.LayoutParams) titleTextView.getLayoutParams();
	
			txvPars.gravity = Gravity.CENTER_HORIZONTAL;
			// Full screen width makes the centring relative to the screen rather than the title's
			// own width.
			txvPars.width = metrics.widthPixels;
	
			titleTextView.setLayoutParams(txvPars);
			titleTextView.setGravity(Gravity.CENTER);
			titleTextView.setPadding(-35, 0, 0, 0);
			// getDimension gives pixels, and dividing by density turns them back into dp for
			// setTextSize: 18dp at density 2 is 36px, giving 18.
			titleTextView.setTextSize((int)(getResources().getDimension(R.dimen.text_large_size) / getResources().getDisplayMetrics().density)); // Adapt text size to the size specified in dimens.xml
		}
	}
}
