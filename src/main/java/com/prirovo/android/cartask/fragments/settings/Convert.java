/*
 * Lets the user choose the distance and volume units the app stores, and saves the choice through
 * MeasuringUnitsAdapter on a background thread. onCreate reads the current units and fills two
 * SingleSelectDialogSpinner controls with localized labels. It also builds maps that lead from
 * each label back to its enum constant's text. The button starts ConvertBackgroundTask, which maps
 * the selected labels back to enum constants and saves them, then closes the screen with
 * RESULT_OK. Each enum constant's toString text serves both as a string resource name and as the
 * argument to valueOf.
 */
package com.prirovo.android.cartask.fragments.settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.prirovo.android.cartask.R;
import com.prirovo.android.cartask.database.adapters.MeasuringUnitsAdapter;
import com.prirovo.android.cartask.interfaces.BaseFragment;
import com.prirovo.android.cartask.models.DistanceUnits;
import com.prirovo.android.cartask.models.MeasuringUnit;
import com.prirovo.android.cartask.models.VolumeUnits;
import com.prirovo.android.cartask.utils.SingleSelectDialogSpinner;
import com.prirovo.android.cartask.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class Convert extends ActionBarActivity {
	private ActionBar mActionBar;
	private SingleSelectDialogSpinner volumeUnitsSpinner;
	/**
	 * Maps each displayed volume label to the toString text of its VolumeUnits constant;
	 * doInBackground uses it for the reverse lookup.
	 */
	private Map<String, String> volumeMap;
	private SingleSelectDialogSpinner distanceUnitsSpinner;
	private Map<String, String> distanceMap;
	private ProgressDialog progressDialog;
	private Button setUnitsButton;
	/**
	 * Created once in onCreate and shared with the background task, which writes the new units
	 * through it.
	 */
	private MeasuringUnitsAdapter measuringUnitsAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.convert_layout);
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		volumeMap = new HashMap<String, String>();
		distanceMap = new HashMap<String, String>();
		measuringUnitsAdapter = new MeasuringUnitsAdapter(this);
		MeasuringUnit measuringUnits = measuringUnitsAdapter.getMeasuringUnits();
		// The stored units' toString values are resource names, so they are turned into displayed
		// labels before being used as defaults, because the spinners hold labels and not codes.
		String defaultVolume = measuringUnits.getVolumedUnit().toString();
		String defaultDistance = measuringUnits.getDistanseUnit().toString();
		
		volumeUnitsSpinner = (SingleSelectDialogSpinner) findViewById(R.id.volume_units_spinner);
		volumeUnitsSpinner.setSelected(true);
		initializeVolumeUnitsSpinner(getStringResourceByName(defaultVolume));

		distanceUnitsSpinner = (SingleSelectDialogSpinner) findViewById(R.id.distance_units_spinner);
		distanceUnitsSpinner.setSelected(true);
		initializeDistanceUnitsSpinner(getStringResourceByName(defaultDistance));

		setUnitsButton = (Button) findViewById(R.id.set_units_button);
		setUnitsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new task is built on each click because an AsyncTask instance can be executed
				// only once.
				ConvertBackgroundTask convertTask = new ConvertBackgroundTask(getApplicationContext());
				convertTask.execute();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
		case android.R.id.home:
			setResult(RESULT_OK);
			finish();
			handled = true;
			break;

		default:
			break;
		}

		return handled;
	}
	
	private String getStringResourceByName(String aString) {
		String packageName = getPackageName();
		// Resolves R.string by name at run time; getIdentifier returns 0 when no such resource
		// exists, and getString(0) then throws Resources.NotFoundException.
		int resId = getResources().getIdentifier(aString, "string", packageName);
		return getString(resId);
	}

	private void initializeDistanceUnitsSpinner(String defaultSelection) {
		List<String> distanceUnits = new ArrayList<String>();

		for (DistanceUnits distanceUnit : DistanceUnits.values()) {
			// Keys are labels, so the reverse lookup works only while each unit's label is
			// distinct; two equal labels would share one map entry.
			distanceMap.put(getStringResourceByName(distanceUnit.toString()), distanceUnit.toString());
			distanceUnits.add(getStringResourceByName(distanceUnit.toString()));
		}
		distanceUnitsSpinner.init((ArrayList<String>) distanceUnits, null, 0);
		// The default is given as a label, matching the entries just added.
		distanceUnitsSpinner.setSelection(defaultSelection);
	}

	private void initializeVolumeUnitsSpinner(String defaultSelection) {
		List<String> volumeUnits = new ArrayList<String>();

		for (VolumeUnits volumeUnit : VolumeUnits.values()) {
			volumeMap.put(getStringResourceByName(volumeUnit.toString()), volumeUnit.toString());
			volumeUnits.add(getStringResourceByName(volumeUnit.toString()));
		}

		volumeUnitsSpinner.init((ArrayList<String>) volumeUnits, null, 0);
		volumeUnitsSpinner.setSelection(defaultSelection);
	}

	private class ConvertBackgroundTask extends AsyncTask<Void, Void, Void> {
		private Context context;

		public ConvertBackgroundTask(Context context) {
			// Holds the application context, which outlives this activity.
			this.context = context.getApplicationContext();
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the blocking dialog is showing while
			// the units are written.
			progressDialogWait();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Turns each selected label back into its enum text; a label missing from the map
			// gives null, and valueOf(null) then throws NullPointerException.
			String selectedDistanceUnitCode = distanceMap.get(distanceUnitsSpinner.getSelectedItem().toString());
			String selectedVolumeUnitCode = volumeMap.get(volumeUnitsSpinner.getSelectedItem().toString());

			MeasuringUnit measuringUnit = new MeasuringUnit();

			measuringUnit.setDistanseUnit(DistanceUnits.valueOf(selectedDistanceUnitCode));
			measuringUnit.setVolumedUnit(VolumeUnits.valueOf(selectedVolumeUnitCode));

			// Both units are written together as one MeasuringUnit.
			measuringUnitsAdapter.setUnits(measuringUnit);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Back on the UI thread, it closes the dialog from onPreExecute, then reports
			// RESULT_OK and finishes.
			progressDialog.dismiss();
			setResult(RESULT_OK);
			finish();
		}

		private void notifyObserver() {
			// Walks every named Stack in Utils.stack and calls onUpdate on each fragment in it,
			// casting each one to BaseFragment.
			List<String> stackKeys = new ArrayList<String>(Utils.stack.keySet());

			for (int i = 0; i < stackKeys.size(); i++) {
				String stackName = stackKeys.get(i);

				Stack<Fragment> tempStack = Utils.stack.get(stackName);

				for (int j = 0; j < tempStack.size(); j++) {
					BaseFragment f = (BaseFragment) Utils.stack.get(stackName).get(j);
					f.onUpdate();
				}
			}
		}
	}

	private void progressDialogWait() {

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.wait));
		// Not cancelable, so it stays up until onPostExecute dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Saves the displayed label text, not the enum code, under the keys "distance" and
		// "volume".
		savedInstanceState.putString("distance", distanceUnitsSpinner
				.getText().toString());
		savedInstanceState.putString("volume", volumeUnitsSpinner.getText()
				.toString());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Rebuilds both spinners using the saved labels as their selections; the maps are filled
		// again with the same keys, which leaves their contents unchanged.
		initializeDistanceUnitsSpinner(savedInstanceState.getString("distance"));
		initializeVolumeUnitsSpinner(savedInstanceState.getString("volume"));

	}
}
