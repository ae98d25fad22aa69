/*
 * Runs the intro help page from the options menu. After the parent's setup, it points next to the
 * option-menu profile page and makes skip and the system back button simply finish, without
 * touching the first-run flag.
 */
package com.prirovo.android.cartask.help;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class IntroHelpOptionMenuActivity extends IntroHelpActivity{
	
	View.OnClickListener nextListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent( IntroHelpOptionMenuActivity.this, ProfileHelpOptionMenuActivity.class );
			intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
			startActivity( intent );
			finish();
		}
	};
	
	View.OnClickListener skipListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This call must come first, since it inflates the layout and assigns the buttons used
		// below.
		super.onCreate(savedInstanceState);
		
		back.setEnabled(false);
		next.setOnClickListener(nextListener);
		skip.setOnClickListener(skipListener);
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
}
