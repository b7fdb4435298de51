/*
 * Buffers items in this ArrayList. flush hands them all to the ORMLite ForeignCollection in one
 * addAll call and then empties the buffer, so the items are not added again by a later flush.
 */
package com.qualevio.hempelcd.framework;

import com.j256.ormlite.dao.ForeignCollection;

import java.util.ArrayList;

public class EfficientForeignCollection<T> extends ArrayList<T> {
    private ForeignCollection<T> destination;

    public EfficientForeignCollection(ForeignCollection<T> destination) {
        this.destination = destination;
    }

    public void flush() {
        this.destination.addAll(this);
        this.clear();
    }
}
