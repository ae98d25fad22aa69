/*
 * Shows a table of expense records handed in as fragment arguments, above header rows that
 * summarize the filters behind them (vehicles, expense types, date range) and the total paid.
 * onCreate reads the arguments and onCreateView binds the views and creates empty text builders.
 * loadTable then fills the summary rows, installs the list adapter and wires three clickable
 * column headers that sort the rows. Each header click flips that column's own direction flag and
 * resets all three sort icons before marking the clicked one. onUpdate drops selected car ids
 * whose profiles no longer exist, queries the expenses again through ExpensesAdapter, recomputes
 * the total and rebuilds the summary rows with loadTable.
 */
package com.prirovo.android.cartask.fragments.reportstab;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prirovo.android.cartask.R;
import com.prirovo.android.cartask.database.adapters.ExpensesAdapter;
import com.prirovo.android.cartask.database.adapters.ExpensesTypesAdapter;
import com.prirovo.android.cartask.database.adapters.ProfilesAdapter;
import com.prirovo.android.cartask.interfaces.BaseFragment;
import com.prirovo.android.cartask.models.Expense;
import com.prirovo.android.cartask.models.Profile;
import com.prirovo.android.cartask.utils.Utils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Price reference result table fragment
 */

public class PriceReferenceResultFragment extends BaseFragment {

    /**
     * Clickable column headers: loadTable attaches the sort listeners to these layouts, not to the
     * TextViews inside them.
     */
    private LinearLayout priceHeaderLayout;
    private LinearLayout vehicleHeaderLayout;
    private LinearLayout expensesTypeHeaderLayout;
    private TextView priceHeader;
    private TextView vehicleHeader;
    private TextView expensesTypeHeader;
    private ListView resultListView;
    private EditText searchBox;
    /**
     * Rows shown in the list; set from the arguments and replaced by each re-query in onUpdate.
     */
    private ArrayList<Expense> recordsList;
    private PriceReferenceResultArrayAdapter adapter;
    /**
     * Builders that collect the summary text; loadTable only appends to them, so they must be
     * empty before each call, which onCreateView and resetingResultHeaders ensure.
     */
    private StringBuilder carIdsTxt;
    private StringBuilder expenseTypeIdsTxt;
    private StringBuilder vehiclePickedText;
    private StringBuilder expenseTypePickedText;
    private StringBuilder datePickedText;
    private String delimiter;
    /**
     * One direction icon per sortable column; setDefaultSortImage resets all three together.
     */
    ImageView priceSortImage, vehicleSortImage, expenseSortImage;
    /**
     * Each flag is true when its column was last sorted ascending, so the next click on that
     * column sorts descending; flags are per column and are not cleared when another column is
     * sorted.
     */
    boolean priceReverse = false;
    boolean vehicleReverse = false;
    boolean expenseTypesReverse = false;
    boolean dateReverse = false;
    /**
     * Null hides the matching summary row, an empty list is shown as the all label, and otherwise
     * the names are looked up and joined.
     */
    private ArrayList<Integer> expenseTypeids;
    private ArrayList<Integer> carIds;
    /**
     * Starts as the passed-in total; onUpdate replaces it with the sum of the re-queried prices.
     */
    private long totalPaid = 0;
    private TextView vehiclePickedTv;
    private LinearLayout pricerefVehicleHeaderLayout;
    private TextView datePickedTv;
    private LinearLayout pricerefDateHeaderLayout;
    private TextView expenseTypePickedTv;
    private LinearLayout pricerefExpensesTypeHeaderLayout;
    private LinearLayout pricerefTotalPaidHeaderLayout;
    private TextView totalPaidPickedTv;
    private TextView vehiclePickedTitleTv;
    private TextView datePickedTitleTv;
    private TextView expenseTypePickedTitleTv;
    private TextView totalPaidPickedTitleTv;
    /**
     * Zero means no bound on that side; if both are zero the date row is hidden.
     */
    private long dateFromInMs = 0;
    private long dateToInMs = 0;


    public PriceReferenceResultFragment() {
        // Required empty public constructor
    }

