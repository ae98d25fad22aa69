/*
 * Shows the expense records that match a set of picked filters (cars, expense types, date, mileage
 * and price ranges) as a sortable list, under a summary of those filters. onCreate reads the
 * filters from the fragment arguments. onCreateView finds the views and calls loadTable, which
 * writes the summary, queries ExpensesAdapter and installs a ResultArrayAdapter through
 * setAdapter. Clicking a column header sorts by that column with its own direction flag, and
 * clicking a row opens RecordDetails inside the reports tab. onUpdate reruns the query after data
 * changes, drops cars whose profiles are gone, and leaves the tab when no car remains.
 */
package com.prirovo.android.cartask.fragments.reportstab;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prirovo.android.cartask.R;
import com.prirovo.android.cartask.adapters.ResultArrayAdapter;
import com.prirovo.android.cartask.database.adapters.ExpensesAdapter;
import com.prirovo.android.cartask.database.adapters.ExpensesTypesAdapter;
import com.prirovo.android.cartask.database.adapters.ProfilesAdapter;
import com.prirovo.android.cartask.interfaces.BaseFragment;
import com.prirovo.android.cartask.models.Expense;
import com.prirovo.android.cartask.models.MeasuringUnit;
import com.prirovo.android.cartask.models.Profile;
import com.prirovo.android.cartask.utils.Utils;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * The StringBuilder fields collect summary text while loadTable runs, and resetingResultHeaders
 * replaces them before each rebuild so the appends start from empty text.
 */
public class ShowResultRecords extends BaseFragment {

	private ListView resultListView;
	private EditText searchBox;
	private ResultArrayAdapter adapter;
	private ArrayList<Expense> recordsList;
	private MeasuringUnit units;
	/**
	 * Each flag sets the direction of the next click on its column. When it is false the click
	 * sorts ascending and sets it true; when it is true the click sorts descending and sets it
	 * false. The four flags are separate, so switching columns does not reset the others.
	 */
	private boolean priceReverse = false;
	private boolean vehicleReverse = false;
	private boolean expenseTypesReverse = false;
	private boolean dateReverse = false;
	/**
	 * After refreshCarIds, carIds is never null. For expense types, a null list hides that summary
	 * row and an empty list shows the "all" text.
	 */
	private ArrayList<Integer> carIds;
	private ArrayList<Integer> expenseTypeids;
	private StringBuilder carIdsTxt;
	private StringBuilder expenseTypeIdsTxt;
	/**
	 * Read from resources in onCreateView and placed between brand, model and licence plate in
	 * each car's summary entry.
	 */
	private String delimiter;
	private StringBuilder vehiclePickedText;
	private StringBuilder datePickedText;
	private StringBuilder mileagePickedText;
	private StringBuilder pricePickedText;
	private StringBuilder expenseTypePickedText;
	private TextView vehiclePickedTv;
	private TextView vehiclePickedTitleTv;
	private TextView datePickedTv;
	private TextView datePickedTitleTv;
	private TextView mileagePickedTv;
	private TextView mileagePickedTitleTv;
	private TextView pricePickedTv;
	private TextView pricePickedTitleTv;
	private TextView expenseTypePickedTitleTv;
	private TextView expenseTypePickedTv;
	private LinearLayout resultsVehicleHeaderLayout;
	private LinearLayout resultsDateHeaderLayout;
	private LinearLayout resultsMileageHeaderLayout;
	private LinearLayout resultsPriceHeaderLayout;
	private LinearLayout resultsExpensesHeaderLayout;
	/**
	 * A zero bound means that side of the range was not picked. When both sides of a range are
	 * zero, loadTable hides that range's summary row.
	 */
	private long dateFromInMs = 0;
	private long dateToInMs = 0;
	private int mileageFromInt = 0;
	private int mileageToInt = 0;
	private long priceFromLong = 0;
	private long priceToLong = 0;
	private TextView vehicleHeader;
	private LinearLayout vehicleHeaderLayout;
	private TextView expensesTypeHeader;
	private LinearLayout expensesTypeHeaderLayout;
	private TextView priceHeader;
	private LinearLayout priceHeaderLayout;
	private TextView dateHeader;
	private LinearLayout dateHeaderLayout; 
	private ImageView vehicleSortImage;
	private ImageView expenseSortImage;
	private ImageView priceSortImage;
	private ImageView dateSortImage;
	
