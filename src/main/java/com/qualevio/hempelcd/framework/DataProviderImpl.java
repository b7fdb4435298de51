/*
 * Supplies pages of database rows of one model type to list screens. getData logs the call and
 * goes through runQuery, which hands the class, count, size, where clause, orderings and passData
 * to DatabaseQueries.getList. dataList is a separate in-memory selection changed by toggleData;
 * the queries never read it.
 */
package com.qualevio.hempelcd.framework;

import android.content.Context;
import android.util.Log;

import com.qualevio.hempelcd.data.DatabaseModel;
import com.qualevio.hempelcd.database.DatabaseQueries;
import com.j256.ormlite.stmt.Where;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DataProviderImpl<T extends DatabaseModel> implements DatabaseDataProvider<T> {
    private static final String TAG = "DataProvider";

    private Context ctx;
    private Class<T> clazz;
    private List<T> dataList;
    private List<DatabaseQueries.OrderByQuery> orderBy;
    protected Where<T, Integer> providerWhere;


    /**
     * The single ordering is wrapped in a one-element list, which getOrderBy then returns as is.
     */
    public DataProviderImpl(Context ctx, Class<T> clazz, Where providerWhere, DatabaseQueries.OrderByQuery orderBy) {
        this(ctx, clazz, providerWhere, Collections.singletonList(orderBy));
    }

    public DataProviderImpl(Context ctx, Class<T> clazz, Where providerWhere, List<DatabaseQueries.OrderByQuery> orderBy) {
        this.ctx = ctx;
        this.dataList = new ArrayList<T>();
        this.clazz = clazz;
        this.providerWhere = providerWhere;
        this.orderBy = orderBy;
    }

    @Override
    public List<? extends T> getData(int count, int size, Cont<Long> passData) {
        Log.d(TAG, "Quering " + passData);
        return runQuery(count, size, passData);
    }

    @Override
    public List<T> runQuery(int count, int size, Cont<Long> passData) {
        Log.d(TAG, "Quering runQuery: " + passData);
        return DatabaseQueries.<T>getList(clazz, count, size, providerWhere, orderBy, passData);
    }

    /**
     * Works as a toggle: the first element equal to data is removed, and if none matches, data is
     * appended. Equality comes from T's equals.
     */
    public void toggleData(T data) {
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).equals(data)) {
                dataList.remove(i);
                return;
            }
        }
        dataList.add(data);
    }

    @Override
    public List<DatabaseQueries.OrderByQuery> getOrderBy() {
        return orderBy;
    }
}
