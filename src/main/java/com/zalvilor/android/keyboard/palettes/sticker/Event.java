/*
 * Plain holder for one eventInfo row, with id, collection, creation time and JSON data all kept as
 * strings. The setters fill the fields one by one and check nothing.
 */
package com.zalvilor.android.keyboard.palettes.sticker;

/**
 * A row of the eventInfo table; data holds a JSON object.
 */
public class Event {
    private String id;
    private String collection;
    private String create_at;
    private String data;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCollection() {
        return collection;
    }

    public void setCollection(String collection) {
        this.collection = collection;
    }

    public String getCreate_at() {
        return create_at;
    }

    public void setCreate_at(String create_at) {
        this.create_at = create_at;
    }

    /**
     * Returns the raw JSON text; nothing in this class parses it.
     */
    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
