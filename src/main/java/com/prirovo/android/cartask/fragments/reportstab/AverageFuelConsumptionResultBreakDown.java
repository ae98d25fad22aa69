/*
 * Lists fuel expense records for the car id kept in shared preferences within a date range, and
 * lets the user sort them by price or date and open one record's details. onCreate reads the
 * range, the selected car ids and the header texts from the arguments. onCreateView binds the
 * views and calls loadTable, which queries the records, wires the header and row clicks, and
 * builds the adapter. onUpdate repeats the same query and either rebuilds the adapter or leaves
 * the screen when no records remain.
 */
package com.prirovo.android.cartask.fragments.reportstab;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prirovo.android.cartask.R;
import com.prirovo.android.cartask.adapters.AverageFuelConsumptionBreakdownAdapter;
import com.prirovo.android.cartask.comparators.ComparatorAfcMilesDescend;
import com.prirovo.android.cartask.database.adapters.ExpensesAdapter;
import com.prirovo.android.cartask.database.adapters.ProfilesAdapter;
import com.prirovo.android.cartask.interfaces.BaseFragment;
import com.prirovo.android.cartask.models.Expense;
import com.prirovo.android.cartask.models.Profile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Fragment whose list content comes only from the database query, while carIds only decides where
 * to navigate when the list is empty.
 */
public class AverageFuelConsumptionResultBreakDown extends BaseFragment {
	TextView fuelType, dateHeader, priceHeader;
	private ArrayList<Integer> carIds;
	TextView vehicle, vehicleHeader, expensesTypeHeader;
	EditText searchBox;
	ListView resultListView;
	ArrayList<Expense> recordsList;
	AverageFuelConsumptionBreakdownAdapter adapter;

	String volume;
	String profile;
	ImageView dateSortImage, vehicleSortImage, expenseSortImage, priceSortImage;
	/**
	 * Each flag holds the direction of that column's next click: false means the next click sorts
	 * ascending and sets the flag to true, so clicks alternate ascending and descending.
	 */
	boolean priceReverse = false;
	boolean vehicleReverse = false;
	boolean expenseTypesReverse = false;
	boolean dateReverse = false;
	/**
	 * Both stay 0 when there are no arguments or the keys are missing, because Bundle.getLong
	 * defaults to 0.
	 */
	private long dateFromInMs = 0;
	private long dateToInMs = 0;
	String delimiter;

