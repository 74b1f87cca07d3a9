/*
 * An empty package-private class with no members or behavior.
 */
package com.alsavo.airpaz.ui;

class EmptyPlaceholder {
}
