/*
 * Reads app data through ORMLite DAOs obtained from DatabaseManager. It covers paged, filtered and
 * sorted lists, single-row lookups, favourites, address defaults and handling-fee rules. Paging
 * passes an inclusive end index: a start and end become OFFSET start and LIMIT end - start + 1,
 * either through setLimitAndOffset or in hand-built raw SQL. The product and favourite searches
 * build raw SQL with ? placeholders and a matching argument array. Property pairs fill the array
 * first and search terms fill the tail, so the array order must follow the placeholder order. Most
 * methods print SQLException and return null, 0, true or an empty value instead of throwing.
 */
package com.qualevio.hempelcd.database;

import android.util.Log;

import com.qualevio.hempelcd.Utils;
import com.qualevio.hempelcd.data.AdditionalCost;
import com.qualevio.hempelcd.data.Address;
import com.qualevio.hempelcd.data.DatabaseModel;
import com.qualevio.hempelcd.data.Favourite;
import com.qualevio.hempelcd.data.IdModel;
import com.qualevio.hempelcd.data.Multitint;
import com.qualevio.hempelcd.data.Order;
import com.qualevio.hempelcd.data.Product;
import com.qualevio.hempelcd.data.ProductSku;
import com.qualevio.hempelcd.data.User;
import com.qualevio.hempelcd.framework.Cont;
import com.qualevio.hempelcd.framework.OrdersManager;
import com.qualevio.hempelcd.framework.ProductProperty;
import com.qualevio.hempelcd.framework.Strings;
import com.qualevio.hempelcd.helpers.FunUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"ConstantConditions", "unchecked"})
public class DatabaseQueries {

	// One sort key for raw and builder queries; direction true means ascending, false descending.
	public static class OrderByQuery {
		String column;
		boolean direction;

		public OrderByQuery(String column, boolean direction) {
			this.direction = direction;
			this.column = column;
		}
	}

	// Table and column names spliced into the raw SQL of the product and favourite searches.
	private static String FAVS = "favourites";
	private static String PRODS = "products";
	private static String PRODS_ID = PRODS + ".id";
	private static String PROD_PROP = "productProperties";
	private static String PROD_SKUS = "productSkus";

	private static final String TAG = "DatabaseQueries";
	// Built lazily by getAllProperties and reused on later calls.
	private static PreparedQuery<ProductProperty> allPropertiesQuery;

	// The Where is set as is and orderBy must not be null; paging and the optional total count are
	// done by the QueryBuilder overload.
	public static <T extends DatabaseModel> List<T> getList(Class<T> clazz, int from, int to, Where where, List<OrderByQuery> orderBy, Cont<Long> resultSize) {
		Dao dao = DatabaseManager.dao(clazz);
		QueryBuilder qb = dao.queryBuilder();
		qb.setWhere(where);
		applyOrderByToBuilder(orderBy, qb);

		return getList(clazz, from, to, qb, resultSize);
	}

	// Keys are added in list order, so the first entry is the primary sort and later ones break
	// ties.
	private static <T extends DatabaseModel> void applyOrderByToBuilder(List<OrderByQuery> orderBy, QueryBuilder<T, Integer> qb) {
		for (int i = 0; i < orderBy.size(); ++i) {
			Log.d(TAG, String.format("Applying %s\n", orderBy.get(i).column));

			qb.orderBy(orderBy.get(i).column, orderBy.get(i).direction);
		}
	}

	// Builds a case-insensitive ORDER BY clause for raw SQL, e.g. [(name, true), (date, false)]
	// gives "ORDER BY name COLLATE NOCASE ASC, date COLLATE NOCASE DESC"; an empty list gives ""
	// so no dangling keyword is appended.
	private static <T extends IdModel> String getOrderByRaw(List<OrderByQuery> orderBy){

		StringBuilder sb = new StringBuilder("ORDER BY ");

		for (int i = 0; i < orderBy.size(); i ++) {
			OrderByQuery q = orderBy.get(i);
			sb.append(String.format("%s COLLATE NOCASE %s", q.column, q.direction?"ASC":"DESC"));
			if(i != orderBy.size() - 1){
				sb.append(", ");
			}

			Log.d(TAG, String.format("Applying %s\n", q.column));
		}

		return orderBy.size() > 0? sb.toString(): "";
	}

