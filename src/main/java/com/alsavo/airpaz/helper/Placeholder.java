/*
 * Declares an empty package-private class with no members.
 */
package com.alsavo.airpaz.helper;

class Placeholder {}
