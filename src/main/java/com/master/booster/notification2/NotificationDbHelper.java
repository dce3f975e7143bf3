/*
 * A single SQLiteOpenHelper for the notification.db file at schema version 1, whose onCreate
 * builds the notification table that NotificationDao reads and writes.
 */
package com.master.booster.notification2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NotificationDbHelper extends SQLiteOpenHelper {

  private static NotificationDbHelper instance;
  private static Context appContext;
  private static int version = 1;
  public static String tableName = "notificationInfo_table";


  /**
   * Autoincrement id plus four TEXT columns; IF NOT EXISTS lets the statement run without error
   * when the table already exists.
   */
  private final static String createSql = "create table IF NOT EXISTS " + tableName+
          " (id INTEGER PRIMARY KEY AUTOINCREMENT," +
          "packageName TEXT," +
          "title TEXT," +
          "message TEXT," +
          "postTime TEXT" +
          ")";

  private NotificationDbHelper(Context context) {
    super(context, "notification.db", null, version);
  }

  public static NotificationDbHelper getInstance(Context context) {
    if (instance == null) {
      instance = new NotificationDbHelper(context);
      appContext = context;
    }

    return instance;
  }


    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createSql);
    }

    /**
     * Empty, so raising version leaves the existing table and its rows unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
