/*
 * A contract for the product-property filters selected by the user, grouped by a type string.
 * Callers can add, remove, toggle and check filters, read them per type and make an independent
 * copy.
 */
package com.qualevio.hempelcd.framework;

import java.util.List;

public interface FilterPropertiesManager {
    void addFilter(ProductProperty property);

    void clearFilter();

    void clearType(String type);

    void clearSingleProperty(ProductProperty property);

    List<ProductProperty> getCurrentFiltering();

    boolean containsFilter(ProductProperty property);

    boolean toggleFilter(ProductProperty property);

    List<ProductProperty> getCurrentFiltering(String type);

    public FilterPropertiesManager copyFilterPropertiesManager() ;
}
