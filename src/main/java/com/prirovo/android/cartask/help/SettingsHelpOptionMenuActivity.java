/*
 * Reuses the settings help page but points back at the reminders option-menu help page. Skip and
 * the system back key just close the page, ignoring the first-run flag.
 */
package com.prirovo.android.cartask.help;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class SettingsHelpOptionMenuActivity extends SettingsHelpActivity {

    /**
     * This hides the parent's field of the same name; onCreate puts this listener on the button
     * after the parent has set its own.
     */
    View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(SettingsHelpOptionMenuActivity.this, RemindersHelpOptionMenuActivity.class);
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
        super.onCreate(savedInstanceState);

        next.setEnabled(false);
        back.setOnClickListener(backListener);
        skip.setOnClickListener(skipListener);
        }

    @Override
    public void onBackPressed() {
        finish();
    }
}
