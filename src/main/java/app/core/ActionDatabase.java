package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The record of identifier reads and other actions (action name, time in millis) that the
 * "bylawsdk" binder counts for plug-ins. openDatabase and closeDatabase pair up; the database stays
 * open while any user holds it.
 */
public class ActionDatabase extends SQLiteOpenHelper {
    public static final String TABLE = "actions";
    private static ActionDatabase instance;
    private int openCount;
    private SQLiteDatabase database;

    private ActionDatabase(Context context) {
        super(context, "bylaw_actions.db", null, 1);
    }

    public static synchronized ActionDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new ActionDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (action TEXT NOT NULL, time INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized SQLiteDatabase openDatabase() {
        if (openCount == 0) {
            database = getWritableDatabase();
        }
        openCount++;
        return database;
    }

    public synchronized void closeDatabase() {
        if (openCount > 0 && --openCount == 0) {
            database.close();
            database = null;
        }
    }

    public void insert(String action, long time) {
        ContentValues values = new ContentValues();
        values.put("action", action);
        values.put("time", time);
        try {
            openDatabase().insert(TABLE, null, values);
        } finally {
            closeDatabase();
        }
    }
}
