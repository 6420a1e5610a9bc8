/*
 * Stores measured delay strings in a SQLite table named "camera_info" with id, delay and extras
 * columns. The constructor opens a writable handle once and keeps it for insertDelay and
 * deleteById, while getDelays asks the helper for a handle on each call. insertDelay first counts
 * the rows through getDelays and removes the lowest id when more than ten exist, then adds the new
 * row. onCreate builds the schema the first time the database file is opened.
 */
package jk.cameradelaychecker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class CameraInfoDatabase extends SQLiteOpenHelper
{
    private SQLiteDatabase database;

    public CameraInfoDatabase(Context context) {
        // The database file is named "camera_info" at schema version 1, and the helper calls
        // onCreate only when that file has no schema yet.
        super(context, "camera_info", null, 1);
        database = getWritableDatabase();
    }

    public long insertDelay(String delay) {
        // Keep the table small by dropping the oldest entry
        if(getDelays().size() > 10)  {
            Log.d("mListView data query","SELECT MIN(id) FROM "+"camera_info");
            // MIN(id) yields a single row holding the smallest id, which is the oldest entry
            // because integer primary keys are assigned in rising order.
            Cursor cursor = database.rawQuery("SELECT MIN(id) FROM "+"camera_info", null);
            Log.d("LD BREAK POINT",cursor.getCount() + "");
            while(cursor.moveToNext()){
                if(!cursor.getString(0).trim().equals("")){
                    Log.i("CHECK POINT","204");
                    deleteById(cursor.getString(0));
                }
            }
            cursor.close();
        }
        ContentValues cv = new ContentValues();
        cv.put("delay", delay);

        return database.insert("camera_info", null, cv);
    }

    public ArrayList<String> getDelays() {
        ArrayList<String> delaysList = new ArrayList<String>();
        SQLiteDatabase db = getWritableDatabase();
        Log.d("mListView data query","SELECT delay FROM "+"camera_info");
        // Rows come back in the order SQLite returns them, and rows with a NULL delay are skipped,
        // so the list can be shorter than the table.
        Cursor dbCursor = db.rawQuery("SELECT delay FROM "+"camera_info", null);
        Log.d("LD BREAK POINT",dbCursor.getCount() + "");
        while (dbCursor.moveToNext()) {
            Log.d("LD BREAK POINT","303");
            Log.d("LD DB ID",dbCursor.getString(0) + "");
            String delay = dbCursor.getString(0);
            if (delay!=null) {
                Log.i("DB LIKE NAME",delay);
                delaysList.add(delay);
            }
        }
        dbCursor.close();
        return delaysList;
    }

    /**
     * Returns true when at least one row had the given id, and false when none matched.
     */
    public Boolean deleteById(String id)
    {
        String[] whereArgs = {id};
        int cnt = database.delete("camera_info", "id=?", whereArgs);
        return cnt > 0;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table "
                + "camera_info" + " ("
                + "id" + " integer primary key, "
                + "delay" + " text, "
                + "extras" + " text" + ");"
        );

        Log.d("DB_CREATED", "custom_pages");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