	public ShowResultRecords() {
		// Empty public constructor
	}

	/**
	 * The bundle supplies the keys onCreate reads. Any key left out reads as zero or null there.
	 */
	public static ShowResultRecords newInstance(Bundle arguments) {
		ShowResultRecords f = new ShowResultRecords();
		f.setArguments(arguments);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Missing keys read as 0 for numbers and as null for the id lists. refreshCarIds turns a
		// null car list into every car.
		if (getArguments() != null) {
			// loadTable assigns a freshly queried list to this field before anything is shown, so
			// the passed list is replaced.
			recordsList = getArguments().getParcelableArrayList("recordsList");
			dateFromInMs = getArguments().getLong("dateFromInMs");
			dateToInMs = getArguments().getLong("dateToInMs");
			mileageFromInt = getArguments().getInt("mileageFromInt");
			mileageToInt = getArguments().getInt("mileageToInt");
			priceFromLong = getArguments().getLong("priceFromLong");
			priceToLong = getArguments().getLong("priceToLong");
			carIds = getArguments().getIntegerArrayList("carIds");
			expenseTypeids = getArguments().getIntegerArrayList(
					"expenseTypeIds");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.show_result_records, container,
				false);

		// setTextMileage reads this to choose the distance unit in the mileage title, so it must
		// be set before loadTable runs.
		units =  Utils.getTheMeasuringUnit(getActivity());

		// Picked parameters
		resultsVehicleHeaderLayout = (LinearLayout) view
				.findViewById(R.id.results_vehicle_header_layout);
		vehiclePickedTv = (TextView) view.findViewById(R.id.vehicle_picked);
		vehiclePickedTitleTv = (TextView) view
				.findViewById(R.id.vehicle_picked_title);
		resultsDateHeaderLayout = (LinearLayout) view
				.findViewById(R.id.results_date_header_layout);
		datePickedTv = (TextView) view.findViewById(R.id.date_picked);
		datePickedTitleTv = (TextView) view.findViewById(R.id.date_picked_title);
		resultsMileageHeaderLayout = (LinearLayout) view
				.findViewById(R.id.results_mileage_header_layout);
		mileagePickedTv = (TextView) view.findViewById(R.id.mileage_picked);
		mileagePickedTitleTv = (TextView) view
				.findViewById(R.id.mileage_picked_title);
		resultsPriceHeaderLayout = (LinearLayout) view
				.findViewById(R.id.results_price_header_layout);
		pricePickedTv = (TextView) view.findViewById(R.id.price_picked);
		pricePickedTitleTv = (TextView) view
				.findViewById(R.id.price_picked_title);
		resultsExpensesHeaderLayout = (LinearLayout) view
				.findViewById(R.id.results_expensetype_header_layout);
		expenseTypePickedTv = (TextView) view
				.findViewById(R.id.expense_type_picked);
		expenseTypePickedTitleTv = (TextView) view
				.findViewById(R.id.expense_type_picked_title);

		// Results tab
		resultListView = (ListView) view.findViewById(R.id.result_listview);
		searchBox = (EditText) view.findViewById(R.id.search_box);
		searchBox.setVisibility(View.GONE);
		vehicleHeader= (TextView) view.findViewById(R.id.vehicle_header);
		vehicleHeaderLayout = (LinearLayout) view.findViewById(R.id.vehicle_header_layout);
		expensesTypeHeader = (TextView) view.findViewById(R.id.expense_type_header);
		expensesTypeHeaderLayout = (LinearLayout) view.findViewById(R.id.expense_type_header_layout);
		priceHeader = (TextView) view.findViewById(R.id.price_header);
		priceHeaderLayout = (LinearLayout) view.findViewById(R.id.price_header_layout);
		dateHeader = (TextView) view.findViewById(R.id.date_header);
		dateHeaderLayout = (LinearLayout) view.findViewById(R.id.date_header_layout);
		vehicleSortImage = (ImageView) view.findViewById(R.id.vehicleImageSort);
		expenseSortImage = (ImageView) view.findViewById(R.id.expenseTypeImageSort);
		priceSortImage =  (ImageView) view.findViewById(R.id.priceImageSort);
		dateSortImage =  (ImageView) view.findViewById(R.id.dateImageSort);

		// Initializing picked parameters
		vehiclePickedTv.setVisibility(View.VISIBLE);
		vehiclePickedTitleTv.setVisibility(View.VISIBLE);
		datePickedTv.setVisibility(View.VISIBLE);
		datePickedTitleTv.setVisibility(View.VISIBLE);
		mileagePickedTv.setVisibility(View.VISIBLE);
		mileagePickedTitleTv.setVisibility(View.VISIBLE);
		expenseTypePickedTv.setVisibility(View.VISIBLE);
		expenseTypePickedTitleTv.setVisibility(View.VISIBLE);
		pricePickedTv.setVisibility(View.VISIBLE);
		pricePickedTitleTv.setVisibility(View.VISIBLE);
		expenseTypePickedTv.setSelected(true);
		vehiclePickedTv.setSelected(true);
		vehiclePickedText = new StringBuilder();
		datePickedText = new StringBuilder();
		mileagePickedText = new StringBuilder();
		pricePickedText = new StringBuilder();
		expenseTypePickedText = new StringBuilder();
		carIdsTxt = new StringBuilder();
		expenseTypeIdsTxt  = new StringBuilder();
		delimiter=getResources().getString(R.string.delimiter);
		// The vehicle title is built only here, while the other titles are appended inside
		// loadTable. That is why resetingResultHeaders clears every title except this one.
		vehiclePickedTitleTv.append(getResources()
				.getString(R.string.cars));
		vehiclePickedTitleTv.append(getResources().getString(
				R.string.colon));
		vehiclePickedTitleTv.append(" ");
		// loadTable uses every view field and StringBuilder set above, so it must come after them.
		loadTable();
		// With no container the method returns null and no view is shown, even though loadTable
		// has already run its query.
		return container == null ? null : view;
	}	
	