    /**
     * @param bundle
     * @return Fragment for listing expenses in datalist
     */
    public static PriceReferenceResultFragment newInstance(Bundle bundle) {
        // Callers pass a bundle keyed recordsList, dateFromInMs, dateToInMs, carIds,
        // expenseTypeIds and totalPaid; onCreate reads exactly these keys.
        PriceReferenceResultFragment fragment = new PriceReferenceResultFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the lists stay null and both dates stay 0, so loadTable hides the
        // vehicle, expense type and date rows. Bundle.getLong also gives 0 for a missing key,
        // which reads as an unset date.
        if (getArguments() != null) {
            recordsList = getArguments().getParcelableArrayList("recordsList");
            dateFromInMs = getArguments().getLong("dateFromInMs");
            dateToInMs = getArguments().getLong("dateToInMs");
            carIds = getArguments().getIntegerArrayList("carIds");
            expenseTypeids = getArguments().getIntegerArrayList("expenseTypeIds");
            totalPaid = getArguments().getLong("totalPaid");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false; the container attaches the returned view.
        View rootView = inflater.inflate(R.layout.price_reference_result, container, false);
        pricerefVehicleHeaderLayout = (LinearLayout) rootView.findViewById(R.id.priceref_header_vehicle_layout);
        vehiclePickedTv = (TextView) rootView.findViewById(R.id.vehicle_picked);
        pricerefDateHeaderLayout = (LinearLayout) rootView.findViewById(R.id.priceref_header_date_layout);
        datePickedTv = (TextView) rootView.findViewById(R.id.date_picked);
        pricerefExpensesTypeHeaderLayout = (LinearLayout) rootView.findViewById(R.id.priceref_header_expensetype_layout);
        expenseTypePickedTv = (TextView) rootView.findViewById(R.id.expense_type_picked);
        pricerefTotalPaidHeaderLayout = (LinearLayout) rootView.findViewById(R.id.priceref_header_totalpaid_layout);
        totalPaidPickedTv = (TextView) rootView.findViewById(R.id.totalpaid_picked);
        vehiclePickedTitleTv = (TextView) rootView.findViewById(R.id.vehicle_picked_title);
        datePickedTitleTv = (TextView) rootView.findViewById(R.id.date_picked_title);
        expenseTypePickedTitleTv = (TextView) rootView.findViewById(R.id.expense_type_picked_title);
        totalPaidPickedTitleTv = (TextView) rootView.findViewById(R.id.totalpaid_picked_title);
        resultListView = (ListView) rootView.findViewById(R.id.result_listview);
        searchBox = (EditText) rootView.findViewById(R.id.search_box);
        // The search box is kept hidden here, so the list is not filtered through it on this
        // screen.
        searchBox.setVisibility(View.GONE);
        vehicleHeader = (TextView) rootView.findViewById(R.id.vehicle_header);
        expensesTypeHeader = (TextView) rootView.findViewById(R.id.expense_type_header);
        priceHeader = (TextView) rootView.findViewById(R.id.price_header);
        vehicleHeaderLayout = (LinearLayout) rootView.findViewById(R.id.vehicle_header_layout);
        expensesTypeHeaderLayout = (LinearLayout) rootView.findViewById(R.id.expense_type_header_layout);
        priceHeaderLayout = (LinearLayout) rootView.findViewById(R.id.price_header_layout);
        vehicleSortImage = (ImageView) rootView.findViewById(R.id.vehicleImageSortPrice);
        expenseSortImage = (ImageView) rootView.findViewById(R.id.expenseImageSortPrice);
        priceSortImage = (ImageView) rootView.findViewById(R.id.priceImageSortPrice);
        // The picked-value and title views are made visible here; loadTable hides a row again when
        // its filter is absent.
        vehiclePickedTv.setVisibility(View.VISIBLE);
        datePickedTv.setVisibility(View.VISIBLE);
        expenseTypePickedTv.setVisibility(View.VISIBLE);
        vehiclePickedTitleTv.setVisibility(View.VISIBLE);
        datePickedTitleTv.setVisibility(View.VISIBLE);
        expenseTypePickedTitleTv.setVisibility(View.VISIBLE);
        vehiclePickedTv.setSelected(true);
        datePickedTv.setSelected(true);
        expenseTypePickedTv.setSelected(true);
        // Fresh builders must exist before loadTable runs, because it appends into them.
        vehiclePickedText = new StringBuilder();
        expenseTypePickedText = new StringBuilder();
        datePickedText = new StringBuilder();
        carIdsTxt = new StringBuilder();
        expenseTypeIdsTxt = new StringBuilder();
        // Separates brand, model and license plate inside one vehicle entry.
        delimiter = getResources().getString(R.string.delimiter);
        // The vehicle title is built once here. resetingResultHeaders does not clear it, so later
        // loadTable calls from onUpdate do not add it twice.
        vehiclePickedTitleTv.append(getResources().getString(R.string.cars));
        vehiclePickedTitleTv.append(getResources().getString(R.string.colon));
        vehiclePickedTitleTv.append(" ");
        // Must run after every view above is bound, since it writes to all the summary views and
        // header layouts.
        loadTable();
        return container == null ? null : rootView;
    }

    /**
     * Loading table
     */
    private void loadTable() {
        // Null carIds hides the vehicle row; an empty list means all vehicles.
        if (carIds != null) {
            if (!carIds.isEmpty()) {
                ProfilesAdapter profileAdapter = new ProfilesAdapter(getActivity());
                String prefix = "";
                // The prefix trick puts commas only between entries: the first entry gets the
                // empty prefix and each later one the comma. For ids [3, 7] the text is brand,
                // model and plate of profile 3, a comma, then the same for profile 7. Null ids are
                // skipped and do not use up the prefix.
                for (Integer i : carIds) {
                    if (i != null) {
                        // The returned profile is dereferenced at once, so each id here needs an
                        // existing profile; onUpdate prunes ids of deleted profiles before calling
                        // loadTable again.
                        Profile profile = profileAdapter.getProfileById(i);
                        carIdsTxt.append(prefix);
                        prefix = getString(R.string.comma);
                        carIdsTxt.append(profile.getBrand()
                                + delimiter
                                + profile.getModel()
                                + delimiter
                                + profile.getLicensePlate());
                    }
                }
                vehiclePickedText.append(carIdsTxt);
                vehiclePickedTv.setText(vehiclePickedText);
            } else {
                vehiclePickedText.append(getResources().getString(R.string.all));
                vehiclePickedTv.setText(vehiclePickedText);
            }
        } else {
            pricerefVehicleHeaderLayout.setVisibility(View.GONE);
            vehiclePickedTv.setVisibility(View.GONE);
            vehiclePickedTitleTv.setVisibility(View.GONE);
        }

        // These titles are appended on every call, which is why resetingResultHeaders clears them
        // before onUpdate runs loadTable again.
        expenseTypePickedTitleTv.append(getResources().getString(R.string.expenses_types));
        expenseTypePickedTitleTv.append(getResources().getString(R.string.colon));
        expenseTypePickedTitleTv.append(" ");

        if (expenseTypeids != null) {
            if (!expenseTypeids.isEmpty()) {
                ExpensesTypesAdapter expenseTypeAdapter = new ExpensesTypesAdapter(getActivity());
                String prefix = "";
                for (Integer i : expenseTypeids) {
                    if (i != null) {
                        String expenseTypeName = expenseTypeAdapter.getExpenseTypeNameById(i);
                        expenseTypeIdsTxt.append(prefix);
                        prefix = getString(R.string.comma);
                        expenseTypeIdsTxt.append(expenseTypeName);
                    }
                }
                expenseTypePickedText.append(expenseTypeIdsTxt);
                expenseTypePickedTv.setText(expenseTypePickedText);
            } else {
                expenseTypePickedText.append(getResources().getString(R.string.all));
                expenseTypePickedTv.setText(expenseTypePickedText);
            }
        } else {
            pricerefExpensesTypeHeaderLayout.setVisibility(View.GONE);
            expenseTypePickedTv.setVisibility(View.GONE);
            expenseTypePickedTitleTv.setVisibility(View.GONE);
        }

        datePickedTitleTv.append(getResources().getString(R.string.date));
        datePickedTitleTv.append(getResources().getString(R.string.colon));
        datePickedTitleTv.append(" ");

        // A bound of 0 counts as unset. With only a start date the text is the from label plus the
        // formatted date; with both it becomes the from part followed by the to part, each ending
        // in a space.
        if (dateFromInMs == 0 && dateToInMs == 0) {
            pricerefDateHeaderLayout.setVisibility(View.GONE);
            datePickedTv.setVisibility(View.GONE);
            datePickedTitleTv.setVisibility(View.GONE);
        } else {
            if (dateFromInMs != 0) {
                datePickedText.append(getResources().getString(R.string.from));
                datePickedText.append(" ");
                // Formats the millisecond timestamp with the pattern held in the date_format
                // string resource.
                String dateFromInTxt = Utils.getDate(dateFromInMs, getResources().getString(R.string.date_format));
                datePickedText.append(dateFromInTxt);
                datePickedText.append(" ");
            }

            if (dateToInMs != 0) {
                datePickedText.append(getResources().getString(R.string.to));
                datePickedText.append(" ");
                String dateToInTxt = Utils.getDate(dateToInMs, getResources().getString(R.string.date_format));
                datePickedText.append(dateToInTxt);
                datePickedText.append(" ");
            }
            datePickedTv.setText(datePickedText);
        }
        totalPaidPickedTitleTv.append(getResources().getString(R.string.header_price_total));
        totalPaidPickedTitleTv.append(getResources().getString(R.string.colon));
        totalPaidPickedTitleTv.append(" ");
        // Shows totalPaid as formatted by Utils.convertPrice, whether it came from the arguments
        // or from recalculateTotal.
        totalPaidPickedTv.setText(Utils.convertPrice(totalPaid));
        resultListView.setTextFilterEnabled(true);
        // Creates a new adapter over recordsList. The sort listeners read the adapter field when
        // clicked, so they always work on the adapter set last.
        setAdapter(recordsList);

        // Sorts by brand, then by model, both ignoring case; rows equal on both compare as equal.
        vehicleHeaderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First click sorts ascending and shows the top icon and sets the flag; the second
                // sorts descending, shows the bottom icon and clears it, and so on alternately.
                if (vehicleReverse) {
                    adapter.sort(new Comparator<Expense>() {
                        public int compare(Expense obj1, Expense obj2) {
                            return (obj2.getBrand().compareToIgnoreCase(obj1.getBrand()) != 0
                                    ? obj2.getBrand().compareToIgnoreCase(obj1.getBrand())
                                    : (obj2.getModel().compareToIgnoreCase(obj1.getModel()) != 0
                                    ? obj2.getModel().compareToIgnoreCase(obj1.getModel())
                                    : obj2.getBrand().compareToIgnoreCase(obj1.getBrand())));
                        }

                    });
                    vehicleReverse = false;
                    // Resetting all icons first leaves only the clicked column showing a
                    // direction.
                    setDefaultSortImage();
                    vehicleSortImage.setImageDrawable(getResources().getDrawable(R.drawable.table_sort_bottom_15));
                } else {
                    adapter.sort(new Comparator<Expense>() {
                        public int compare(Expense obj1, Expense obj2) {
                            return (obj1.getBrand().compareToIgnoreCase(obj2.getBrand()) != 0
                                    ? obj1.getBrand().compareToIgnoreCase(obj2.getBrand())
                                    : (obj1.getModel().compareToIgnoreCase(obj2.getModel()) != 0
                                    ? obj1.getModel().compareToIgnoreCase(obj2.getModel())
                                    : obj1.getBrand().compareToIgnoreCase(obj2.getBrand())));
                        }
                    });
                    vehicleReverse = true;
                    setDefaultSortImage();
                    vehicleSortImage.setImageDrawable(getResources().getDrawable(R.drawable.table_sort_top_15));
                }
                // Refreshes the list so it shows the new row order.
                adapter.notifyDataSetChanged();
            }
        });

        expensesTypeHeaderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same alternation as the vehicle header, ordering by expense type name without
                // regard to case.
                if (expenseTypesReverse) {
                    adapter.sort(new Comparator<Expense>() {
                        public int compare(Expense obj1, Expense obj2) {
                            return obj2.getExpensetype().compareToIgnoreCase(obj1.getExpensetype());
                        }

                    });
                    expenseTypesReverse = false;
                    setDefaultSortImage();
                    expenseSortImage.setImageDrawable(getResources().getDrawable(R.drawable.table_sort_bottom_15));
                } else {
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

        // Same alternation, ordering by the numeric price.
        priceHeaderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (priceReverse) {
                    adapter.sort(new Comparator<Expense>() {
                        public int compare(Expense obj1, Expense obj2) {
                            // Long.compare gives the sign directly, with no risk of overflow from
                            // subtracting two longs.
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
    }

    /**
     * Sets the default sort image for every table header
     */

    private void setDefaultSortImage() {
        // Puts the neutral icon on all three headers; each click handler then sets the icon of its
        // own column.
        vehicleSortImage.setImageDrawable(getResources().getDrawable(R.drawable.table_sort_default_10));
        expenseSortImage.setImageDrawable(getResources().getDrawable(R.drawable.table_sort_default_10));
        priceSortImage.setImageDrawable(getResources().getDrawable(R.drawable.table_sort_default_10));
    }

    /**
     * Reseting table header
     */

    private void resetingResultHeaders(){
        // Empties the builders and title texts that loadTable appends to, so a rebuild does not
        // double them. The vehicle title is left as it is, since only onCreateView writes it.
        carIdsTxt = new StringBuilder();
        expenseTypeIdsTxt = new StringBuilder();
        expenseTypePickedTv.setText("");
        expenseTypePickedTitleTv.setText("");
        expenseTypePickedText = new StringBuilder();
        vehiclePickedText = new StringBuilder();
        vehiclePickedTv.setText("");
        datePickedText = new StringBuilder();
        datePickedTitleTv.setText("");
        datePickedTitleTv.setText("");
        totalPaidPickedTitleTv.setText("");
    }

    /**
     * Sets adapter
     *
     * @param recordsList ArrayList of Expenses
     */

    private void setAdapter(ArrayList<Expense> recordsList) {
        // Replaces the list's adapter with one over the given records, using the row layout for
        // each entry.
        adapter = new PriceReferenceResultArrayAdapter(getActivity(),
                R.layout.price_reference_result_list_row,
                recordsList);
        resultListView.setAdapter(adapter);
    }

    /**
     * Recalculating total
     *
     * @param expenses ListArray of expenses
     */

    private void recalculateTotal(ArrayList<Expense> expenses) {
        // Sums the prices of the given expenses into totalPaid, which loadTable then displays; for
        // prices 1500 and 2500 the total is 4000, and an empty list gives 0.
        totalPaid = 0;
        for (Expense e : expenses) {
            totalPaid += e.getPrice();
        }
    }

    /**
     * Updating table data and profile data
     */

    @Override
    public void onUpdate() {
        // Keep only the selected car ids whose profiles still exist and search the expenses again.
        ProfilesAdapter profileAdapter = new ProfilesAdapter(getActivity());
        ArrayList<Profile> allProfilesArr = profileAdapter.getProfiles();
        // This keeps only the selected ids that still match an existing profile. Each match is
        // added once, in profile-list order. A null list (vehicle row hidden) stays null and is
        // searched again like an unchanged one.
        ArrayList<Integer> carIdsModified = new ArrayList<>();
        // The loop walks all profiles rather than carIds, so survivors are collected in
        // profile-list order.
        ExpensesAdapter expensesAdapter = new ExpensesAdapter(getActivity());
        for (int i = 0; i < allProfilesArr.size(); i++) {
            if (carIds != null && carIds.contains(allProfilesArr.get(i).getId())) {
                carIdsModified.add(allProfilesArr.get(i).getId());
            }
        }
        // Equal sizes mean every selected id still has a profile. An empty selection (all
        // vehicles) also lands here, since both sizes are 0: with ids [3, 7] and both profiles
        // present, 2 equals 2 and the same query runs again.
        if (carIds == null || carIds.size() == carIdsModified.size()) { //here we check if all the profiles from the report still exist.
            resetingResultHeaders();
            // The result is cast to ArrayList, so getPriceReference must return an ArrayList or
            // the cast fails at run time.
            List<Expense> expenses = expensesAdapter.getPriceReference(dateFromInMs, dateToInMs, expenseTypeids, carIds);
            recordsList = (ArrayList<Expense>) expenses;
            recalculateTotal(recordsList);
            setAdapter(recordsList);
            loadTable();
        } else if (carIds.size() > carIdsModified.size()) { //here we check if some of the profiles have been deleted.
            carIds = carIdsModified;
            // An empty list here would be shown by loadTable as the all label, so this branch
            // leaves for the main reports tab instead.
            if (!carIds.isEmpty()) {
                resetingResultHeaders();
                List<Expense> expenses = expensesAdapter.getPriceReference(dateFromInMs, dateToInMs, expenseTypeids, carIds);
                recordsList = (ArrayList<Expense>) expenses;
                recalculateTotal(recordsList);
                loadTable();
            } else {
                // if the selected profiles are completely deleted, return to main fragment.
                navigateToMainFragment(this, getString(R.string.main_tab_reports));
            }
        }
    }

    /**
     * Text watcher for searchbox
     */

    private final TextWatcher filterTextWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // When a change removes characters, such as a backspace with before 1 and count 0, the
            // adapter's resetData runs before the new filter is applied.
            if (count < before) {
                adapter.resetData();
            }
            // Filters with the whole current text on every change, not only the changed part.
            adapter.getFilter().filter(s.toString());
        }
    };

}
