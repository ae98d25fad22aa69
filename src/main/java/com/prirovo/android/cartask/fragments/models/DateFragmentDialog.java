package com.prirovo.android.cartask.fragments.models;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.prirovo.android.cartask.R;
import com.prirovo.android.cartask.utils.DateFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Date picker dialog that reports the picked date, formatted with date_format, to its
 * DateFragment callback under the view id it was given.
 */
public class DateFragmentDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private int viewId;
    private DateFragment callback;
    private Calendar date;

    public DateFragmentDialog() {

    }

    public DateFragmentDialog(int viewId, DateFragment callback) {

        this.viewId = viewId;
        this.callback = callback;
    }

    /**
     * Opens on the last picked date, or on today when none is kept.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Calendar shown = date != null ? date : Calendar.getInstance();
        return new DatePickerDialog(callback.getContext(), this, shown.get(Calendar.YEAR),
                shown.get(Calendar.MONTH), shown.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

        date = Calendar.getInstance();
        date.set(year, month, dayOfMonth);
        SimpleDateFormat dateFormat = new SimpleDateFormat(getString(R.string.date_format));
        callback.onDatePicked(viewId, dateFormat.format(date.getTime()));
    }

    /**
     * Forgets the picked date and reports an empty text, so the caller can empty its field.
     */
    public void clear() {

        date = null;
        callback.onDatePicked(viewId, "");
    }
}
