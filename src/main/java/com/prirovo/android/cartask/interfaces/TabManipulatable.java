/*
 * Callbacks for adding the first profile and deleting the last one.
 */
package com.prirovo.android.cartask.interfaces;

public interface TabManipulatable {
    public void onAddFirstProfile();
    public void onDeleteLastProfile();
}
