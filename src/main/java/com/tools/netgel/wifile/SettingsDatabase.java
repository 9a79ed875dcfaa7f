/*
 * Stores the app's settings in a one-row SQLite table named Settings, which is created and seeded
 * with defaults the first time the database is opened. Each getter runs SELECT * over the whole
 * table and keeps the value from the last row it reads. It falls back to a built-in default when
 * the table has no rows or the query throws. Each setter writes its one column into every row,
 * with no WHERE clause. Errors never reach callers: they are printed and passed to AppLog, and a
 * getter still returns its default. onUpgrade is empty, so raising the version number migrates
 * nothing.
 */
package com.tools.netgel.wifile;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Locale;

public class SettingsDatabase extends SQLiteOpenHelper {
    static String logPath = "/WiFile/Log";

    SettingsDatabase(Context context) {
        // The database file is named "WiFile" at version 1. The first getWritableDatabase call on
        // a device without that file runs onCreate.
        super(context, "WiFile", null, 1);
    }

    /**
     * Returns 8080 when there is no row or the query fails. Otherwise it returns the Port of the
     * last row, which is the single seeded row.
     */
    int getPort() {
        int port = 8080;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cur = db.rawQuery("SELECT * FROM Settings", null);
            if (cur.moveToFirst()) {
                do {
                    int port_col = cur.getColumnIndex("Port");
                    port = cur.getInt(port_col);
                } while (cur.moveToNext());
            }
            cur.close();
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.log("DBWiFile.GetPort", e.getMessage());
        }
        return port;
    }

    void setPort(int port) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("Port", port);
            // A null where clause updates every row. With the single row seeded by onCreate, this
            // changes the one stored setting. On an empty table nothing is written and no error is
            // raised.
            db.update("Settings", cv, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.log("DBWiFile.ModifyPort", e.getMessage());
        }
    }

    void setTheme(Integer theme) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("Theme_ID", theme);
            db.update("Settings", cv, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.log("DBWiFile.ModifyTheme", e.getMessage());
        }
    }

    void setLanguage(String language) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("Language_Code", language);
            db.update("Settings", cv, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.log("DBWiFile.ModifyLanguage", e.getMessage());
        }
    }

    String getLanguage() {
        // The default is built from the device locale, for example "en-US" for English in the
        // United States. It is returned if the table is empty or the query throws.
        String language = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cur = db.rawQuery("SELECT * FROM Settings", null);
            if (cur.moveToFirst()) {
                do {
                    int language_col = cur.getColumnIndex("Language_Code");
                    language = cur.getString(language_col);
                    // The seeded row stores NULL here, so until setLanguage writes a value the
                    // result keeps following the device locale.
                    if (language == null) { language = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry(); }
                } while (cur.moveToNext());
            }
            cur.close();
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.log("DBWiFile.GetLanguage", e.getMessage());
        }
        return language;
    }

    void setPasswordEnable(Integer passwordEnable) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("Password_Enable", passwordEnable);
            db.update("Settings", cv, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.log("DBWiFile.ModifyPasswordEnable", e.getMessage());
        }
    }

    void setPassword(String password) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("Password", password);
            db.update("Settings", cv, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.log("DBWiFile.ModifyPassword", e.getMessage());
        }
    }

    Integer getTheme() {
        // The default 1 applies only with no row or on error. A freshly seeded database holds 2,
        // so a new install reads theme 2.
        Integer theme = 1;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cur = db.rawQuery("SELECT * FROM Settings", null);
            if (cur.moveToFirst()) {
                do {
                    int theme_col = cur.getColumnIndex("Theme_ID");
                    theme = cur.getInt(theme_col);
                } while (cur.moveToNext());
            }
            cur.close();
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.log("DBWiFile.GetTheme", e.getMessage());
        }
        return theme;
    }

    Integer getPasswordEnable() {
        // This default of 0 matches the seeded Password_Enable value of 0.
        Integer passwordEnable = 0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cur = db.rawQuery("SELECT * FROM Settings", null);
            if (cur.moveToFirst()) {
                do {
                    int passwordEnable_col = cur.getColumnIndex("Password_Enable");
                    passwordEnable = cur.getInt(passwordEnable_col);
                } while (cur.moveToNext());
            }
            cur.close();
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.log("DBWiFile.GetPasswordEnable", e.getMessage());
        }
        return passwordEnable;
    }

    String getPassword() {
        // Null means no password has been stored. The seeded row holds NULL, so this is the result
        // until setPassword is called.
        String password = null;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cur = db.rawQuery("SELECT * FROM Settings", null);
            if (cur.moveToFirst()) {
                do {
                    int password_col = cur.getColumnIndex("Password");
                    String value = cur.getString(password_col);
                    // Unlike the other getters, a NULL in a later row does not overwrite a
                    // non-null value already read from an earlier row.
                    if (value != null) {
                        password = value;
                    }
                } while (cur.moveToNext());
            }
            cur.close();
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.log("DBWiFile.GetPassword", e.getMessage());
        }
        return password;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table has no key. It stays at one row only because the seed below is the only
        // insert.
        db.execSQL("CREATE TABLE Settings ( Language_Code TEXT, Password_Enable INTEGER, Password TEXT, Theme_ID INTEGER, Port INTEGER)");
        // Seed row: language NULL (the locale fallback), password disabled (0), no password, theme
        // 2, port 8080.
        db.execSQL("insert into Settings(Language_Code, Password_Enable, Password, Theme_ID, Port) values(null, 0, null, 2, 8080)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
