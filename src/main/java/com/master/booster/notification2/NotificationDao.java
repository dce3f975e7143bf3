/*
 * Stores notification records in the SQLite table that NotificationDbHelper creates, through one
 * process-wide instance whose public methods are all synchronized. Each operation increments a
 * shared reference count, gets the writable database, runs its SQL and then calls release, which
 * closes the database once the count falls back to zero. Rows come back as JSON objects with
 * packageName, title, message and postTime keys.
 */
package com.master.booster.notification2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

import com.master.booster.config.DebugFlags;

public class NotificationDao {
  private static final String tag = "b";
  /**
   * Number of operations currently holding the database; release closes it when this reaches zero.
   */
  private AtomicInteger refCount;
  private Context context;

  private NotificationDbHelper helper;
  /**
   * Shared handle, reused while the count stays above zero and reopened through the helper
   * otherwise.
   */
  private SQLiteDatabase database;
  private static NotificationDao instance;

  private NotificationDao(Context context) {
    refCount = new AtomicInteger();
    helper = NotificationDbHelper.getInstance(context);
    this.context = context;
  }

  /**
   * The first caller's context builds the instance; later contexts are ignored.
   */
  public synchronized static NotificationDao getInstance(Context context) {
    if (instance == null) {
      instance = new NotificationDao(context);
    }

    return instance;
  }

  public synchronized List<JSONObject> queryAll() {
    List<JSONObject> notificationList = new ArrayList<>();
    try {
      // Only the 0-to-1 transition opens the database; an operation that starts while another
      // holds it reuses the open handle.
      if (refCount.incrementAndGet() == 1) {
        database = helper.getWritableDatabase();
      }
      if (database == null) return null;

        Cursor cursor = database.rawQuery("SELECT * FROM " + NotificationDbHelper.tableName,null);
        JSONObject jsonObject ;
        while (cursor.moveToNext()){
            jsonObject = new JSONObject();
            jsonObject.put("packageName",cursor.getString(cursor.getColumnIndex("packageName")));
            jsonObject.put("title",cursor.getString(cursor.getColumnIndex("title")));
            jsonObject.put("message",cursor.getString(cursor.getColumnIndex("message")));
            jsonObject.put("postTime",cursor.getString(cursor.getColumnIndex("postTime")));
            if (DebugFlags.enabled) {
                Log.d(tag, "selectNotification jsonObject:" + jsonObject.toString());
            }
            notificationList.add(jsonObject);
        }
        cursor.close();
        // Balances the increment made on entry, closing the database if no other operation still
        // holds it.
        release();
    } catch (JSONException jsonException) {
      jsonException.printStackTrace();
      if (DebugFlags.enabled) {
          Log.d(tag, "exception jsonException:" + jsonException.getMessage());
      }
    }

    // Empty when the table has no rows; after a JSON error it holds the rows converted before that
    // error.
    return notificationList;
  }

  public synchronized void deleteByPackage(String pkg) {
    if ((helper != null)) {
      refCount.incrementAndGet();
      database = helper.getWritableDatabase();
      if (database != null) {
          // Checks for a matching row first, so the DELETE runs only when the package has stored
          // rows; pkg is bound as an argument, not concatenated.
          Cursor cursor = database.rawQuery("SELECT * FROM " + NotificationDbHelper.tableName + " where packageName = ?",new String[] {pkg});
          if (!cursor.moveToFirst()) {
              cursor.close();
              release();
              return;
          }
          cursor.close();
          database.execSQL("delete from " + NotificationDbHelper.tableName + " where packageName = ?", new String[]{pkg});
          release();
        }
      }
  }

  public synchronized void insert(String pkg, String title,String message,long postTime) {
      if (DebugFlags.enabled) {
          Log.d(tag, "packageName:" + pkg + ",title:" + title + ",postTime:" + postTime);
      }
      if ((helper != null)) {
      if (refCount.incrementAndGet() == 1) {
        database = helper.getWritableDatabase();
      }
      if (database == null) return;
        String []array = new String[4];
        array[0]=pkg;
        array[1]=title;
        array[2]=message;
        // Stored as decimal text, e.g. 1700000000000L becomes "1700000000000", matching the TEXT
        // column.
        array[3]=postTime+"";
        // Values go in as bound arguments; the id column fills itself through autoincrement.
        database.execSQL("INSERT INTO " + NotificationDbHelper.tableName + " ( packageName,title,message,postTime )" +
                "VALUES (?,?,?,?)", array);
      release();
    }
  }


    public synchronized void deleteAll() {
        if ((helper != null)) {
            refCount.incrementAndGet();
            database = helper.getWritableDatabase();
            if (database != null) {
                database.execSQL("delete from " + NotificationDbHelper.tableName);
                release();
            }
        }
    }


  /**
   * Each call must match one earlier increment, so the database closes only when the last holder
   * finishes; the next operation reopens it.
   */
  public synchronized void release() {
    if (refCount.decrementAndGet() == 0) {
      database.close();
    }
  }
}
