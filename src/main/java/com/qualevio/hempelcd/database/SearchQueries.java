/*
 * Builds product searches from whitespace-separated words and keeps a bounded search history. Each
 * word is wrapped in % wildcards and must appear in name or productCode, with the word conditions
 * ANDed together. getSearchWhereString renders the same condition as SQL with ? placeholders for
 * the raw queries in DatabaseQueries. getLastQueries first prunes the history, then returns recent
 * matches.
 */
package com.qualevio.hempelcd.database;

import android.util.Log;

import com.qualevio.hempelcd.data.DatabaseModel;
import com.qualevio.hempelcd.data.Product;
import com.qualevio.hempelcd.data.SearchHistory;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SearchQueries {

	private static final String TAG = "SearchQueries";
	/**
	 * History rows kept by cleanOldQueries, and the number of suggestions returned by
	 * getSearchHistory.
	 */
	private static long LAST_QUERY_DATA_SIZE = 100;
	private static long LAST_QUERY_SINGLE_SHOW = 5;

	public static List<Product> searchForContains(String query) {
		String[] queryAsParts = divideSearchQueryIntoAtomic(query);

		return searchForExact(queryAsParts);
	}

	/**
	 * Example: "red paint" gives {"%red%", "%paint%"}. Leading whitespace makes Java's split keep
	 * an empty first element, which becomes "%%" and matches every non-null value; null gives an
	 * empty array.
	 */
	public static String[] divideSearchQueryIntoAtomic(String query) {
		final String whitespaceDelimeter = "\\s+";

		String[] split;

		if (query == null) {
			split = new String[0];
		} else {
			split = query.split(whitespaceDelimeter);
		}

		for (int i = 0; i < split.length; ++i) {
			split[i] = "%" + split[i] + "%";
		}

		return split;
	}

	/**
	 * An empty array returns every product, and an error returns an empty list rather than null.
	 */
	public static List<Product> searchForExact(String[] queryAsParts) {
		Dao<Product, Integer> dao = DatabaseManager.dao(Product.class);
		try {
			if(queryAsParts.length == 0)
				return dao.queryForAll(); // Let's show all products instead of nothing if user did not type in anything.
			QueryBuilder<Product, Integer> productQueryBuilder = dao.queryBuilder();

			getSearchWhere(queryAsParts, productQueryBuilder);

			PreparedQuery<Product> preparedQuery = productQueryBuilder.prepare();
			return dao.query(preparedQuery);

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return new ArrayList<>();
	}

	private static void getSearchWhere(String[] words, QueryBuilder<Product, Integer> qb) throws SQLException {
		Where<Product, Integer> where = qb.where();

		for (int i = 0; i < words.length; ++i) {
			where.like("name", new SelectArg(words[i])).or().like("productCode", new SelectArg(words[i]));

			// From the second word on, and(2) merges the two newest clauses, giving (w0) AND (w1)
			// AND ... with each group being name OR productCode.
			if(i != 0)
				where.and(2);
		}
	}

	public static <T extends DatabaseModel> String getSearchWhereString(String[] words, Class<T> clazz) throws SQLException {
		QueryBuilder<T, Integer> qb = DatabaseManager.dao(clazz).queryBuilder();
		Where<T, Integer> where = qb.where();

		for (int i = 0; i < words.length; ++i) {
			where.like("name", words[i]).or().like("productCode", words[i]);

			if(i != 0)
				where.and(2);
		}

		String statement = where.getStatement();
		// Each quoted '%word%' becomes " ? ", so the caller must bind two arguments per word in
		// order: name, then productCode.
		statement = statement.replaceAll("('%\\S+%')", " ? ");
		Log.d(TAG, statement);
		return statement;
	}

	public static List<String> getLastQueries(String searchText) {
		List<String> list = new ArrayList<>();
		try {
			Dao<SearchHistory, Integer> dao = DatabaseManager.dao(SearchHistory.class);
			// Pruning runs before the lookup, so suggestions come only from the newest 100
			// entries.
			cleanOldQueries(dao);
			List<SearchHistory> results = getSearchHistory(searchText, dao);

			applyResults(list, results);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	private static void applyResults(List<String> list, List<SearchHistory> results) {
		for (SearchHistory result : results) {
			list.add(result.query);
		}
	}

	/**
	 * False on error as well as when an exact match exists.
	 */
	public static boolean isQueryNew(String query) {
		try {
			return DatabaseManager.dao(SearchHistory.class).queryForEq("query", new SelectArg(query)).isEmpty();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	private static List<SearchHistory> getSearchHistory(String searchText, Dao<SearchHistory, Integer> dao) throws SQLException {
		return dao.query(dao.queryBuilder()
				.orderBy("timestamp", false)
				.limit(LAST_QUERY_SINGLE_SHOW)
				.where()
				.like("query", new SelectArg("%" + searchText + "%"))
				.prepare());
	}

	/**
	 * Newest first, skipping the first 100; LIMIT -1 means no upper bound in SQLite, so every
	 * older entry is deleted.
	 */
	private static void cleanOldQueries(Dao<SearchHistory, Integer> dao) throws SQLException {
		dao.delete(dao.query(dao.queryBuilder()
				.orderBy("timestamp", false)
				.offset(LAST_QUERY_DATA_SIZE)
				.limit(-1L)
				.prepare()));
	}
}
