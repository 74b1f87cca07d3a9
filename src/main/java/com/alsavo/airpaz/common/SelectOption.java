/*
 * A selectable option with an id, a name and an optional description. Constructors that omit a
 * value keep its default: description is "" and id is -1.
 */
package com.alsavo.airpaz.common;

public class SelectOption {
    private String name = "";
    private String description = "";
    private int count = 0;
    private int id = -1;

    public SelectOption(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public SelectOption(int id, String name, String description) {
        this.id = id;
        this.name = name;
        this.description = description;
    }

    /**
     * With this constructor the id stays -1, which callers can use to tell these options apart
     * from ones that carry an id.
     */
    public SelectOption(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public void setDescription(String desc) {
        description = desc;
    }

    public int getCount() {
        return count;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
