/*
 * Receives scroll changes from a ScrollViewExt as new and previous x and y positions.
 */
package com.alsavo.airpaz.callback;

import com.alsavo.airpaz.ui.ScrollViewExt;

public interface PagedListCallback {
    void onScrollChanged(ScrollViewExt scrollViewExt,
                         int x, int y, int oldX, int oldY);
}
