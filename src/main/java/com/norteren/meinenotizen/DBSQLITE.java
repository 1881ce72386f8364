/*
 * Keeps the notes database Arbeit01, schema version 2, with one Catkonto table, and maps its rows
 * to Kontoo objects. Most methods call open() to put a writable handle in the shared db field, run
 * one statement, then close() it, so each call opens the database anew. BackupData uses
 * insertCats, deleteCatsDB and cursorToCats to refill the table from a restored copy.
 */
package com.norteren.meinenotizen;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DBSQLITE extends SQLiteOpenHelper {

    public static final String DBName = "Arbeit01";
    public static final String CatKonto = "Catkonto";

    /**
     * The field is shared by every method between open() and close(), and is null until the first
     * successful open().
     */
    SQLiteDatabase db;

    public DBSQLITE(Context context) {
        // Version 2 makes SQLiteOpenHelper call onUpgrade for databases still at version 1, and
        // onCreate for new ones.
        super(context, DBName, null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A failed CREATE is only printed, so the database opens without the table and later
        // queries on it throw.
        try {

            db.execSQL("CREATE TABLE " + CatKonto
                    + "(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + "cattitle TEXT, " + "konto TEXT, "
                    + "verwendungsweg TEXT, " + "geld TEXT DEFAULT ''"
                    + ")");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 tables gain a cattitle column, which existing rows read as ''.
        if (oldVersion < 2) {
            String sql = "ALTER TABLE " + CatKonto + " ADD COLUMN "
                    + "cattitle" + " " + "TEXT DEFAULT ''";
            db.execSQL(sql);
        }

    }


    /**
     * If getWritableDatabase throws, the error is printed and db keeps its previous value.
     */
    public void open() {
        try {
            db = this.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void close() {
        // Closing is skipped when open() never set db or the handle is already closed.
        if (db != null && db.isOpen()) {
            try {
                db.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /************************************
     * Kontoo
     *************************************/
    public Boolean InsertNewCat(String cattitle, String konto, String verwendungsweg, String geld) {
        open();
        ContentValues meContentValues = new ContentValues();
        meContentValues.put("cattitle", cattitle);
        meContentValues.put("konto", konto);
        meContentValues.put("verwendungsweg", verwendungsweg);
        meContentValues.put("geld", geld);

        // insert returns the new row id, or -1 on failure, which becomes false.
        long newId = db.insert("Catkonto", null, meContentValues);
        close();
        if (newId == -1) {
            return false;
        } else {
            return true;
        }

    }

    public ArrayList<Kontoo> getAllCats() {
        ArrayList<Kontoo> catsList = new ArrayList<Kontoo>();
        open();
        Cursor res = db.rawQuery("select * from " + "Catkonto", null);
        // On an empty table the cursor is after the last row at once, giving an empty list.
        res.moveToFirst();
        while (!res.isAfterLast()) {
            int id = res.getInt(res.getColumnIndex("id"));
            String cattitle = res.getString(res.getColumnIndex("cattitle"));
            String konto = res.getString(res.getColumnIndex("konto"));
            String verwendungsweg = res.getString(res.getColumnIndex("verwendungsweg"));
            String geld = res.getString(res.getColumnIndex("geld"));

            catsList.add(new Kontoo(id, cattitle, konto, verwendungsweg, geld));
            res.moveToNext();
        }
        res.close();
        close();
        return catsList;

    }

    public ArrayList<Kontoo> getItemCat(String id) {
        ArrayList<Kontoo> arrayList = new ArrayList<Kontoo>();
        open();
        String sql = "SELECT * FROM %s WHERE id=?";
        sql = String.format(sql, "Catkonto");
        // id is bound as an argument rather than pasted into the SQL, and since id is the primary
        // key the list holds zero or one Kontoo.
        Cursor res = db.rawQuery(sql, new String[]{id});
        res.moveToFirst();

        while (!res.isAfterLast()) {
            int cId = res.getInt(res.getColumnIndex("id"));
            String cattitle = res.getString(res.getColumnIndex("cattitle"));
            String konto = res.getString(res.getColumnIndex("konto"));
            String verwendungsweg = res.getString(res.getColumnIndex("verwendungsweg"));
            String geld = res.getString(res.getColumnIndex("geld"));

            arrayList.add(new Kontoo(cId, cattitle, konto, verwendungsweg, geld));
            res.moveToNext();
        }
        res.close();
        close();
        return arrayList;

    }

    public Boolean UpdateCat(String id, String cattitle, String konto, String verwendungsweg, String geld) {
        open();
        ContentValues contentValues = new ContentValues();
        // id is written back with its own value, so the row keeps its id, and false means no row
        // had that id.
        contentValues.put("id", id);
        contentValues.put("cattitle", cattitle);
        contentValues.put("konto", konto);
        contentValues.put("verwendungsweg", verwendungsweg);
        contentValues.put("geld", geld);

        long changedRows = db.update("Catkonto", contentValues, "id = ?",
                new String[]{id});

        close();
        if (changedRows == 0) {
            return false;
        } else {
            return true;
        }

    }

    public Integer DeleteCat(String id) {
        open();
        // Returns the number of rows removed, 0 when no row has that id.
        return db.delete("Catkonto", "id = ?", new String[]{id});
    }

    public long insert(String table, ContentValues values) {
        long id;
        this.open();
        id = db.insert(table, null, values);
        this.close();
        return id;
    }

    public long insertCats(Kontoo kontoo) {

        return insert(CatKonto, catToValues(kontoo));

    }

    /**
     * condition is a where-clause with no arguments, and null removes every row. The result is
     * true only when at least one row went, so clearing an empty table returns false.
     */
    public boolean delete(String table, String condition) {
        boolean result;
        this.open();
        long deletedRows = db.delete(table, condition, null);
        this.close();
        if (deletedRows > 0) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    public boolean deleteCatsDB(String ids) {

        return delete(CatKonto, ids);

    }

    /**
     * Reads the cursor's current row, so the caller must position it first, and all five columns
     * must be present.
     */
    public Kontoo cursorToCats(Cursor cursor) {
        Kontoo kontoo = new Kontoo();
        kontoo.setId(cursor.getInt(cursor.getColumnIndex("id")));
        kontoo.setTitle(cursor.getString(cursor.getColumnIndex("cattitle")));
        kontoo.setKonto(cursor.getString(cursor.getColumnIndex("konto")));
        kontoo.setVerwendungsweg(cursor.getString(cursor.getColumnIndex("verwendungsweg")));
        kontoo.setGeld(cursor.getString(cursor.getColumnIndex("geld")));
        return kontoo;
    }

    /**
     * id is left out so SQLite assigns a new AUTOINCREMENT id on insert, which copyDatacat relies
     * on.
     */
    private ContentValues catToValues(Kontoo kontoo) {
        ContentValues values = new ContentValues();
        values.put("cattitle", kontoo.getTitle());
        values.put("konto", kontoo.getKonto());
        values.put("verwendungsweg", kontoo.getVerwendungsweg());
        values.put("geld", kontoo.getGeld());
        return values;
    }

}
