/*
 * Subclasses SQLiteException, with one constructor taking a message and one taking none.
 */
package jp.co.obraria.nazo.android.util.db;

import android.database.sqlite.SQLiteException;

public class SQLiteAssetException extends SQLiteException {
  public SQLiteAssetException() {}
  public SQLiteAssetException(String error) {
    super(error);
  }
}
