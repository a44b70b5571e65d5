/*
 * Turns the rows of a SQL query on MainActivity.db into a JSON array string. DatasetToJSON runs
 * the query and walks the cursor, and AddDatasetToJSON copies each row's columns into a JSONObject
 * keyed by column name and typed by the column's SQLite type.
 */
package com.ralsadex.pedidosmovilesrest;

import android.database.Cursor;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONHelper {

    /**
     * Row count of the last query DatasetToJSON ran; it is left unchanged if rawQuery throws.
     */
    public static int TotalCount = 0;

    public static void AddDatasetToJSON(Cursor c, JSONObject jo) {
        try {
            for (int n = 0; n < c.getColumnCount(); n++) {
                String columnName = c.getColumnName(n);
                // Integers and floats keep a numeric type, and everything else goes in through
                // getString, so a row with id 5 and name 'x' gives {"id":5,"name":"x"}. A null
                // column puts null, which JSONObject treats as removing the key, so the key is
                // absent.
                switch (c.getType(n)) {
                    case Cursor.FIELD_TYPE_INTEGER:
                        jo.put(columnName, c.getLong(n));
                        break;

                    case Cursor.FIELD_TYPE_FLOAT:
                        jo.put(columnName, c.getFloat(n));
                        break;

                    default:
                        jo.put(columnName, c.getString(n));
                        break;
                }
            }

        } catch (Exception e) {
            Log.e("REST", "AddDatasetToJSON: " + e.getMessage());
        }
    }

    public static String DatasetToJSON(String sqlQuery) {
        try {
            JSONArray jArray = new JSONArray();
            Cursor c = MainActivity.db.rawQuery(sqlQuery, null);
            TotalCount = c.getCount();
            c.moveToFirst();

            while (!c.isAfterLast()) {
                JSONObject jo = new JSONObject();
                AddDatasetToJSON(c, jo);
                jArray.put(jo);
                c.moveToNext();
            }
            c.close();
            return jArray.toString();

        } catch (Exception e) {
            Log.e("REST", "DatasetToJSON: " + e.getMessage());
            // Any failure, including a bad query, returns an empty string instead of throwing.
            return "";
        }
    }

}
