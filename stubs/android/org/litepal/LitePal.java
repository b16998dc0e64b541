/*
 * Stand-in for the LitePal ORM's LitePal entry class: remembers the application context that
 * App.onCreate hands over and opens the one SQLite database of the app in it.
 */
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Holds the app's context and its single database, opened on first use.
 */
public class LitePal {

    /**
     * This name is fixed, while LitePal itself takes the database name from litepal.xml.
     */
    private static final String DB_NAME = "litepal.db";

    private static Context context;
    private static SQLiteDatabase database;

    /**
     * Called once from Application.onCreate; a new context (a new app start) drops the database
     * opened for the previous one.
     */
    public static synchronized void initialize(Context appContext) {
        context = appContext;
        if (database != null) {
            database.close();
            database = null;
        }
    }

    /**
     * The app's database, created in the context's database folder when first asked for.
     */
    public static synchronized SQLiteDatabase getDatabase() {
        if (database == null) {
            database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        }
        return database;
    }
}
