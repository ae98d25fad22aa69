/*
 * Shows one stored expense record in detail. onCreate reads the record id and the car id list from
 * the fragment arguments. onCreateView inflates the layout, binds the row layouts and text views,
 * loads the record and fills them through populateFragment. populateFragment first makes every row
 * visible, then hides the rows that do not apply to the record's expense type. onUpdate reloads
 * the same record and, if it is gone, leaves the screen.
 */
package com.prirovo.android.cartask.fragments.reportstab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirovo.android.cartask.R;
import com.prirovo.android.cartask.database.adapters.ExpensesAdapter;
import com.prirovo.android.cartask.database.tables.defaults.ExpensesTypes;
import com.prirovo.android.cartask.interfaces.BaseFragment;
import com.prirovo.android.cartask.models.Expense;
import com.prirovo.android.cartask.models.VolumeUnits;
import com.prirovo.android.cartask.utils.Utils;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class RecordDetails extends BaseFragment {

	/**
	 * Row containers shown or hidden per expense type; the text views below hold the values
	 * written by populateFragment.
	 */
	private LinearLayout layoutBrand, layoutModel, layoutlicense,
			layoutExpenseType, layoutPrice, layoutDescription, layoutMileage,
			layoutMileageInterval, layoutFuelAmount, layoutDateFrom,
			layoutDateTo, layoutFuelType;
	private TextView brandTv, modelTv, licenseTv, expenseTypeTv, priceTv,
			descriptionTv, mileageTv, mileageIntervalTv, fuelAmountTv, dateTv,
			dateToTv, fuelTypeTv,fuelAmountMU;
	/**
	 * Record to show, read from the "recordId" argument; it stays 0 when no arguments were given.
	 */
	private int id;
	private String delimiter;
	/**
	 * Car ids from the "carIds" argument; onUpdate uses its size to decide how to leave when the
	 * record is gone.
	 */
	private ArrayList<Integer> carIds;

	/**
	 * The bundle is expected to carry "recordId" and "carIds", which onCreate reads back.
	 */
	public static RecordDetails newInstance(Bundle bundle) {
		RecordDetails f = new RecordDetails();
		f.setArguments(bundle);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {	
			id = getArguments().getInt("recordId");
			carIds = getArguments().getIntegerArrayList("carIds");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.record_details, container, false);

		// The record is loaded when the view is created, so id must already have been set by
		// onCreate.
		ExpensesAdapter expenseAdapter = new ExpensesAdapter(getActivity());
		Expense expense = expenseAdapter.getRecordById(id);
		
		delimiter = getString(R.string.delimiter);
		
		layoutBrand = (LinearLayout) view
				.findViewById(R.id.details_layout_brand);
		layoutModel = (LinearLayout) view
				.findViewById(R.id.details_layout_model);
		layoutlicense = (LinearLayout) view
				.findViewById(R.id.details_layout_license);
		layoutExpenseType = (LinearLayout) view
				.findViewById(R.id.details_layout_expense_type);
		layoutPrice = (LinearLayout) view
				.findViewById(R.id.details_layout_price);
		layoutDescription = (LinearLayout) view
				.findViewById(R.id.details_layout_description);
		layoutMileage = (LinearLayout) view
				.findViewById(R.id.details_layout_mileage);
		layoutMileageInterval = (LinearLayout) view
				.findViewById(R.id.details_layout_mileage_interval);
		layoutFuelAmount = (LinearLayout) view
				.findViewById(R.id.details_layout_fuelamount);
		layoutDateFrom = (LinearLayout) view
				.findViewById(R.id.details_layout_date_from);
		layoutDateTo = (LinearLayout) view
				.findViewById(R.id.details_layout_date_to);
		layoutFuelType = (LinearLayout) view
				.findViewById(R.id.details_layout_fueltype);		
		
		
		
		brandTv = (TextView) view.findViewById(R.id.details_brand);
		modelTv = (TextView) view.findViewById(R.id.details_model);
		licenseTv = (TextView) view.findViewById(R.id.details_license);
		expenseTypeTv = (TextView) view.findViewById(R.id.details_expense_type);
		priceTv = (TextView) view.findViewById(R.id.details_price);
		descriptionTv = (TextView) view.findViewById(R.id.details_description);
		mileageTv = (TextView) view.findViewById(R.id.details_mileage);
		mileageIntervalTv = (TextView) view
				.findViewById(R.id.details_mileage_interval);
		fuelAmountTv = (TextView) view.findViewById(R.id.details_fuel_amount);
		fuelAmountMU=(TextView) view.findViewById(R.id.fuel_amount_MU);
		dateTv = (TextView) view.findViewById(R.id.details_date_from);
		dateToTv = (TextView) view.findViewById(R.id.details_date_to);
		fuelTypeTv = (TextView) view.findViewById(R.id.details_fueltype);

		// A record no longer stored leaves the fields empty.
		if (expense != null) {
			populateFragment(expense);
		}

		// With no container there is nothing to attach to, so null is returned and the inflated
		// view is dropped.
		return container == null ? null : view;
	}

	@SuppressWarnings("deprecation")
	private void populateFragment(Expense expense) {
		String expensetype = expense.getExpensetype();
		// The reset must come before the hiding below; without it, rows hidden by an earlier call,
		// for example from onUpdate, would stay hidden even if the record's type had changed.
		showAllFields();
				
		// Each type hides the rows it does not use: a fuel record hides the end date and mileage
		// interval, while a fine hides mileage, interval, fuel amount and end date. A type
		// matching none of these branches keeps all rows visible.
		if(expensetype.equals(ExpensesTypes.FUEL.getValue())) {
			fuelFieldsHide();
		}else if(expensetype.equals(ExpensesTypes.VIGNETTE.getValue())) {
			vignetteFieldsHide();
		}else if(expensetype.equals(ExpensesTypes.INSURANCE.getValue())) {
			insuranceFieldsHide();
		}else if(expensetype.equals(ExpensesTypes.MAINTENANCE.getValue())) {
			maintenanceFieldsHide();
		}else if(expensetype.equals(ExpensesTypes.FINE.getValue())) {
			fineFieldsHide();
		}else if(expensetype.equals(ExpensesTypes.PARKING.getValue())) {
			parkingFieldsHide();
		}else if(expensetype.equals(ExpensesTypes.CAR_WASH.getValue())) {
			carWashFieldsHide();
		}
		
		brandTv.setText(expense.getBrand().toString());
		modelTv.setText(expense.getModel().toString());
		licenseTv.setText(expense.getLicenceplate().toString());
		expenseTypeTv.setText(expense.getExpensetype().toString());
		
		
		String price = Utils.convertPrice(expense.getPrice());
		priceTv.setText(price);
		
		
		// Null and empty descriptions both show the not-available text.
		if (!(expense.getDescription() == null || expense.getDescription().equals(""))) {
			descriptionTv.setText(expense.getDescription());
		} else {
			descriptionTv.setText(R.string.not_available);
		}
		
		// The mileage goes through the shared mileage format and is parsed back to an int, so the
		// shown value is the integer that format produces.
		int mileageFormatted = Integer.parseInt(Utils.getDecimalFormatMileage()
				.format(expense.getMileage()));
		mileageTv.setText(String.valueOf(mileageFormatted));
		
		mileageIntervalTv.setText(String
				.valueOf(expense.getTillMileage()));
		
		// The label is the volume unit name followed by a colon; when the unit matches none of the
		// cases the name is empty and only the colon shows.
		fuelAmountMU.setText(new StringBuilder(String.valueOf(getMesuringUnits()))
				.append(getResources().getString(R.string.colon)).toString());
		
		fuelAmountTv.setText(Utils.getDecimalFormatLiquid().format(expense.getFuelAmount()));
		
		fuelTypeTv.setText(String.valueOf(expense.getFuelType()));
		
		String date_tmp;
		Format formatter = new SimpleDateFormat("MM/dd/yyyy");
		// The date is treated as a millisecond timestamp; 0 or less means no date was set and
		// shows the not-available text. The end date below follows the same rule.
		if (expense.getDate() > 0) {
			date_tmp = formatter.format(new Date(expense.getDate()));		
			dateTv.setText(date_tmp);	
		} else {
			dateTv.setText(R.string.not_available);
		}
		
		if (expense.getTillDate() > 0) {
			date_tmp = formatter.format(new Date(expense.getTillDate()));		
			dateToTv.setText(date_tmp);	
		} else {
			dateToTv.setText(R.string.not_available);
		}
	}
	
	private void showAllFields() {
		layoutBrand.setVisibility(View.VISIBLE);
		layoutModel.setVisibility(View.VISIBLE);
		layoutlicense.setVisibility(View.VISIBLE);
		layoutExpenseType.setVisibility(View.VISIBLE);
		layoutPrice.setVisibility(View.VISIBLE);
		layoutDescription.setVisibility(View.VISIBLE);
		layoutMileage.setVisibility(View.VISIBLE);
		layoutMileageInterval.setVisibility(View.VISIBLE);
		layoutFuelAmount.setVisibility(View.VISIBLE);
		layoutDateFrom.setVisibility(View.VISIBLE);
		layoutDateTo.setVisibility(View.VISIBLE);
		layoutFuelType.setVisibility(View.VISIBLE);
	}

	private void fuelFieldsHide() {
		layoutDateTo.setVisibility(View.GONE);
		layoutMileageInterval.setVisibility(View.GONE);
	}

	private void vignetteFieldsHide() {
		layoutMileage.setVisibility(View.GONE);
		layoutMileageInterval.setVisibility(View.GONE);
		layoutFuelAmount.setVisibility(View.GONE);
	}

	/**
	 * Insurance hides the same rows as a vignette.
	 */
	private void insuranceFieldsHide() {
		vignetteFieldsHide();
	}

	private void maintenanceFieldsHide() {
		layoutFuelAmount.setVisibility(View.GONE);
	}

	private void fineFieldsHide() {
		layoutMileage.setVisibility(View.GONE);
		layoutMileageInterval.setVisibility(View.GONE);
		layoutFuelAmount.setVisibility(View.GONE);
		layoutDateTo.setVisibility(View.GONE);
	}

	/**
	 * Parking hides the same rows as a fine.
	 */
	private void parkingFieldsHide() {
		fineFieldsHide();
	}

	/**
	 * Car wash hides the same rows as a fine.
	 */
	private void carWashFieldsHide() {
		fineFieldsHide();
	}
	
	/**
	 * Maps the user's volume unit setting to its display name; any other unit gives an empty
	 * string.
	 */
	private String getMesuringUnits() {
		String volume = "";
		switch (Utils.getTheMeasuringUnit(getActivity()).getVolumedUnit()) {
		case UK_GALLON:
			volume = getString(R.string.uk_gallon);
			break;
		case US_GALLON:
			volume = getString(R.string.us_gallon);
			break;
		case LITER:
			volume = getString(R.string.liters);
			break;
		default:			
			break;
		}
		return volume; 
	}
	
	/**
	 * Refresh hook: reloads the record by the same id. If it was deleted, goes back when more than
	 * one car id was passed in, otherwise returns to the reports tab's main fragment.
	 */
	@Override
	public void onUpdate() {
		ExpensesAdapter expenseAdapter = new ExpensesAdapter(getActivity());
		Expense expense = expenseAdapter.getRecordById(id);
		if (expense != null) {
			populateFragment(expense);
		} else {
			// the record no longer exists, leave the details screen
			if(carIds.size()>1) {
				getActivity().onBackPressed();
			}else {
				navigateToMainFragment(this,getString(R.string.main_tab_reports));
			}
			
		}
	}
}
