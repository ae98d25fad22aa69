/*
 * Orders expenses by descending mileage, returning the right operand's mileage minus the left's,
 * cast to int.
 */
package com.prirovo.android.cartask.comparators;

import com.prirovo.android.cartask.models.Expense;

import java.util.Comparator;

public class ComparatorAfcMilesDescend implements Comparator<Expense> {

    @Override
    public int compare(Expense lhs, Expense rhs) {

        return (int) (rhs.getMileage() - lhs.getMileage());
    }
}
