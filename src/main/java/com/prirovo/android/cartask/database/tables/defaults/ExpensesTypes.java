/*
 * Lists the default expense type names that the helper inserts. The stored text is getValue, not
 * the constant name.
 */
package com.prirovo.android.cartask.database.tables.defaults;

public enum ExpensesTypes {
	MAINTENANCE("maintenance"),
	INSURANCE("insurance"),
	VIGNETTE("vignette"),
	CAR_WASH("car wash"),
	PARKING("parking"),
	FINE("fine"),
	FUEL("fuel");
	
	private final String type;
	
	ExpensesTypes (String type) {
		this.type = type;
	}
	public String getValue(){
		return this.type;
	}
	
}
