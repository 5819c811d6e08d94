/*
 * Shows the publications layout with a centred action-bar title, and applies the shared rotation
 * setup with false.
 */
package com.brinerex.helicecluster.activities;

import android.os.Bundle;

import com.brinerex.helicecluster.R;

public class ClusterPublicationsActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publications);
		
		centerActionBarTitle();
		
		setupRotationForActivity(ClusterPublicationsActivity.this, false);
	}

}
