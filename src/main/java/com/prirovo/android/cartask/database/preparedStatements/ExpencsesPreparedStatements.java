/*
 * Declares an empty interface with no constants or methods.
 */
package com.prirovo.android.cartask.database.preparedStatements;

public interface ExpencsesPreparedStatements {
}
