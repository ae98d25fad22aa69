/*
 * Builds a table header row. onCreateView inflates the scroll layout, takes its table row and
 * passes the headers list to constructHeaders, which adds one text cell per entry and makes the
 * row visible. The list starts empty in this class, so with no entries the row is shown with no
 * cells.
 */
package com.prirovo.android.cartask.fragments.reportstab;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.prirovo.android.cartask.R;
import com.prirovo.android.cartask.interfaces.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class TableFragment extends BaseFragment {

	private TableRow headersRow;
	/**
	 * Header texts in display order; one cell is added per entry.
	 */
	private List<String> headers = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The header row is the whole inflated layout, and it is the view returned.
		headersRow = (TableRow) inflater.inflate(
				R.layout.result_scroll_layout, container, false).findViewById(
				R.id.table_layout_table_row);
		constructHeaders(headers);

		return headersRow;
	}

	/**
	 * Adds cells in list order, each with a fixed height of 30 pixels, since TextView.setHeight
	 * takes pixels. It runs on a freshly inflated row each time the view is created, so cells do
	 * not pile up across calls.
	 */
	private void constructHeaders(List<String> headers) {
		Log.w("headers ", headers.toString());
		for (String headerText : headers) {
			TextView header = new TextView(getActivity());
			header.setText(headerText);
			header.setHeight(30);
			headersRow.addView(header);
		}
		headersRow.setVisibility(View.VISIBLE);
		Log.w("headers width ", String.valueOf(headersRow.getWidth()));
	}

	/**
	 * Empty: the header row is built only when the view is created.
	 */
	@Override
	public void onUpdate() {

	}

}
