/*
 * Keeps a local SQLite copy of number records, each a row of id, number, type and group, and
 * answers lookups over it. A list fetched as JSON is written in one pass through insertNumbers,
 * isEmptyTable tells callers whether that load has already happened, and the query methods read
 * rows back either as a yes/no check or as NumberAmountTypeModel objects. Each method opens its
 * own database handle and closes it before returning, so no connection is held between calls.
 */
package com.selvelio.kingbooki.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selvelio.kingbooki.model.NumberAmountTypeModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseNumber extends SQLiteOpenHelper {
    /**
     * All four columns are TEXT and there is no key or unique constraint, so inserting the same
     * record twice stores two rows.
     */
    String CREATE_NUMBER_TABLE = "CREATE TABLE number(id TEXT,number TEXT,type TEXT,num_group TEXT)";

    public DatabaseNumber(Context context) {
        // Schema version 1; raising it makes onUpgrade run on devices that already have the
        // database.
        super(context, "kingbooki_user", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(CREATE_NUMBER_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Upgrading discards every stored row and recreates an empty table, so the numbers must be
        // inserted again afterwards.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " +"number");
        onCreate(sqLiteDatabase);
    }

    public boolean isEmptyTable() {
        boolean is_empty = true;

        SQLiteDatabase db = getReadableDatabase();

        String[] projection = {
                "id"
        };

        // Reading at most one row is enough to decide whether the table is empty.
        String limitOrder = "1";

        Cursor cursor = db.query(
                "number",
                projection,
                null,
                null,
                null,
                null,
                null,
                limitOrder
        );
        if (cursor.getCount() > 0) {
            is_empty = false;
        }

        cursor.close();
        db.close();

        return is_empty;
    }

    public void insertNumbers(JSONArray jsonArrayGameList) {
        SQLiteDatabase db = this.getWritableDatabase();


        try {
            // All inserts share one transaction, so they are written together. If any element
            // throws JSONException, the success mark is never set and endTransaction rolls back
            // every row added so far. For example, with three elements where the second lacks
            // "num_group", none of the three is kept.
            db.beginTransaction();
            for (int n = 0; n < jsonArrayGameList.length(); n++) {
                // getJSONObject throws JSONException when an element is not an object, which ends
                // the loop through the catch below.
                JSONObject jsonobject = jsonArrayGameList.getJSONObject(n);

                ContentValues sqlValues = new ContentValues();

                String id_= jsonobject.getString("id");
                String number_=jsonobject.getString("number");
                String type_=jsonobject.getString("type");
                String num_group_=jsonobject.getString("num_group");

                sqlValues.put("id", id_);
                sqlValues.put("number", number_);
                sqlValues.put("type", type_);
                sqlValues.put("num_group", num_group_);

                if (!db.isOpen()) {
                    db = this.getWritableDatabase();
                }

                db.insert("number", null, sqlValues);
            }
            db.setTransactionSuccessful();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }

    }

    public boolean isTeenpattiNumberAvailable(String number) {
        boolean is_available = false;

        SQLiteDatabase db = getReadableDatabase();

        String[] projection = {
                "id"
        };

        // SQLite compares these values case-sensitively, so a row whose type is "teenpatti" does
        // not count.
        String selection = "number =? AND type =?";
        String[] selectionArgs = {number,"TeenPatti"};
        String limitOrder = "1";

        Cursor cursor = db.query(
                "number",
                projection,
                selection,
                selectionArgs,
                null,
                null,
                null,
                limitOrder
        );

        if (cursor.getCount() > 0) {
            is_available = true;
        }

        cursor.close();
        db.close();

        return is_available;
    }

    /**
     * Returns one model per row whose type and num_group both match, each carrying the given
     * amount and type unchanged; when no row matches, the list is empty.
     */
    public ArrayList getSDTNumbers(String type,String num_group,String amount) {
        ArrayList<NumberAmountTypeModel> NumberAmountTypeList=new ArrayList<>();


        SQLiteDatabase db = getReadableDatabase();

        String[] projection = {
                "number"
        };

        String selection = "type =? AND num_group =?";
        String[] selectionArgs = {type, num_group};

        // id is stored as TEXT, so this orders by string comparison: ids "9", "10" and "100" come
        // back as "10", "100", "9".
        String sortOrder = "id ASC";


        Cursor cursor = db.query(
                "number",
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder
        );

        while(cursor.moveToNext()) {
            String number = cursor.getString(cursor.getColumnIndexOrThrow("number"));

            NumberAmountTypeModel numberAmountTypeModel=new NumberAmountTypeModel(
                    number,
                    amount,
                    type
            );
            NumberAmountTypeList.add(numberAmountTypeModel);

        }
        cursor.close();
        db.close();

        return NumberAmountTypeList;
    }
}
