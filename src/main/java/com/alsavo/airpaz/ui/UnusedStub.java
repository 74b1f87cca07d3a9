package com.alsavo.airpaz.ui;

/**
 * An empty package-private class with no fields or methods.
 */
class UnusedStub {
}