	/**
	 * The bundle should hold dateFromInMs, dateToInMs, carIds, volume and profile, the keys read
	 * in onCreate.
	 */
	public static AverageFuelConsumptionResultBreakDown newInstance(Bundle b) {
		AverageFuelConsumptionResultBreakDown f = new AverageFuelConsumptionResultBreakDown();
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, carIds stays null and the header texts stay null.
		if (getArguments() != null) {
			dateFromInMs = getArguments().getLong("dateFromInMs");
			dateToInMs = getArguments().getLong("dateToInMs");
			carIds = getArguments().getIntegerArrayList("carIds");
			volume = getArguments().getString("volume");
			profile = getArguments().getString("profile");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.afcbreakdown, container, false);
		// Header label plus a colon and a space, appended to whatever text the vehicle title view
		// already has.
		String vehicletmp = getText(R.string.header_vehicle).toString() + getText(R.string.colon) + " ";
		resultListView = (ListView) view.findViewById(R.id.afcbreakdown_result_listview);
		fuelType = (TextView) view.findViewById(R.id.fuel_amount_header);
		vehicleHeader = (TextView) view.findViewById(R.id.afc_vehicle_picked_title);
		vehicle = (TextView) view.findViewById(R.id.afc_breakdown_vehicle_picked);
		fuelType.setText(volume);
		vehicle.setText(profile);
		vehicleHeader.append(vehicletmp);
		priceHeader = (TextView) view.findViewById(R.id.price_header);
		dateHeader = (TextView) view.findViewById(R.id.date_header);
		priceSortImage = (ImageView) view.findViewById(R.id.priceImageSort);
		dateSortImage = (ImageView) view.findViewById(R.id.dateImageSort);
		delimiter = getResources().getString(R.string.delimiter);
		loadTable();
		// Fields are bound and loadTable has run even when no container is given; only the
		// returned view becomes null.
		return container == null ? null : view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Clears both column icons so that only the column just sorted shows a direction arrow.
	 */
	private void setDefaultSortImage() {
		priceSortImage.setImageDrawable(getResources().getDrawable(R.drawable.table_sort_default_10));
		dateSortImage.setImageDrawable(getResources().getDrawable(R.drawable.table_sort_default_10));
	}

	/**
	 * Must run after the views are bound in onCreateView, because it sets listeners on them and
	 * fills the list.
	 */
	private void loadTable() {
		carIds = refreshCarIds(carIds);
		resultListView.setTextFilterEnabled(true);
		ExpensesAdapter expensesAdapter = new ExpensesAdapter(getActivity());
		// Reads the key "id" from the "getCarId" preferences, defaulting to 0, so the query covers
		// one car however many ids were passed in.
		int carId = getActivity().getSharedPreferences("getCarId", Activity.MODE_PRIVATE).getInt("id", 0);
		ArrayList<Expense> recordsListCurrent = (ArrayList<Expense>) expensesAdapter.getRecordsByCarId(carId, getActivity(), dateFromInMs, dateToInMs);
		if (!recordsListCurrent.isEmpty()) {
			// Sorts with ComparatorAfcMilesDescend and then drops the element now at index 0; for
			// example, 5 fetched records leave 4 rows.
			Collections.sort(recordsListCurrent, new ComparatorAfcMilesDescend());
			recordsListCurrent.remove(0);
		}
		recordsList = recordsListCurrent;
		// With nothing to show, the fragment goes back if any passed car id still matches a
		// profile, otherwise to the main reports fragment; the adapter is still set afterwards.
		if (recordsList.isEmpty()) {
			if (carIds.size() > 0) {
				getActivity().onBackPressed();
			} else {
				navigateToMainFragment(this, getString(R.string.main_tab_reports));
			}
		}
		setAdapter(recordsList);
		priceHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: on the first click priceReverse is false, so the else branch sorts
				// ascending, sets the flag to true and shows the top arrow; the second click sorts
				// descending.
				if (priceReverse == true) {
					adapter.sort(new Comparator<Expense>() {

						public int compare(Expense obj1, Expense obj2) {
							return Long.compare(obj2.getPrice(), obj1.getPrice());
						}
					});
					priceReverse = false;
					setDefaultSortImage();
					priceSortImage.setImageDrawable(getResources().getDrawable(R.drawable.table_sort_bottom_15));
				} else {
					adapter.sort(new Comparator<Expense>() {

						public int compare(Expense obj1, Expense obj2) {
							return Long.compare(obj1.getPrice(), obj2.getPrice());
						}

					});
					priceReverse = true;
					setDefaultSortImage();
					priceSortImage.setImageDrawable(getResources().getDrawable(R.drawable.table_sort_top_15));
				}
				adapter.notifyDataSetChanged();
			}
		});

		dateHeader.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dateReverse == true) {
					adapter.sort(new Comparator<Expense>() {
						@Override
						public int compare(Expense obj1, Expense obj2) {
							// Three-way comparison with the operands swapped, which puts later
							// dates first; the else branch compares in the normal order.
							return obj2.getDate() < obj1.getDate() ? -1 : (obj2.getDate() == obj1.getDate() ? 0 : 1);
						}
					});
					dateReverse = false;
					setDefaultSortImage();
					dateSortImage.setImageDrawable(getResources().getDrawable(R.drawable.table_sort_bottom_15));
				} else {
					adapter.sort(new Comparator<Expense>() {
						@Override
						public int compare(Expense obj1, Expense obj2) {
							return obj1.getDate() < obj2.getDate() ? -1 : (obj1.getDate() == obj2.getDate() ? 0 : 1);
						}
					});
					dateReverse = true;
					setDefaultSortImage();
					dateSortImage.setImageDrawable(getResources().getDrawable(R.drawable.table_sort_top_15));
				}
				adapter.notifyDataSetChanged();
			}
		});
		resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putIntegerArrayList("carIds", carIds);
				// Passes the id of the record at the clicked position in recordsList, together
				// with the current car ids, to RecordDetails.
				bundle.putInt("recordId", recordsList.get(position).getId());
				Fragment newFragment = RecordDetails.newInstance(bundle);
				FragmentManager fm = getFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.replace(R.id.inquiry_fragment, newFragment);
				ft.addToBackStack(null);
				ft.commit();
				// Records the new fragment in the reports tab stack kept by BaseFragment, in
				// addition to the FragmentManager back stack.
				pushFragmentToStack(getString(R.string.main_tab_reports), newFragment);
			}
		});
	}

	private void setAdapter(ArrayList<Expense> recordsList) {
		adapter = new AverageFuelConsumptionBreakdownAdapter(getActivity(), R.layout.afcbreakdown, recordsList);
		resultListView.setAdapter(adapter);
	}

	/**
	 * Keeps only the ids that still belong to a stored profile, in profile order; for example, ids
	 * [3, 7] with profiles 1 and 3 give [3].
	 */
	private ArrayList<Integer> refreshCarIds(ArrayList<Integer> carIds) {
		ProfilesAdapter adapter = new ProfilesAdapter(getActivity());
		ArrayList<Profile> allProfilesArr = adapter.getProfiles();
		ArrayList<Integer> carIdsModified = new ArrayList<Integer>();
		for (int i = 0; i < allProfilesArr.size(); i++) {
			if (carIds.contains(allProfilesArr.get(i).getId())) {
				carIdsModified.add(allProfilesArr.get(i).getId());
			}
		}
		return carIdsModified;
	}

	/**
	 * A shorter text (count < before) first restores the full data, so deleting characters widens
	 * the results before the filter is applied again.
	 */
	private final TextWatcher filterTextWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (count < before) {
				adapter.resetData();
			}
			adapter.getFilter().filter(s.toString());
		}
	};

	/**
	 * Rebuilds after data changes, using the same query and the same drop-first step as loadTable.
	 */
	@Override
	public void onUpdate() {
		carIds = refreshCarIds(carIds);
		int carId = getActivity().getSharedPreferences("getCarId", Activity.MODE_PRIVATE).getInt("id", 0);
		ExpensesAdapter expensesAdapter = new ExpensesAdapter(getActivity());
		ArrayList<Expense> recordsListCurrent = (ArrayList<Expense>) expensesAdapter.getRecordsByCarId(carId, getActivity(), dateFromInMs, dateToInMs);
		if (!recordsListCurrent.isEmpty()) {
			Collections.sort(recordsListCurrent, new ComparatorAfcMilesDescend());
			recordsListCurrent.remove(0);
		}
		// Example: 4 rows shown and 5 left after the drop gives 4 == 4, so the adapter is rebuilt.
		if (recordsList.size() == (recordsListCurrent.size() - 1)) {
			recordsList = recordsListCurrent;
			setAdapter(recordsList);
		} else if (recordsList.size() > (recordsListCurrent.size() - 1)) {
			if (recordsListCurrent.isEmpty()) {
				if (carIds.size() > 0) {
					getActivity().onBackPressed();
				} else {
					navigateToMainFragment(this, getString(R.string.main_tab_reports));
				}
			} else {
				recordsList = recordsListCurrent;
				setAdapter(recordsList);
			}
		} else {
			recordsList = recordsListCurrent;
			if (!recordsList.isEmpty()) {
				setAdapter(recordsList);
			} else {
				navigateToMainFragment(this, getString(R.string.main_tab_reports));
			}
		}
	}
}