	// The third int is used as an inclusive end index, not a page size.
	public static <T extends DatabaseModel> List<T> getList(Class<T> clazz, int from, int size, QueryBuilder<T, Integer> qb, Cont<Long> resultSize) {
		try {

			// Counted before limit and offset are set, so resultSize holds the total number of
			// matches rather than the page length.
			if(resultSize != null){
				resultSize.value = qb.countOf();
				Log.d(TAG, "Query size: " + resultSize.value);
			}

			setLimitAndOffset(from, size, qb);

			Dao<T,Integer> dao = DatabaseManager.dao(clazz);
			return dao.query(qb.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	// A negative bound on either side disables paging and returns every row. Example: from 20, to
	// 39 gives OFFSET 20, LIMIT 20.
	private static <T extends DatabaseModel> void setLimitAndOffset(long from, long to, QueryBuilder<T, Integer> qb) throws SQLException {
		if(from >= 0 && to >= 0) {
			qb.offset(from);
			qb.limit(to - from + 1);
		}
	}

	// Matches orders with the given status id, newest "date" first; the two ints are passed on as
	// the start and inclusive end of the page.
	public static List<Order> getOrders(OrdersManager.OrderStatus status, int size, int to){

		return getListWith(Order.class, "statusId", status.getId(), "date", size, to);
	}

	private static <T extends DatabaseModel> List<T> getListWith(Class<T> clazz, String columnName, Object value){

		return getListWith(clazz, columnName, value, "timestamp");
	}

	private static <T extends DatabaseModel> List<T> getListWith(Class<T> clazz, String columnName, Object value, String orderByColumn) {

		return getListWith(clazz, columnName, value, orderByColumn, -1, -1);
	}

	// Passing -1 for both bounds returns all matches, as the shorter overloads do.
	private static <T extends DatabaseModel> List<T> getListWith(Class<T> clazz, String columnName, Object value, String orderByColumn, long from, long to) {
		try {
			QueryBuilder<T, Integer> qb = getQueryWith(clazz, columnName, value, orderByColumn);

			setLimitAndOffset(from, to, qb);
			Log.d(TAG, "Query limit from: " + from + " to: " + to);

			return DatabaseManager.dao(clazz).query(qb.prepare());

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return null;
	}

	private static <T extends DatabaseModel> QueryBuilder<T, Integer> getQueryWith(Class<T> clazz, String columnName, Object value, String orderByColumn) throws SQLException {
		QueryBuilder<T, Integer> qb = DatabaseManager.dao(clazz).queryBuilder();
		Where<T, Integer> where = qb.where();

		// Orders get two extra filters before the column match: inProgress must be false and the
		// status must not be WAITING.
		if(clazz == Order.class){
			where.eq("inProgress", false);

			where.and().not().eq("statusId", OrdersManager.OrderStatus.WAITING.getId());
		}
		qb.setWhere(where.and().eq(columnName, value));

		// Always descending on the given column.
		qb.orderBy(orderByColumn, false);
		return qb;
	}

	private static<T extends IdModel> List<T> getList(Class clazz) {
		try {
			Dao<T, Integer> dao = DatabaseManager.dao(clazz);
			return dao.queryForAll();
		} catch (SQLException e1) {
			e1.printStackTrace();
		}

		return null;
	}

	// getObjectById throws IndexOutOfBoundsException when no row has that id; that case is turned
	// into null here.
	public static <T extends IdModel> T getObjectByIdOrNull(Class<T> clazz, int id) {
		try {
			return getObjectById(clazz, id);
		} catch (IndexOutOfBoundsException e) {
			return null;
		}
	}

	public static <T extends IdModel> T getObjectById(Class<T> clazz, int id){
		Dao<T, Integer> dao = DatabaseManager.dao(clazz);
		QueryBuilder<T, Integer> qb = dao.queryBuilder();
		try {
			qb.setWhere(qb.where().eq(Strings.id, id));
			// get(0) throws on an empty result; callers that need null use getObjectByIdOrNull.
			return dao.query(qb.prepare()).get(0);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return null;
	}

	// The filters are combined as OR within a property type and AND across types. The count covers
	// all matches, and "size" is an inclusive end index.
	public static List<Product> getProductsWithPropertiesAndQuery(int from, int size, List<ProductProperty> properties, String searchQuery, List<OrderByQuery> orderBy, Cont<Long> count) {
		// Counts distinct property types; the HAVING clause needs at least this many matched types
		// per product.
		int numberOfAllCategories = FunUtils.groupBy(properties, new FunUtils.Function<ProductProperty, String>() {
			@Override
			public String apply(ProductProperty item) {
				return item.getType();
			}
		}).size();

		// An empty search string counts as no search, so no outer WHERE is added.
		if (searchQuery != null && searchQuery.length() == 0) {
			searchQuery = null;
		}

		StringBuilder whereAppendix = new StringBuilder();
		if (!properties.isEmpty()) {
			whereAppendix.append(" AND (");
			boolean first = true;
			for (ProductProperty property : properties) {
				if (!first) {
					whereAppendix.append(" OR ");
				}
				whereAppendix.append("(" + PROD_PROP + ".type=? AND " + PROD_PROP + ".value=?)");
				first = false;
			}
			whereAppendix.append(")");
		}

		// With properties, each product row joins its property rows and keeps those matching any
		// selected (type, value) pair, then groups by product. Example: {color=red, color=blue,
		// finish=gloss} has 2 types, so a product needs a red or blue color row and also a gloss
		// row.
		String filterQuery = "SELECT "

				+ PRODS + ".*"

			+ "  FROM "
			+ (properties.isEmpty() ? PRODS + " " : ("("
			+ PRODS + " JOIN " + PROD_PROP + " ON " + PRODS + ".id=" + PROD_PROP + ".product_id "
			+ whereAppendix.toString()
			+ ") GROUP BY " + PRODS_ID + " HAVING COUNT(DISTINCT " + PROD_PROP + ".type) >= " + numberOfAllCategories + " "));

		String[] searchTerms = new String[0];
		if (searchQuery != null) {
			searchTerms = SearchQueries.divideSearchQueryIntoAtomic(searchQuery);
			// The property-filtered rows are wrapped in a subquery so the search condition applies
			// to their product columns.
			filterQuery = "SELECT * FROM (" + filterQuery + ") WHERE ";
			try {
				filterQuery += SearchQueries.getSearchWhereString(searchTerms, Product.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		String everythingQuerySelect = filterQuery;
		everythingQuerySelect += getOrderByRaw(orderBy);

		// Counts the same filtered set without LIMIT, reusing args, so the same placeholders are
		// bound.
		String querySizeSelect = "SELECT COUNT(*) FROM (" + everythingQuerySelect + ");";
		// Example: from 0, size 19 gives LIMIT 20 OFFSET 0.
		String dataSelect = everythingQuerySelect + " LIMIT " + (size - from + 1) + " OFFSET " + from + ";";
		Log.d(TAG, dataSelect);

		// Two placeholders per property pair come first, matching their position in the JOIN
		// condition, followed by two per search term for the outer WHERE.
		String[] args = new String[properties.size() * 2 + (searchQuery != null ? searchTerms.length * 2 : 0)];
		for (int i = 0; i < properties.size(); i++) {
			Log.d(TAG, "Getting products with " + properties.get(i).getType() + " " + properties.get(i).getValue());
			args[i * 2] = properties.get(i).getType();
			args[i * 2 + 1] = properties.get(i).getValue();
		}
		// Terms fill the tail from the end, so they land in reverse order. Each term's two slots
		// (name and productCode) stay adjacent, and because the term groups are joined with AND,
		// the reversed order gives the same rows.
		for (int i = 0; i < searchTerms.length; ++i) {
			if (searchQuery != null)
				args[args.length - i * 2 - 1] = "%" + searchTerms[i] + "%";
			if (searchQuery != null)
				args[args.length - i * 2 - 2] = "%" + searchTerms[i] + "%";
		}

		Dao dao = DatabaseManager.dao(Product.class);
		try {
			GenericRawResults<Product> result = dao.queryRaw(dataSelect, dao.getRawRowMapper(), args);
			List<Product> list = result.getResults();

			if(count != null){
				count.value = dao.queryRawValue(querySizeSelect, args);
			}

			// The raw results are closed only after the list and the count have been read.
			result.close();
			return list;
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	// Runs the same product filter as getProductsWithPropertiesAndQuery, then returns favourites
	// whose SKU belongs to a matching product; ordering, paging and count apply to favourite rows.
	public static List<Favourite> getFavouriteProductsWithPropertiesAndQuery(int from, int size, List<ProductProperty> properties, String searchQuery, List<OrderByQuery> orderBy, Cont<Long> count) {
		int numberOfAllCategories = FunUtils.groupBy(properties, new FunUtils.Function<ProductProperty, String>() {
			@Override
			public String apply(ProductProperty item) {
				return item.getType();
			}
		}).size();

		if (searchQuery != null && searchQuery.length() == 0) {
			searchQuery = null;
		}

		StringBuilder whereAppendix = new StringBuilder();
		if (!properties.isEmpty()) {
			whereAppendix.append(" AND (");
			boolean first = true;
			for (ProductProperty property : properties) {
				if (!first) {
					whereAppendix.append(" OR ");
				}
				whereAppendix.append("(" + PROD_PROP + ".type=? AND " + PROD_PROP + ".value=?)");
				first = false;
			}
			whereAppendix.append(")");
		}

		String productsQuery = "SELECT "

				+ PRODS + ".*"

			+ " FROM "
			+ (properties.isEmpty() ? PRODS + " " : ("("
			+ PRODS + " JOIN " + PROD_PROP + " ON " + PRODS + ".id=" + PROD_PROP + ".product_id "
			+ whereAppendix.toString()
			+ ") GROUP BY " + PRODS_ID + " HAVING COUNT(DISTINCT " + PROD_PROP + ".type) >= " + numberOfAllCategories + " "));

		String[] searchTerms = new String[0];
		if (searchQuery != null) {
			searchTerms = SearchQueries.divideSearchQueryIntoAtomic(searchQuery);
			productsQuery = "SELECT * FROM (" + productsQuery + ") WHERE ";
			try {
				productsQuery += SearchQueries.getSearchWhereString(searchTerms, Product.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		// Favourites reach products through productSkus; the JOINs let orderBy columns refer to
		// sku or product columns as well.
		String favouritesQuery = "SELECT " + FAVS + ".* FROM " + FAVS + " JOIN " + PROD_SKUS + " on " + FAVS + ".productSkuId=" + PROD_SKUS + ".id" +
				" JOIN " + PRODS + " on " + PROD_SKUS + ".product_id=" + PRODS + ".id " +
				"WHERE " + PROD_SKUS + ".product_id in (SELECT id FROM (" + productsQuery + ")) ";

		String everythingQuerySelect = favouritesQuery;
		everythingQuerySelect += getOrderByRaw(orderBy);

		String querySizeSelect = "SELECT COUNT(*) FROM (" + everythingQuerySelect + ");";
		String dataSelect = everythingQuerySelect + " LIMIT " + (size - from + 1) + " OFFSET " + from + ";";
		Log.d(TAG, dataSelect);

		// Built exactly as in the product search, since the favourites wrapper adds no
		// placeholders of its own.
		String[] args = new String[properties.size() * 2 + (searchQuery != null ? searchTerms.length * 2 : 0)];
		for (int i = 0; i < properties.size(); i++) {
			Log.d(TAG, "Getting products with " + properties.get(i).getType() + " " + properties.get(i).getValue());
			args[i * 2] = properties.get(i).getType();
			args[i * 2 + 1] = properties.get(i).getValue();
		}
		for (int i = 0; i < searchTerms.length; ++i) {
			if (searchQuery != null)
				args[args.length - i * 2 - 1] = "%" + searchTerms[i] + "%";
			if (searchQuery != null)
				args[args.length - i * 2 - 2] = "%" + searchTerms[i] + "%";
		}

		Dao dao = DatabaseManager.dao(Favourite.class);
		try {
			GenericRawResults<Favourite> result = dao.queryRaw(dataSelect, dao.getRawRowMapper(), args);
			List<Favourite> list = result.getResults();

			if(count != null){
				count.value = dao.queryRawValue(querySizeSelect, args);
			}

			result.close();
			return list;
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	// Returns 0 on error, which cannot be told apart from "no such multitint".
	public static long countMultitintsById(int id) {
		try {
			return DatabaseManager.dao(Multitint.class).queryBuilder()
					.where().eq(Strings.id, id)
					.countOf();
		} catch (SQLException e) {
			e.printStackTrace();
			return 0;
		}
	}

	public static long countFavouritesByProductSkuAndMultitint(ProductSku productSku, Multitint multitint) {
		try {
			return favouritesWhere(productSku.id, multitint).countOf();
		} catch (SQLException e) {
			e.printStackTrace();
			return 0;
		}
	}

	// A null multitint matches only favourites whose multitint column is NULL, so an untinted
	// favourite is kept apart from tinted ones of the same SKU.
	private static Where<Favourite, Integer> favouritesWhere(long productSkuId, Multitint multitint) throws SQLException {
		Where<Favourite, Integer> where = DatabaseManager.dao(Favourite.class).queryBuilder()
				.where().eq(Strings.favouriteProductSku, productSkuId);
		if (multitint != null) {
			where.and().eq(Strings.favouriteMultitint, multitint.id);
		} else {
			where.and().isNull(Strings.favouriteMultitint);
		}
		return where;
	}

	// The id of the stored favourite matched as in countFavouritesByProductSkuAndMultitint, or 0
	// when there is none.
	public static int getFavouriteIdByProductSkuAndMultitint(int productSkuId, Multitint multitint) {
		try {
			Favourite favourite = favouritesWhere(productSkuId, multitint).queryForFirst();
			return favourite == null ? 0 : favourite.id;
		} catch (SQLException e) {
			e.printStackTrace();
			return 0;
		}
	}

	// Uses the same criteria as favouritesWhere on a DeleteBuilder. It returns true even when no
	// row matched, and false only on SQLException.
	public static boolean deleteFavouritesByProductSkuAndMultitint(long productSkuId, Multitint multitint) {
		try {
			DeleteBuilder<Favourite, Integer> db = DatabaseManager.dao(Favourite.class).deleteBuilder();
			Where<Favourite, Integer> where = db.where().eq(Strings.favouriteProductSku, productSkuId);
			if (multitint != null) {
				where.and().eq(Strings.favouriteMultitint, multitint.id);
			} else {
				where.and().isNull(Strings.favouriteMultitint);
			}
			db.delete();
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}

	public static List<ProductProperty> getAllProperties() {
		Dao<ProductProperty, Integer> d = DatabaseManager.dao(ProductProperty.class);
		try {
			// Grouping by type yields one representative row per property type.
			if (allPropertiesQuery == null)
				allPropertiesQuery = d.queryBuilder()
						.groupBy(Strings.type)
						.prepare();
			return d.query(allPropertiesQuery);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static List<String> getAllCategories() {
		Dao<Product, Integer> d = DatabaseManager.dao(Product.class);
		try {
			// Only the category column is loaded, so each returned Product is a carrier for one
			// distinct category value.
			List<Product> products = d.query(d.queryBuilder()
					.selectColumns("category")
					.groupBy(Strings.category)
					.distinct()
					.prepare());
			List<String> ret = new ArrayList<String>();
			for (Product product : products) {
				ret.add(product.getCategory());
			}
			return ret;
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	// The address is saved before the loop compares ids, then every other default is cleared. If
	// that query fails, this address is still marked default, so more than one default may remain.
	public static void setDefaultAddress(Address address) {
		address.save();
		try {
			for (Address a: DatabaseManager.dao(Address.class).queryForEq("isDefault", true)) {
				if (a.getId() != address.getId()) {
					a.isDefault = false;
					a.save();
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		address.isDefault = true;
		address.save();
	}

	public static Address getDefaultAddress() {
		try {
			List<Address> addresses = DatabaseManager.dao(Address.class).queryForEq("isDefault", true);
			if (addresses.size() > 0)
				return addresses.get(0);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Never returns null; with no default stored, the result is a new, unsaved Address.
		return new Address();
	}

	public static String[] getAllPropertiesValuesFor(String type) {
		Dao<ProductProperty, Integer> d = DatabaseManager.dao(ProductProperty.class);
		try {
			QueryBuilder<ProductProperty, Integer> qb = d.queryBuilder();
			Log.d(TAG, "Looking for " + type);
			qb.setWhere(qb.where().eq("type", type));
			// kept local so the cached all-properties query is not replaced
			PreparedQuery<ProductProperty> valuesQuery = qb.groupBy("value")
					.prepare();
			List<ProductProperty> allProperties = d.query(valuesQuery);
			// Slot 0 holds "" ahead of the distinct values, e.g. two values give {"", v1, v2}; on
			// error only {""} is returned.
			String[] ret = new String[allProperties.size() + 1];
			ret[0] = "";
			for (int i = 0; i < allProperties.size(); ++i)
				ret[i + 1] = allProperties.get(i).getValue();
			return ret;
		} catch (SQLException e) {
			e.printStackTrace();
			return new String[]{""};
		}
	}

	// Only the first AdditionalCost row counts. A "volume" type compares the basket's total
	// quantity, an "amount" type its payment, and any other type compares 0. Example: threshold
	// 100, d 1.0, payment 120 gives true. No cost rows or a query error also give true.
	public static boolean isHandlingFeeThresholdReached(double d) {
		Order basket = User.getBasketOrder();
		try {
			List<AdditionalCost> list = DatabaseManager.dao(AdditionalCost.class).queryForAll();
			if (list.isEmpty()) return true;
			AdditionalCost cost = list.get(0);
			double v = 0;
			if (cost.getType().toLowerCase().equals(Strings.volume))
				v = basket.getTotalQuantity();
			else if (cost.getType().toLowerCase().equals(Strings.amount))
				v = basket.getTotalData().payment;
			return v >= cost.getThreshold() * d;
		} catch (SQLException e) {
			e.printStackTrace();
			return true;
		}
	}

	public static double getHandlingFeeValue() {
		Double fee = getHandlingFee();
		return fee == null ? 0: fee;
	}

	// Returns null when the client has no handling fee or on error, 0.0 when the threshold is
	// reached or no cost row exists, and otherwise the first row's charge.
	public static Double getHandlingFee() {
		if (!User.getClientDetails().isIncludeHanlingFee())
			return null;
		try {
			if (isHandlingFeeThresholdReached(1.0))
				return 0.0;
			List<AdditionalCost> list = DatabaseManager.dao(AdditionalCost.class).queryForAll();
			if (!list.isEmpty())
				return list.get(0).getCharge();
			else
				return 0.0;
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	// The search text is bound through SelectArg as %text% against orderNumber; an empty or null
	// query filters by status only.
	public static List<Order> getOrdersWithQuery(int position, int to, String query, List<OrderByQuery> orderBy, OrdersManager.OrderStatus status, Cont<Long> count) {
		QueryBuilder<Order, Integer> queryBuilder = DatabaseManager.dao(Order.class).queryBuilder();
		Where<Order, Integer> where = null;
		try {
			where = queryBuilder.where()
					.eq("statusId", status.getId());
			if(query != null && !query.isEmpty()){
				where = where.and().like("orderNumber", new SelectArg("%" + query + "%"));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		queryBuilder.setWhere(where);
		applyOrderByToBuilder(orderBy, queryBuilder);

		return getList(Order.class, position, to, queryBuilder, count);
	}

	// Picks the SKU with the multitint's product id and a color equal to its base, taking the
	// first after sorting with Utils.SKU_COMPARATOR; null if none. Unlike most methods here, a
	// SQLException is rethrown unchecked.
	public static ProductSku getSkuForMultitint(Multitint multitint) {
		QueryBuilder<ProductSku, Integer> qb = DatabaseManager.dao(ProductSku.class).queryBuilder();
		List<ProductSku> skus;
		try {
			qb.where().eq(Strings.productId, multitint.getProductId())
				.and().eq(Strings.color, multitint.getBase());
			skus = qb.query();
			Collections.sort(skus, Utils.SKU_COMPARATOR);
			if (skus.size() > 0)
				return skus.get(0);
			else
				return null;
		} catch (SQLException e) {
			e.printStackTrace();
			throw new RuntimeException("Unable to get sku for multitint " + multitint, e);
		}
	}


}
