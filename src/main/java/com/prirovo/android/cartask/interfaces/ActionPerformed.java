/*
 * Kind of change reported through ProfileUpdater.onUpdate: insert, change or removal.
 */
package com.prirovo.android.cartask.interfaces;

public enum ActionPerformed {
	INSERT,
	CHANGE,
	REMOVE;
}
