/*
 * Has no members beyond a public no-argument constructor that does nothing.
 */
package com.alsavo.airpaz;

public final class Utils {

    public Utils() {
    }
}
