/*
 * A process-wide singleton that opens the ORMLite helper lazily, for either the default or the
 * test database, and caches one DAO per entity class. getInstance(Context, boolean) has to run
 * once with a non-null context, because getCurrentInstance passes null and relies on the stored
 * application context. The helper is picked from isTest on the first DAO request and is then kept.
 * The static helpers dao, getWhere and assignEmptyForeignCollection all go through the DAO cache.
 */
package com.qualevio.hempelcd.database;

import android.content.Context;
import android.util.Log;

import androidx.core.util.Pair;

import com.qualevio.hempelcd.data.IdModel;
import com.qualevio.hempelcd.data.User;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class DatabaseManager {

  public static final String TAG = "DatabaseManager";
  private static boolean enableLog = false;

  private static DatabaseManager instance;
  /**
   * DAOs stay cached until clearDaos is called, so repeat lookups do not go back to the helper.
   */
  private Map<Class, Dao> daoMap = new HashMap<>();
  private DatabaseHelper helperInstance;
  private Context ctx;
  /**
   * This map is filled once, when the singleton is created, from the same provider the helpers
   * use.
   */
  private Map<String, Class> tableNameToClassMap = new HashMap<>();

  private boolean isTest = false;

  public static DatabaseManager getInstance(Context context) {
    // Passing on the current flag stops the one-argument call from resetting test mode; before any
    // instance exists, the flag defaults to false.
    return getInstance(context, instance != null && instance.isTest);
  }

  public static DatabaseManager getInstance(Context context, boolean isTest) {

    if (instance == null) {
      instance = new DatabaseManager();
      for (Pair<Class, String> pair : DatabaseHelperAbstract.makeClassProvider().getTableClasses()) {
        if (enableLog) Log.d(TAG, "adding pair <" + pair.second + ">, <" + pair.first + "> to table - class map");
        instance.tableNameToClassMap.put(pair.second, pair.first);
      }
    }
    // The flag is overwritten on every call, but it only has an effect until helperInstance has
    // been created.
    instance.isTest = isTest;
    if (context != null) {
      // Storing the application context means a passed-in Activity is not kept alive by the
      // singleton.
      instance.ctx = context.getApplicationContext();
    }
    return instance;
  }

  public void clearDatabase() {
    // Makes sure the helper exists before it is used to clear the tables.
    getInstance();
    helperInstance.clearDatabase(ctx);
  }

  public static DatabaseManager getCurrentInstance() {
    return getInstance(null);
  }

  private DatabaseHelper getInstance() {
    if (enableLog) Log.d(TAG, "Getting instance of DatabaseHelper");
    if (helperInstance == null) {
      // OpenHelperManager returns a shared helper for the given class, so this chooses between the
      // database.db and database_test.db files.
      helperInstance = isTest ? OpenHelperManager.getHelper(ctx, DatabaseHelperTest.class) : OpenHelperManager.getHelper(ctx, DatabaseHelperDefault.class);
    }
    return helperInstance;
  }

  public <T> Dao<T, Integer> getDao(String tableName) {
    // The name must be one of the provider's keys, for example "products" resolves to
    // Product.class.
    Dao<T, Integer> daoResult = getClassDao(tableNameToClassMap.get(tableName));
    if (enableLog) Log.d(TAG, "getDao: returning " + daoResult + " for " + tableName);
    return daoResult;
  }

  public <T, ID> Dao<T, ID> getClassDao(Class clazz) {
    if (enableLog) Log.d(TAG, "Getting instance of ClassDao for class " + clazz.getSimpleName());
    Dao<T, ID> dao = daoMap.get(clazz);
    if (dao != null) {
      if (enableLog) Log.d(TAG, "ClassDao " + clazz.getSimpleName() + " already exists, returning");
      return dao;
    } else {
      try {
        // If this fails, null is returned and nothing is cached, so the next call tries again.
        dao = getInstance().getDao(clazz);
        daoMap.put(clazz, dao);
        if (enableLog) Log.d(TAG, "ClassDao " + clazz.getSimpleName() + " received successfully");
        return dao;
      } catch (SQLException e) {
        e.printStackTrace();
        Log.e(TAG, "ClassDao " + clazz.getSimpleName() + " cannot be received");
        return null;
      }
    }
  }

  public static void assignEmptyForeignCollection(IdModel model, String field) {
    try {
      // The DAO is chosen by the model's runtime class.
      getCurrentInstance().getClassDao(model.getClass()).assignEmptyForeignCollection(model, field);
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

  public static <T> Dao<T, Integer> dao(Class<T> clazz) {
    return getCurrentInstance().getClassDao(clazz);
  }

  public static <T> Where<T, Integer> getWhere(Class<T> clazz) {
    // Returns a new, empty where clause for the caller to build on and run.
    return dao(clazz).queryBuilder().where();
  }

  public interface TableClassProvider {

    Collection<Pair<Class, String>> getTableClasses();
  }

  private DatabaseManager() {
  }

  public void clear() {
    // The user is logged out before the tables are emptied. helperInstance must already exist,
    // which happens after an earlier DAO request.
    User.logOut();
    helperInstance.clearDatabase(ctx);
  }

  public Context getContext() {
    return ctx;
  }

  public static void clearDaos() {
    DatabaseManager current = getCurrentInstance();
    // After this, the next getClassDao call asks the helper for a new DAO.
    current.daoMap.clear();
  }

  public static void setLocale(String lang) {
    // The language is set on the client details first, and then the logged-in user is saved.
    User.getClientDetails().setLang(lang);
    User.getLoggedUser().save();
  }
}
