/*
 * Adapts a list of expenses to rows showing brand and model, plate, type and formatted price. Rows
 * come from the expenses field, not ArrayAdapter's own list, so count, items and views all follow
 * it. Once getFilter creates an ExpenseFilter over the current list, each notifyDataSetChanged
 * replaces that list with the filter's result. resetData returns to the constructor's list and
 * drops the filter.
 */
package com.prirovo.android.cartask.fragments.reportstab;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.prirovo.android.cartask.R;
import com.prirovo.android.cartask.adapters.ExpenseFilter;
import com.prirovo.android.cartask.models.Expense;
import com.prirovo.android.cartask.utils.Utils;

import java.util.ArrayList;

public class PriceReferenceResultArrayAdapter extends ArrayAdapter<Expense> implements Filterable {
    private final Context context;
    private final int layoutResourceId;
    /**
     * The list passed in, kept as the same reference so resetData can return to it.
     */
    private final ArrayList<Expense> originalData;
    private ArrayList<Expense> expenses;
    private ExpenseFilter expenseFilter;

    public PriceReferenceResultArrayAdapter(Context context, int layoutResourceId, ArrayList<Expense> expenses) {
        super(context, layoutResourceId, expenses);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.expenses = expenses;
        originalData = expenses;
    }
    
    /**
     * Counts the current list, filtered or not, rather than ArrayAdapter's own.
     */
    @Override
    public int getCount(){
        return expenses.size();    
    }

    @Override
    public void notifyDataSetChanged(){
        //get the filtered data from the filter object.
        if(expenseFilter != null){
            // Once a filter exists, every notify replaces the shown rows with the filter's result,
            // before the observers read the count.
            expenses = expenseFilter.getFilteredExpenses();
        }
        super.notifyDataSetChanged();
    } 
    
    @Override
    public Expense getItem(int position){
        return expenses.get(position);    
    }
    
    //return the hashcode for given position.
    @Override
    public long getItemId(int position){
        return expenses.get(position).hashCode();
    }

    @Override
    public Filter getFilter(){
        if(expenseFilter == null){
           // Created on first use and after resetData, with the list shown at that moment.
           expenseFilter = new ExpenseFilter(this, expenses);
        }
        return expenseFilter;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ExpenseHolder holder;
    
        // A new row is inflated only when no recycled row is given; its text views are found once
        // and cached in the tag.
        if (row == null) {
            // The context must be an Activity, since its inflater is taken from it.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new ExpenseHolder();
            holder.brandTextView = (TextView) row.findViewById(R.id.column1_brand);
            holder.licensePlateTextView = (TextView) row.findViewById(R.id.column1_plate);
            holder.expenseTypeTextView = (TextView) row.findViewById(R.id.column2_expense_type);
            holder.priceTextView = (TextView) row.findViewById(R.id.column3_price);

            row.setTag(holder);
        } else {
            holder = (ExpenseHolder) row.getTag();
        }
    
        Expense expense = expenses.get(position);
        // Example: brand X and model Y show as "X - Y".
        holder.brandTextView.setText(expense.getBrand() + " - " + expense.getModel());
        holder.licensePlateTextView.setText(expense.getLicenceplate());
        holder.expenseTypeTextView.setText(expense.getExpensetype());
        
        String price = Utils.convertPrice(expense.getPrice());

        holder.priceTextView.setText(price);
    
        return row;
    }

    public void resetData() {
        // The filter goes too, so a later notify keeps the original rows.
        expenses = originalData;
        expenseFilter = null;
    }

    /**
     * Swaps the shown list without notifying. If a filter exists, the next notifyDataSetChanged
     * replaces this list with the filter's result.
     */
    public void setData(ArrayList<Expense> data) {
        expenses = data;
    }

    /**
     * Cached text views of one row, stored as the row's tag.
     */
    static class ExpenseHolder {
        TextView brandTextView;
        TextView licensePlateTextView;
        TextView expenseTypeTextView;
        TextView priceTextView;
    }
}
