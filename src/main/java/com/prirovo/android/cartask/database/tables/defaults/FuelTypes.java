/*
 * Lists the default fuel type names stored through getValue.
 */
package com.prirovo.android.cartask.database.tables.defaults;

public enum FuelTypes {
	GAS("gas"),
	GASOLINE("gasoline"), 
	DIESEL("diesel");
		
	private final String type;
	FuelTypes (String type) {
		this.type = type;
	}
	public String getValue(){
		return this.type;
	}
}
