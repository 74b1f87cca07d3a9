package com.alsavo.airpaz.common;

import java.util.List;

/**
 * One page of order cards with the status it was loaded for and whether the next page is to load
 * by itself; items stay null until setItems is called.
 */
public class ResultGroup {
    private List items;
    private int status;

    public ResultGroup(int status, boolean autoLoad) {
        this.status = status;
        this.autoLoad = autoLoad;
    }

    public void setItems(List l) {
        items = l;
    }

    public boolean isAutoLoad() {
        return autoLoad;
    }

    private boolean autoLoad;

    public List getItems() {
        return items;
    }

    public int getStatus() {
        return status;
    }
}
