/*
 * Runs the expenses help page as a variant that reuses the parent's layout and setup. It reroutes
 * the buttons to the other option-menu pages and leaves the first-run flag untouched.
 */
package com.prirovo.android.cartask.help;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class ExpensesHelpOptionMenuActivity extends ExpensesHelpActivity {

	View.OnClickListener nextListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent( ExpensesHelpOptionMenuActivity.this, ReportsHelpOptionMenuActivity.class );
			intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
			startActivity( intent );
			finish();
		}
	};
	
	View.OnClickListener backListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent( ExpensesHelpOptionMenuActivity.this, ProfileHelpOptionMenuActivity.class );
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
	public void onBackPressed() {
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// super.onCreate must run first because it inflates the layout, assigns back, next and
		// skip, and attaches the parent's listeners. These calls replace those listeners because
		// fields of the same name hide rather than override the parent's fields, so the parent's
		// onCreate only ever sees its own.
		back.setOnClickListener(backListener);
		next.setOnClickListener(nextListener);
		skip.setOnClickListener(skipListener);
	}
}
