package com.alsavo.airpaz.common;

import java.util.List;

/**
 * A list of items with its position and selection flag; items stay null until setItems is called.
 */
public class ResultGroup {
    private List items;
    private int index;

    public ResultGroup(int i, boolean s) {
        index = i;
        selected = s;
    }

    public void setItems(List l) {
        items = l;
    }

    public boolean isSelected() {
        return selected;
    }

    private boolean selected;

    public List getItems() {
        return items;
    }

    public int getIndex() {
        return index;
    }
}
