/*
 * Runs the profile help page from the options menu, reusing the parent's layout and flag handling.
 * It links back and next to the intro and expenses option-menu pages and makes skip and the back
 * key only finish.
 */
package com.prirovo.android.cartask.help;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class ProfileHelpOptionMenuActivity extends ProfileHelpActivity {

	View.OnClickListener skipListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	View.OnClickListener nextListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent( ProfileHelpOptionMenuActivity.this, ExpensesHelpOptionMenuActivity.class );
			intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
			startActivity( intent );
			finish();
		}
	};
	
	View.OnClickListener backListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent( ProfileHelpOptionMenuActivity.this, IntroHelpOptionMenuActivity.class );
			intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
			startActivity( intent );
			finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Rebinding is needed because these listener fields hide the parent's fields of the same
		// names, so the parent's onCreate attached its own listeners. By this point super.onCreate
		// has already assigned the buttons.
		back.setOnClickListener(backListener);
		next.setOnClickListener(nextListener);
		skip.setOnClickListener(skipListener);
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
}
