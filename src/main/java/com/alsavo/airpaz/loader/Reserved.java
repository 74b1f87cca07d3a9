/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.alsavo.airpaz.loader;

class Reserved {
}
