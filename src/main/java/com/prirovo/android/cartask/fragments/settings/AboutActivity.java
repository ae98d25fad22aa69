/*
 * Shows an about screen with the app's version name, read from the package manager, and closes
 * with RESULT_OK when the action bar's up arrow is pressed.
 */
package com.prirovo.android.cartask.fragments.settings;

import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.TextView;

import com.prirovo.android.cartask.R;

public class AboutActivity extends ActionBarActivity {
	private ActionBar mActionBar;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.about_layout);

		mActionBar = getSupportActionBar();
		// Shows the up arrow; pressing it arrives in onOptionsItemSelected as android.R.id.home.
		mActionBar.setDisplayHomeAsUpEnabled(true);
		TextView version = (TextView) findViewById(R.id.version);
		version.setText(getVersionName());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch(item.getItemId()){
		case android.R.id.home:
			// Reports RESULT_OK to the starting activity before closing; any other item returns
			// false so the framework can handle it.
			setResult(RESULT_OK);
			finish();
			handled = true;
			break;
		}

		return handled;
	}
	
	private String getVersionName(){
		String versionName = null;
    	try{
        ComponentName comp = new ComponentName(getApplicationContext(), AboutActivity.class);
        // The package is found from a component of this app, and flag 0 asks for no optional data,
        // only base fields such as versionName.
        PackageInfo pinfo = getApplicationContext().getPackageManager().getPackageInfo(comp.getPackageName(), 0);
        versionName = pinfo.versionName;
    	} catch (PackageManager.NameNotFoundException e){
    		e.printStackTrace();
    	}
    	// If NameNotFoundException is thrown, it is only printed and null is returned.
    	return versionName;
	}
}
