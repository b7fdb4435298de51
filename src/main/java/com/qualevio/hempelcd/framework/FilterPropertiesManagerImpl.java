/*
 * Stores the selected filters in a list, in the order they were added. Two managers are equal when
 * their lists are equal element by element. addFilter allows duplicates, while toggleFilter adds a
 * property only when it is absent. Most changes act on the same list, except clearType, which
 * swaps in a new one.
 */
package com.qualevio.hempelcd.framework;

import java.util.ArrayList;
import java.util.List;

public class FilterPropertiesManagerImpl implements FilterPropertiesManager {
    public static final String TAG = "FilterProperties";

    private List<ProductProperty> properties = new ArrayList<>();

    /**
     * Lets a subclass refuse equality with this class; equals checks it on the other object.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof FilterPropertiesManagerImpl;
    }

    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof FilterPropertiesManagerImpl)) return false;
        final FilterPropertiesManagerImpl other = (FilterPropertiesManagerImpl) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$properties = this.properties;
        final Object other$properties = other.properties;
        if (this$properties == null ? other$properties != null : !this$properties.equals(other$properties))
            return false;
        return true;
    }

    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $properties = this.properties;
        // Example: an empty list has hash 1, so the result is 1 * 59 + 1 = 60.
        result = result * PRIME + ($properties == null ? 43 : $properties.hashCode());
        return result;
    }

    public void addFilter(ProductProperty property) {
        // No duplicate check, so adding the same property twice needs two removals.
        this.properties.add(property);
    }

    public void clearFilter() {
        this.properties.clear();
    }

    public void clearType(String type) {
        // This builds a new list, so a list obtained earlier from getCurrentFiltering still holds
        // the removed type. A property whose type is null makes getType().equals throw.
        List<ProductProperty> properties = new ArrayList<>();
        for (ProductProperty property : this.properties) {
            if (!property.getType().equals(type)) {
                properties.add(property);
            }
        }
        this.properties = properties;
    }

    public void clearSingleProperty(ProductProperty property) {
        // Removes only the first equal element.
        this.properties.remove(property);
    }

    public List<ProductProperty> getCurrentFiltering() {
        // Returns the live list: changes made by the caller change the filters, until clearType
        // replaces the list.
        return this.properties;
    }

    public boolean containsFilter(ProductProperty property) {
        return this.properties.contains(property);
    }

    @Override
    public boolean toggleFilter(ProductProperty property) {
        boolean addOrRemove;
        // Returns true when the property was added and false when it was removed. Example:
        // toggling the same property twice leaves the list as it was.
        if (containsFilter(property)) {
            clearSingleProperty(property);
            addOrRemove = false;
        } else {
            addFilter(property);
            addOrRemove = true;
        }
        return addOrRemove;
    }

    @Override
    public List<ProductProperty> getCurrentFiltering(String type) {
        List<ProductProperty> propertiesOfType = new ArrayList<>();
        for (ProductProperty property : getCurrentFiltering()) {
            if (property.getType().equals(type)) {
                propertiesOfType.add(property);
            }
        }
        return propertiesOfType;
    }

    @Override
    public FilterPropertiesManager copyFilterPropertiesManager() {
        FilterPropertiesManagerImpl newF = new FilterPropertiesManagerImpl();
        // A shallow copy: the new list is independent, but it shares the ProductProperty objects.
        newF.properties.addAll(properties);
        return newF;
    }
}
