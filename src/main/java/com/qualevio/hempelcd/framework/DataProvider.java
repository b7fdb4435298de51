package com.qualevio.hempelcd.framework;

import java.util.List;

/**
 * Paged source of entities: returns up to count items after the first size.
 */
public interface DataProvider<T> {

    /**
     *
     * @Param number of items to load
     * @Param number of items already taken
     * @return list of entities
     */
    public List<? extends T> getData(int count, int size, Cont<Long> passData);



}