	/**
	 * Resets all four column icons so that only the column just clicked shows a direction.
	 */
	private void setDefaultSortImage(){
		vehicleSortImage.setImageDrawable(getResources().getDrawable(R.drawable.table_sort_default_10));
		expenseSortImage.setImageDrawable(getResources().getDrawable(R.drawable.table_sort_default_10));
		priceSortImage.setImageDrawable(getResources().getDrawable(R.drawable.table_sort_default_10));
		dateSortImage.setImageDrawable(getResources().getDrawable(R.drawable.table_sort_default_10));
	}

	/**
	 * Builds each summary row, runs the filtered query, installs the adapter and attaches the
	 * header and row click listeners. Its title and text updates all append, so when it runs
	 * again, from onUpdate, resetingResultHeaders must have cleared them first.
	 */
	private void loadTable() {

		// Replaces carIds with the ids of existing profiles. The result is never null, so the car
		// summary shows either the joined names or "all".
		carIds = refreshCarIds(carIds);

		if (carIds != null) {
			if (!carIds.isEmpty()) {
				ProfilesAdapter profileAdapter = new ProfilesAdapter(
						getActivity());
				Profile profile;
				// The prefix is empty for the first entry and the comma string after that, so
				// commas go only between entries. For ids 3 and 7 the text is brand, model and
				// plate of 3, then a comma, then the same for 7.
				String prefix = "";
				for (Integer i : carIds) {
					if (i != null) {
						// refreshCarIds has already kept only ids that match a profile, so each
						// lookup here is for a profile that existed when the list was refreshed.
						profile = profileAdapter.getProfileById(i);
						carIdsTxt.append(prefix);
						prefix = getString(R.string.comma);
						carIdsTxt.append(profile.getBrand() + delimiter
								+ profile.getModel() + delimiter
								+ profile.getLicensePlate());
					}
				}
				vehiclePickedText.append(carIdsTxt);
				vehiclePickedTv.setText(vehiclePickedText);
			} else {
				vehiclePickedText
						.append(getResources().getString(R.string.all));
				vehiclePickedTv.setText(vehiclePickedText);
			}
		} else {
			resultsVehicleHeaderLayout.setVisibility(View.GONE);
		}

		expenseTypePickedTitleTv.append(getResources().getString(
				R.string.expenses_types));
		expenseTypePickedTitleTv.append(getResources().getString(
				R.string.colon));
		expenseTypePickedTitleTv.append(" ");

		// Same pattern as the cars: a non-empty list joins the type names with commas, an empty
		// list shows "all", and a null list hides the row.
		if (expenseTypeids != null) {
			if (!expenseTypeids.isEmpty()) {
				ExpensesTypesAdapter expenseTypeAdapter = new ExpensesTypesAdapter(
						getActivity());
				String expenseTypeName;
				String prefix = "";
				for (Integer i : expenseTypeids) {
					if (i != null) {
						expenseTypeName = expenseTypeAdapter.getExpenseTypeNameById(i);
						expenseTypeIdsTxt.append(prefix);
						prefix = getString(R.string.comma);
						expenseTypeIdsTxt.append( expenseTypeName);
					}
				}
				expenseTypePickedText.append(expenseTypeIdsTxt);
				expenseTypePickedTv.setText(expenseTypePickedText);
			} else {
				expenseTypePickedText.append(getResources().getString(
						R.string.all));
				expenseTypePickedTv.setText(expenseTypePickedText);
			}
		} else {
			resultsExpensesHeaderLayout.setVisibility(View.GONE);
		}

		datePickedTitleTv
				.append(getResources().getString(R.string.date));
		datePickedTitleTv
				.append(getResources().getString(R.string.colon));
		datePickedTitleTv.append(" ");
		// If only the start date was picked, the text is the "from" label, a space, the date
		// formatted with the date_format resource, and a trailing space. Each side is added only
		// when its bound is non-zero.
		if ((dateFromInMs == 0) && (dateToInMs == 0)) {
			resultsDateHeaderLayout.setVisibility(View.GONE);
			datePickedTv.setVisibility(View.GONE);
			datePickedTitleTv.setVisibility(View.GONE);
		} else {
			if (dateFromInMs != 0) {
				datePickedText.append(getResources().getString(
						R.string.from));
				datePickedText.append(" ");
				String dateFromInTxt = Utils.getDate(dateFromInMs,
						getResources().getString(R.string.date_format));
				datePickedText.append(dateFromInTxt);
				datePickedText.append(" ");
			}
			if (dateToInMs != 0) {
				datePickedText.append(getResources().getString(
						R.string.to));
				datePickedText.append(" ");
				String dateToInTxt = Utils.getDate(dateToInMs,
						getResources().getString(R.string.date_format));
				datePickedText.append(dateToInTxt);
				datePickedText.append(" ");
			}
			datePickedTv.setText(datePickedText);
		}

		// The mileage title is appended before the code checks whether the row is hidden at all.
		// The mileage bounds are shown as raw numbers, while the dates above are formatted.
		setTextMileage();
		if ((mileageFromInt == 0) && (mileageToInt == 0)) {
			resultsMileageHeaderLayout.setVisibility(View.GONE);
			mileagePickedTv.setVisibility(View.GONE);
			mileagePickedTitleTv.setVisibility(View.GONE);
		} else {
			if (mileageFromInt != 0) {
				mileagePickedText.append(getResources().getString(
						R.string.from));
				mileagePickedText.append(" ");
				mileagePickedText.append(mileageFromInt);
				mileagePickedText.append(" ");
			}
			if (mileageToInt != 0) {
				mileagePickedText.append(getResources().getString(
						R.string.to));
				mileagePickedText.append(" ");
				mileagePickedText.append(mileageToInt);
				mileagePickedText.append(" ");
			}
			mileagePickedTv.setText(mileagePickedText);
		}

		pricePickedTitleTv
				.append(getResources().getString(R.string.header_price));
		pricePickedTitleTv
				.append(getResources().getString(R.string.colon));
		pricePickedTitleTv.append(" ");
		if ((priceFromLong == 0) && (priceToLong == 0)) {
			resultsPriceHeaderLayout.setVisibility(View.GONE);
			pricePickedTv.setVisibility(View.GONE);
			pricePickedTitleTv.setVisibility(View.GONE);
		} else {
			if (priceFromLong != 0) {
				pricePickedText.append(getResources().getString(
						R.string.from));
				pricePickedText.append(" ");
				// Prices are stored as longs, and Utils.convertPrice turns them into display text.
				// The zero checks use the raw long values.
				pricePickedText.append(Utils.convertPrice(priceFromLong));
				pricePickedText.append(" ");
			}
			if (priceToLong != 0) {
				pricePickedText.append(getResources().getString(
						R.string.to));
				pricePickedText.append(" ");
				pricePickedText.append(Utils.convertPrice(priceToLong));
				pricePickedText.append(" ");
			}
			pricePickedTv.setText(pricePickedText);
		}

		// Results list
		resultListView.setTextFilterEnabled(true);
		// The same bounds shown in the summary are passed to the query, so what the summary shows
		// and what the list holds come from the same fields.
		ExpensesAdapter expensesAdapter = new ExpensesAdapter(
				getActivity());
		recordsList = (ArrayList<Expense>) expensesAdapter
				.getCommonReferenceRecordsFiltered(carIds, expenseTypeids,
						dateFromInMs, dateToInMs, mileageFromInt,
						mileageToInt, priceFromLong, priceToLong);
		// setAdapter may drop the last record before the adapter is built, depending on the
		// fragment below this one in the tab stack.
		setAdapter(recordsList);

		vehicleHeaderLayout.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				// Every header listener follows the same steps: sort through the adapter, flip its
				// flag, reset all icons, mark its own icon, then notifyDataSetChanged so the list
				// redraws.
				if(vehicleReverse){		
					adapter.sort(new Comparator<Expense>() {
						public int compare(Expense obj1, Expense obj2) {
							// Descending order by brand and then by model, ignoring case.
							// Reversing obj1 and obj2 gives the reverse order without a separate
							// negation.
							return obj2
									.getBrand().compareToIgnoreCase(obj1.getBrand()) != 0 ? obj2
									.getBrand().compareToIgnoreCase(obj1.getBrand())
									: obj2.getModel().compareToIgnoreCase(
											obj1.getModel()) != 0 ? obj2.getModel()
											.compareToIgnoreCase(obj1.getModel()) : obj2
											.getBrand().compareToIgnoreCase(obj1.getBrand());
						}
					});
					vehicleReverse = false;
					setDefaultSortImage();
					vehicleSortImage.setImageDrawable(getResources().getDrawable(R.drawable.table_sort_bottom_15));
				} else{
					adapter.sort(new Comparator<Expense>() {
						public int compare(Expense obj1, Expense obj2) {

							// Ascending order, with brand first and model breaking ties, both
							// compared ignoring case.
							return obj1
									.getBrand().compareToIgnoreCase(obj2.getBrand()) != 0 ? obj1
									.getBrand().compareToIgnoreCase(obj2.getBrand())
									: obj1.getModel().compareToIgnoreCase(
											obj2.getModel()) != 0 ? obj1.getModel()
											.compareToIgnoreCase(obj2.getModel()) : obj1
											.getBrand().compareToIgnoreCase(obj2.getBrand());
						}
					});
					vehicleReverse = true;
					setDefaultSortImage();
					vehicleSortImage.setImageDrawable(getResources().getDrawable(R.drawable.table_sort_top_15));
				}
				adapter.notifyDataSetChanged();
			}
		});		
		
		expensesTypeHeaderLayout.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				if(expenseTypesReverse){		
					adapter.sort(new Comparator<Expense>() {
						public int compare(Expense obj1, Expense obj2) {
									// Sorts by expense type name in descending order, ignoring
									// case.
									return obj2.getExpensetype().compareToIgnoreCase(obj1.getExpensetype());
							}
					});
					expenseTypesReverse = false;
					setDefaultSortImage();
					expenseSortImage.setImageDrawable(getResources().getDrawable(R.drawable.table_sort_bottom_15));
				} else{
					adapter.sort(new Comparator<Expense>() {
						public int compare(Expense obj1, Expense obj2) {
							return obj1.getExpensetype().compareToIgnoreCase(obj2.getExpensetype());
						}
					});
					expenseTypesReverse = true;
					setDefaultSortImage();
					expenseSortImage.setImageDrawable(getResources().getDrawable(R.drawable.table_sort_top_15));
				}
				adapter.notifyDataSetChanged();
			}
		});		
		
		priceHeaderLayout.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				if(priceReverse){		
					adapter.sort(new Comparator<Expense>() {
						public int compare(Expense obj1, Expense obj2) {
									// Long.compare gives the sign without subtracting, so very
									// large or negative prices cannot overflow the comparison.
									return Long.compare(obj2.getPrice(), obj1.getPrice());
							}
					});
					priceReverse = false;
					setDefaultSortImage();
					priceSortImage.setImageDrawable(getResources().getDrawable(R.drawable.table_sort_bottom_15));
				} else{
					adapter.sort(new Comparator<Expense>() {
						public int compare(Expense obj1, Expense obj2) {
								// Ascending order by price, so the first click on the price header
								// puts the cheapest record first.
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
		
		dateHeaderLayout.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				if(dateReverse){		
					adapter.sort(new Comparator<Expense>() {
						public int compare(Expense obj1, Expense obj2) {
								// Returns -1 when obj1 has the later date, so later records come
								// first. Equal dates return 0 and keep their order.
								return obj2.getDate() < obj1.getDate() ? -1
										: (obj2.getDate() == obj1.getDate() ? 0 : 1);
							}
					});
					dateReverse = false;
					setDefaultSortImage();
					dateSortImage.setImageDrawable(getResources().getDrawable(R.drawable.table_sort_bottom_15));
				} else{
					adapter.sort(new Comparator<Expense>() {
						public int compare(Expense obj1, Expense obj2) {
									// Ascending order by date, so the first click on the date
									// header puts the earliest record first.
									return obj1.getDate() < obj2.getDate() ? -1
											: (obj1.getDate() == obj2.getDate() ? 0 : 1);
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
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The detail screen receives the current car ids and the clicked record's id. The
				// record is taken from recordsList by the clicked position.
				Bundle bundle = new Bundle();
				bundle.putIntegerArrayList("carIds", carIds);
				bundle.putInt("recordId", recordsList.get(position).getId());				 
				final Fragment newFragment = RecordDetails.newInstance(bundle);
				FragmentManager fm = getFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				// The detail fragment replaces the content of the inquiry container and goes on
				// the back stack, so Back returns here.
				ft.replace(R.id.inquiry_fragment, newFragment);
				ft.addToBackStack(null);
				ft.commit();
				// The new fragment is also pushed onto the reports tab's stack. setAdapter reads
				// that same stack when it decides whether to drop a record.
				pushFragmentToStack(
						getString(R.string.main_tab_reports),
						newFragment);	
			}
		});
	}

	/**
	 * Clears every builder and summary text that loadTable appends to, so a rerun does not
	 * duplicate them. The vehicle title is left alone because loadTable never appends to it. Views
	 * hidden by an earlier run stay hidden.
	 */
	private void resetingResultHeaders() {
		carIdsTxt = new StringBuilder();
		vehiclePickedText = new StringBuilder();
		vehiclePickedTv.setText("");
		expenseTypeIdsTxt = new StringBuilder();
		expenseTypePickedTitleTv.setText("");
		expenseTypePickedTv.setText("");
		expenseTypePickedText = new StringBuilder();
		datePickedTitleTv.setText("");
		datePickedTv.setText("");
		datePickedText = new StringBuilder();
		mileagePickedText = new StringBuilder();
		mileagePickedTitleTv.setText("");
		mileagePickedTv.setText("");
		pricePickedText = new StringBuilder();
		pricePickedTitleTv.setText("");
		pricePickedTv.setText("");
	}

	/**
	 * Appends a title such as the mileage label, the mile or kilometre label in brackets, a colon
	 * and a space. Any other unit value leaves the title unchanged. Because it appends, the title
	 * must be cleared before a rerun.
	 */
	private void setTextMileage() {
		switch (units.getDistanseUnit()) {
		case MILE:
			mileagePickedTitleTv.append(getResources().getString(
					R.string.mileage));
			mileagePickedTitleTv
					.append(" (" + getString(R.string.mile) + ") ");
			mileagePickedTitleTv.append(getResources().getString(
					R.string.colon));
			mileagePickedTitleTv.append(" ");
			break;
		case KILLOMETER:
			mileagePickedTitleTv.append(getResources().getString(
					R.string.mileage));
			mileagePickedTitleTv.append(" ("
					+ getString(R.string.kilometer) + ") ");
			mileagePickedTitleTv.append(getResources().getString(
					R.string.colon));
			mileagePickedTitleTv.append(" ");
			break;
		default:
			break;
		}
	}

	private void setAdapter(ArrayList<Expense> recordsList) {
		// Reads the reports tab stack. The stack must hold at least two fragments, since the entry
		// at size minus two is the one below this fragment.
		int size = Utils.stack.get(getString(R.string.main_tab_reports)).size();
		// When the fragment below is AverageFuelConsumptionShowResults, the last record is removed
		// before display. This needs recordsList to hold at least one item.
		if (Utils.stack.get(getString(R.string.main_tab_reports)).get(size-2) instanceof AverageFuelConsumptionShowResults) {
			recordsList.remove(recordsList.size() - 1);
		}
		// A new adapter is built around the given list each time, so sorting or filtering from an
		// earlier adapter is not carried over.
		adapter = new ResultArrayAdapter(getActivity(),
				R.layout.result_list_row, recordsList);
		resultListView.setAdapter(adapter);
	}

	/**
	 * Keeps only the ids that still match an existing profile. The result follows the order of the
	 * profiles list, collapses duplicate ids and is never null. A null list stands for every car.
	 */
	private ArrayList<Integer> refreshCarIds(ArrayList<Integer> carIds) {
		// The profiles are loaded again on each call, so ids of deleted profiles drop out.
		// onUpdate relies on this to detect removed cars.
		ProfilesAdapter profileAdapter = new ProfilesAdapter(getActivity());
		ArrayList<Profile> allProfilesArr = profileAdapter.getProfiles();
		ArrayList<Integer> carIdsModified = new ArrayList<Integer>();

		for (int i = 0; i < allProfilesArr.size(); i++) {
			// A null list matches every profile. An empty list matches none, so it gives an empty
			// result.
			if (carIds == null || carIds.contains(allProfilesArr.get(i).getId()))
				carIdsModified.add(allProfilesArr.get(i).getId());
		}
		return carIdsModified;
	}

	/**
	 * Filters the adapter's rows as text is typed. The search box is hidden when the view is
	 * created.
	 */
	private final TextWatcher filterTextWatcher = new TextWatcher() {

		public void afterTextChanged(Editable s) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// A smaller count than before means characters were removed, as with a backspace where
			// before is 1 and count is 0. A shorter query can match rows an earlier filter
			// removed, so the full data is restored before filtering again.
			if (count < before) {
				// We're deleting char so we need to reset the adapter data
				adapter.resetData();
			}
			// Filtering runs on the whole current text, not only on the changed characters.
			adapter.getFilter().filter(s.toString());
		}
	};

	@Override
	public void onUpdate() {
		ExpensesAdapter expensesAdapter = new ExpensesAdapter(getActivity());
		ArrayList<Integer> carIdsModified = refreshCarIds(carIds);
		// Equal sizes mean no selected car lost its profile, so the same filters are queried again
		// and the summary is rebuilt.
		if (carIds.size() == carIdsModified.size()) {
			resetingResultHeaders();

			recordsList = (ArrayList<Expense>) expensesAdapter
					.getCommonReferenceRecordsFiltered(carIds, expenseTypeids,
							dateFromInMs, dateToInMs, mileageFromInt,
							mileageToInt, priceFromLong, priceToLong);

			setAdapter(recordsList);
			loadTable();
		} else if (carIds.size() > carIdsModified.size()){
			carIds = carIdsModified;
			// An empty list here means every selected car was deleted, so there is nothing left to
			// show.
			if (!carIds.isEmpty()) {
				resetingResultHeaders();
				recordsList = (ArrayList<Expense>) expensesAdapter
						.getCommonReferenceRecordsFiltered(carIds,
								expenseTypeids, dateFromInMs, dateToInMs,
								mileageFromInt, mileageToInt, priceFromLong,
								priceToLong);

				loadTable();
			} else {
				// Leaves the reports tab for its main fragment instead of showing an empty result
				// list.
				navigateToMainFragment(this, getString(R.string.main_tab_reports));
			}
		}

	}

}
