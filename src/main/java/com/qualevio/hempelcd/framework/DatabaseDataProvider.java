/*
 * Adds to DataProvider the direct database query and the orderings that query applies.
 */
package com.qualevio.hempelcd.framework;

import com.qualevio.hempelcd.data.DatabaseModel;
import com.qualevio.hempelcd.database.DatabaseQueries;

import java.util.List;

public interface DatabaseDataProvider<T extends DatabaseModel> extends DataProvider<T> {
    List<T> runQuery(int count, int size, Cont<Long> passData);

    List<DatabaseQueries.OrderByQuery> getOrderBy();
}
