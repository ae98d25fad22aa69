/*
 * Declares a checked exception type with no added fields or constructors.
 */
package com.prirovo.android.cartask.exception;

public class InsertionException extends Exception {

}
