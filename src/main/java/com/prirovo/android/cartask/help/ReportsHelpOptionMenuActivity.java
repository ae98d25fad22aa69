/*
 * Reuses the reports help page from its parent and rewires its three buttons: next opens the
 * reminders help page, back opens the expenses help page, and skip or the system back key just
 * closes this page. Each move starts the target page and then finishes this one, so this page does
 * not stay underneath it.
 */
package com.prirovo.android.cartask.help;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class ReportsHelpOptionMenuActivity extends ReportsHelpActivity {

    View.OnClickListener nextListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            Intent intent = new Intent(ReportsHelpOptionMenuActivity.this, RemindersHelpOptionMenuActivity.class);
            // If the target page is already in the task, the pages above it are cleared instead of
            // a second copy being stacked on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    };

    View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent intent = new Intent(ReportsHelpOptionMenuActivity.this, ExpensesHelpOptionMenuActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    };

    View.OnClickListener skipListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // Runs first; the calls below then replace any click listeners the parent put on the
        // inherited buttons.
        super.onCreate(savedInstanceState);

        back.setOnClickListener(backListener);
        next.setOnClickListener(nextListener);
        skip.setOnClickListener(skipListener);
	}

    @Override
    public void onBackPressed() {
        finish();
    }

}
