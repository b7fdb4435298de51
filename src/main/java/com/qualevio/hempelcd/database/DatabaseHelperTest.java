/*
 * Helper bound to database_test.db, which DatabaseManager uses when its test flag is on.
 */
package com.qualevio.hempelcd.database;

import android.content.Context;

public class DatabaseHelperTest extends DatabaseHelperAbstract {

  public DatabaseHelperTest(Context context) {
    super(context, "database_test.db");
  }
}
