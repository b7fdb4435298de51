/*
 * Helper bound to database.db, which DatabaseManager uses when its test flag is off.
 */
package com.qualevio.hempelcd.database;

import android.content.Context;

public class DatabaseHelperDefault extends DatabaseHelperAbstract {

  public DatabaseHelperDefault(Context context) {
    super(context, "database.db");
  }
}
