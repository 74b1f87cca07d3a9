/*
 * Declares an empty marker interface with no methods in this package.
 */
package com.alsavo.airpaz.fragment;

public interface OrdersTag {
}
