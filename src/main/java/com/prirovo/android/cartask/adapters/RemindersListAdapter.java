package com.prirovo.android.cartask.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirovo.android.cartask.R;
import com.prirovo.android.cartask.models.Expense;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Class which provides the data for the reminders ListView.
 */
public class RemindersListAdapter extends ArrayAdapter<Expense> {

	/** This is the context of the parent view */
	private final Context context;

	/** Stores the data that is displayed in the table */
	private final List<Expense> expensesList;

	/** Reminder Date */
	private TextView reminderDate;

	/** Reminder Name modelBrand */
	private TextView reminderName;
	private TextView reminderModel;

	/** Reminder Check CheckBox */
	private CheckBox reminderChecked;

	/** View id of the hidden TextView holding the expense id */
	public static final int CHECKREMINDER_ID = 10;

	/**
	 * Constructor
	 * 
	 * @param expenses
	 *            List of expenses
	 * @param ctx
	 *            The current context
	 */
	public RemindersListAdapter( List<Expense> expenses, Context ctx) {
		// The row layout is fixed, and the list is shared with ArrayAdapter rather than copied.
		super(ctx, R.layout.reminders_list_item, expenses);
		expensesList = expenses;
		context = ctx;
	}

	/**
	 * Builds a list item showing the given reminder expense.
	 * 
	 * @param expense
	 * @param convertView
	 * @param parent
	 * @return the populated list item view
	 */
	public View getView(Expense expense, View convertView, ViewGroup parent) {
			
		// This takes the expense itself, not a position, so callers invoke it directly.
		if (convertView == null) {
			//is null, inflate it
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// The inflater comes from the system service, so any Context works here, not only an
			// Activity.
			convertView = layoutInflater.inflate(R.layout.reminders_list_item,parent, false);
		}
		
		//date format 
		SimpleDateFormat sdf = new SimpleDateFormat(context.getString(R.string.date_format));

		//get TextViews
		reminderDate = (TextView) convertView.findViewById(R.id.reminderDate);
		reminderName = (TextView) convertView.findViewById(R.id.reminderName);
		reminderModel = (TextView) convertView.findViewById(R.id.reminderModel);
		reminderChecked = (CheckBox) convertView.findViewById(R.id.checkReminder);

		//the layout of the list item
		RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.reminderlayout);

		
		
		// This hidden TextView carries the expense id under view id CHECKREMINDER_ID, so code
		// holding the row can read the id with findViewById. A recycled row drops its old one.
		final TextView expenseID = new TextView(convertView.getContext());
		//Set ID to invisible on screen
		expenseID.setText(String.valueOf(expense.getId()));
		expenseID.setVisibility(View.INVISIBLE);
		expenseID.setId(CHECKREMINDER_ID);
		layout.removeView(layout.findViewById(CHECKREMINDER_ID));
		layout.addView(expenseID);

		// DateFormat.format(Object) accepts a Date or a Number, and a Number is taken as
		// milliseconds since the epoch.
		reminderDate.setText(sdf.format(expense.getDate()) + " " + expense.getExpensetype());
		
		reminderModel.setText(expense.getBrand()+" - "
									+expense.getModel() + " " + expense.getLicenceplate());

		// A null description throws NullPointerException. An empty one hides the view with GONE,
		// so it takes no space.
		if (!expense.getDescription().equals("")) {
			reminderName.setText(expense.getDescription());
			reminderName.setVisibility(View.VISIBLE);
		} else {
			reminderName.setVisibility(View.GONE);
		}

		// 0 clears the checkbox and 1 sets it. Any other value leaves the checkbox as it was,
		// which on a recycled row is the previous row's state.
		switch (expense.getReminder()) {
		case 0:
			reminderChecked.setChecked(false);
			break;
		case 1:
			reminderChecked.setChecked(true);
			break;
		default:
			break;
		}

		return convertView;
	}

}
