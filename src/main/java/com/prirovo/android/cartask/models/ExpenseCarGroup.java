/*
 * Plain public fields grouping a brand, model and licence with a count, index and sum.
 */
package com.prirovo.android.cartask.models;

public class ExpenseCarGroup {	
	public String brand;
	public String model;
	public String licence;
	public int count;
	public int index;
	public long sum;	
}
