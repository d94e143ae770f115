/*
 * Pairs a fixed integer id with a fixed name, both set once at construction.
 */
package com.ralsavia.reader.model;

public class IdentifiedItem {
    private final int id;
    private final String name;

    public IdentifiedItem(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId(){
        return id;
    }

    public String getName() {
        return name;
    }
}
