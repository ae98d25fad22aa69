/*
 * Callback that receives the name of an expense type to add.
 */
package com.prirovo.android.cartask.interfaces;

public interface ExpensesTypesUpdater {
	
	public void updateExpensesTypes(String typeToAdd);
	
}
