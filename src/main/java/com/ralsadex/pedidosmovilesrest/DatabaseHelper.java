/*
 * Opens or creates the SQLite database "dboffline" at schema version 1. The three callbacks only
 * log, so no tables are created or changed here. onUpgrade would only run if the version passed to
 * super were raised above 1.
 */
package com.ralsadex.pedidosmovilesrest;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper  extends SQLiteOpenHelper {


    public static final String  DATABASE_NAME = "dboffline";

    public DatabaseHelper(Context context) {
        // A null factory gives the default cursor type. The 1 is the schema version compared
        // against the stored one.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.e("REST", "onCreate db");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.e("REST", "onUpgrade db");
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        Log.e("REST", "onOpen db");
    }
}
