/*
 * Creates, drops and empties an ORMLite table for each class that a TableClassProvider lists,
 * inside an SQLite file whose name the caller picks, at schema version 35. onCreate creates every
 * table. onUpgrade drops every table and then creates them again, so stored rows do not survive an
 * upgrade. clearDatabase keeps the tables and deletes their rows. An error on one table is printed
 * and the loop goes on with the next one.
 */
package com.qualevio.hempelcd.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.core.util.Pair;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

public abstract class DatabaseHelper extends OrmLiteSqliteOpenHelper {

  public static final String TAG = "DatabaseHelper";
  /**
   * Raising this number makes Android call onUpgrade on existing installs, which rebuilds every
   * listed table from empty.
   */
  private static final int DATABASE_VERSION = 35;

  private DatabaseManager.TableClassProvider classProvider;
  private String databaseName;
  private boolean enableLog = false;

  public DatabaseHelper(Context context, String databaseName, DatabaseManager.TableClassProvider classProvider) {
    super(context, databaseName, null, DATABASE_VERSION);
    this.classProvider = classProvider;
    this.databaseName = databaseName;
  }

  @Override public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
    try {
      Log.i(TAG, "onCreate");
      createOrDropTables(true, false);
    } catch (SQLException e) {
      Log.e(TAG, "Can't create database", e);
      throw new RuntimeException(e);
    }
  }

  // Clearing takes precedence over creating; with both flags false the tables are dropped.
  private void createOrDropTables(boolean createTables, boolean clearTables) {
    // Tables are handled in the provider's list order; the name in the pair's second slot is only
    // used by DatabaseManager, not here.
    for (Pair<Class, String> pair : classProvider.getTableClasses()) {
      if (enableLog) Log.d(TAG, "Create / drop " + createTables + " of table " + pair.first.getSimpleName());
      try {
        if (clearTables) {
          TableUtils.clearTable(connectionSource, pair.first);
        } else if (createTables) {
          TableUtils.createTable(connectionSource, pair.first);
        } else {
          // Passing true tells ORMLite to ignore errors, so dropping a table that does not exist
          // does not stop the loop.
          TableUtils.dropTable(connectionSource, pair.first, true);
        }
      } catch (java.sql.SQLException e) {
        // Per-table failures are only printed, so the remaining tables are still processed and
        // nothing is reported to the caller.
        e.printStackTrace();
      }
    }
  }

  @Override public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    try {
      Log.i(TAG, "onUpgrade");
      // The drop must come before onCreate; otherwise createTable would hit tables that already
      // exist.
      createOrDropTables(false, false);
      onCreate(db, connectionSource);
    } catch (SQLException e) {
      Log.e(TAG, "Can't drop databases", e);
      throw new RuntimeException(e);
    }
  }

  @Override public <D extends Dao<T, ?>, T> D getDao(Class<T> clazz) throws java.sql.SQLException {
    if (enableLog) Log.d(TAG, "returning dao for class " + clazz);
    return super.getDao(clazz);
  }

  public void clearDatabase(Context context) {
    // Because clearing wins over creating, the tables stay in place and only their rows are
    // removed.
    createOrDropTables(true, true);
  }
}
