/*
 * Exposes a single SQLite table of voice-feedback entries through a content provider, and hands
 * any URI it does not match to the base provider. onCreate builds the public URIs and the matcher
 * entries from a provider authority read from resources, then opens the database on internal
 * storage. Insert, delete, query and update each check that the static helper is non-null before
 * touching the database. The inner helper creates the schema and seed rows on first open and
 * applies the gender-column migration on upgrade, then lets the versioning manager create or
 * upgrade its own objects. The transaction URI lets callers begin, commit or roll back a database
 * transaction through query calls.
 */
package com.dradatro.android.pushup.contentProvider;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import com.deep.squat.exercise.master.R;
import com.dradatro.android.common.contentProvider.BaseContentProvider;
import com.dradatro.android.common.contentProvider.FacadeUtils;
import com.dradatro.android.common.contentProvider.versioning.VersioningContentProviderManager;
import com.dradatro.android.common.util.StorageUtils;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class FitnessAppContentProvider extends BaseContentProvider {

    /**
     * Built in onCreate from the resource authority, so it is null until the provider has been
     * created.
     */
    public static Uri voiceFeedbackUri;
    public static Uri transactionUri;

    private static final String TAG = "rtContentProvider";

    // database

    private static final String DB_NAME = "db";

    /**
     * Raising this makes SQLiteOpenHelper call DatabaseHelper.onUpgrade on existing databases, but
     * onUpgrade only migrates tables when the old version is 2.
     */
    private static final int DB_VERSION = 5;

    private static final String VOICEFEEDBACKTABLE = "voiceFeedback";

    // matcher

    private static final int ALLVOICEFEEDBACKS = 9;

    /**
     * Match codes from uriMatcher are also written to the log line as uriCode, which stays -1 when
     * the base provider handled the URI.
     */
    private static final int TRANSACTION = 15;

    /**
     * The matcher is static and starts empty; URIs are only added in onCreate, so before that
     * every match returns NO_MATCH and falls through to the base provider.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    // db

    private void upgradeFrom(SQLiteDatabase sqLiteDatabase, int version) {
        // Receives the version being upgraded to, and only step 3 has work to do.
        switch (version) {
            case 3:
                addGenderColumn(sqLiteDatabase);
                break;
            default:
                break;
        }
    }

    /**
     * Runs in its own transaction. On an exception the transaction ends without being marked
     * successful, so the ALTER is rolled back and the method returns silently while the upgrade
     * carries on.
     */
    private void addGenderColumn(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.beginTransaction();
        try {

            String sql = "alter table " + VOICEFEEDBACKTABLE + " ADD COLUMN gender integer default 1;";
            sqLiteDatabase.execSQL(sql);

            sqLiteDatabase.setTransactionSuccessful();

        } catch (Exception e) {
            return;
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    /**
     * Static, so one helper and its open database are shared by every instance of this provider in
     * the process. Null means no database is open, and every operation then returns its failure
     * value.
     */
    private static DatabaseHelper dbHelper;
    /**
     * Filled by DatabaseHelper.onCreate from the matching getter methods, then executed in list
     * order.
     */
    private static List<String> createStatements = new LinkedList<String>();
    private static List<String> extraStatements = new LinkedList<String>();
    private static List<String> seedStatements = new LinkedList<String>();

    /**
     * Returns true when a helper already exists or when a new one yields a writable database.
     * Returns false when getWritableDatabase returns null or throws SQLiteException.
     */
    private boolean openDatabase(boolean internalOnly) {
        boolean success = true;
        if (dbHelper == null) {

            closeDatabase();

            // External storage is used only when the caller allows it and StorageUtils reports it
            // available. The data path found there is passed to StorageUtils.deleteFile before the
            // helper is built on it.
            if (!internalOnly && StorageUtils.isExternalStorageAvailable()) {
                // create db on external storage
                String tmpDir = StorageUtils.getDataPath(getContext());
                if (tmpDir != null) {
                    StorageUtils.deleteFile(tmpDir);
                }
                // A null tmpDir makes the helper use the plain database name, the same as the
                // internal branch.
                dbHelper = new DatabaseHelper(getContext(), tmpDir);
            } else {
                // create db on internal storage
                dbHelper = new DatabaseHelper(getContext(), null);
            }

            try {
                // Opening here makes SQLiteOpenHelper run onCreate or onUpgrade now rather than on
                // the first later call.
                if (dbHelper.getWritableDatabase() == null) {
                    success = false;
                }
            } catch (SQLiteException e) {
                Log.d(TAG, "openDatabaseFile - catch", e);
                success = false;
            }
        }
        return success;
    }

    /**
     * Clears the static field after closing, so the next openDatabase builds a new helper.
     */
    private void closeDatabase() {
        if (dbHelper != null) {
            dbHelper.getWritableDatabase().close();
            dbHelper.close();
            dbHelper = null;
        }
    }

    /**
     * Returns the rows removed for the voice-feedback URI, the base provider's result for any
     * other URI, or -1 when no database is open. Observers of the URI are notified after every
     * delete that reaches a database, even when no row matched.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int result = -1;

        if (dbHelper != null) {

            SQLiteDatabase db = dbHelper.getWritableDatabase();

            // Elapsed milliseconds for the dispatch go only to the debug log.
            long timeBefore = System.currentTimeMillis();

            int uriCode = -1;
            switch (uriMatcher.match(uri)) {
            case ALLVOICEFEEDBACKS:
                uriCode = ALLVOICEFEEDBACKS;
                result = db.delete(VOICEFEEDBACKTABLE, selection, selectionArgs);
                break;
            default:
                result = super.delete(uri, selection, selectionArgs);
            }

            long timeAfter = System.currentTimeMillis();

            StringBuilder sb = new StringBuilder();
            sb.append("delete").append(", uri: ");
            sb.append(uri.getPath()).append("/").append(uriCode);
            sb.append(", time needed: ").append(timeAfter - timeBefore);
            Log.d(TAG, sb.toString());

            Context ctx = getContext();
            ctx.getContentResolver().notifyChange(uri, null);
        }

        return result;
    }

    /**
     * For the voice-feedback URI the type is the table name itself. Other URIs, including the
     * transaction URI, are answered by the base provider.
     */
    @Override
    public String getType(Uri uri) {
        String result = null;

        switch (uriMatcher.match(uri)) {
        case ALLVOICEFEEDBACKS:
            result = VOICEFEEDBACKTABLE;
            break;
        default:
            result = super.getType(uri);
        }

        return result;
    }

    /**
     * Gives the base provider the shared static helper, which is null until openDatabase has
     * created one.
     */
    @Override
    public SQLiteOpenHelper getDbHelper() {
        return dbHelper;
    }

    /**
     * Failure cases return a Uri parsed from a message text, so callers always get a non-null Uri.
     * For the voice-feedback URI the Uri is the new row id as text: id 7 gives a Uri whose string
     * is "7", and a failed SQLiteDatabase.insert gives "-1". For other URIs the base provider's
     * Uri is returned unchanged.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri result = null;

        if (dbHelper == null) {
            result = Uri.parse("Open database first!");
        } else if (values == null) {
            result = Uri.parse("no values to insert");
        } else {

            SQLiteDatabase db = dbHelper.getWritableDatabase();

            long id = -1;

            long timeBefore = System.currentTimeMillis();

            int uriCode = -1;
            switch (uriMatcher.match(uri)) {
            case ALLVOICEFEEDBACKS:
                uriCode = ALLVOICEFEEDBACKS;
                id = db.insert(VOICEFEEDBACKTABLE, null, values);
                break;
            default:
                result = super.insert(uri, values);
            }

            long timeAfter = System.currentTimeMillis();

            StringBuilder sb = new StringBuilder();
            sb.append("insert").append(", uri: ");
            sb.append(uri.getPath()).append("/").append(uriCode);
            sb.append(", time needed: ").append(timeAfter - timeBefore);
            Log.d(TAG, sb.toString());

            Context ctx = getContext();
            ctx.getContentResolver().notifyChange(uri, null);

            // Only the voice-feedback branch leaves result null, so only that branch gets the
            // row-id Uri.
            if (result == null) {
                result = Uri.parse(String.valueOf(id));
            }
        }

        return result;
    }

    /**
     * The authority comes from a resource, so both public URIs and the matcher entries depend on
     * it, and they must be set before any CRUD call. The database is always opened on internal
     * storage here. The return value reports whether it could be opened.
     */
    @Override
    public boolean onCreate() {
        super.onCreate();

        String provider = getContext().getString(R.string.flavor_contentprovider_sqlite);
        voiceFeedbackUri = Uri.parse("content://" + provider + "/" + VOICEFEEDBACKTABLE);
        transactionUri = Uri.parse("content://" + provider + "/transaction");
        uriMatcher.addURI(provider, VOICEFEEDBACKTABLE, ALLVOICEFEEDBACKS);
        uriMatcher.addURI(provider, "transaction", TRANSACTION);

        // Drops any helper left by an earlier instance so that openDatabase really creates one.
        // Without this, the non-null static helper would be reused as it is.
        closeDatabase();
        return openDatabase(true);
    }

    /**
     * Returns null when no database is open and for transaction commands. A first selection
     * argument of "rawQuery" skips URI matching and runs selection as raw SQL with no bind
     * arguments, whatever the URI.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor result = null;

        if (dbHelper != null) {

            SQLiteDatabase db = dbHelper.getWritableDatabase();

            int uriCode = -1;
            long timeBefore = System.currentTimeMillis();
            if (selectionArgs != null && selectionArgs.length > 0 && selectionArgs[0].equals("rawQuery")) {
                Log.d(TAG, "raw: " + selection);
                result = db.rawQuery(selection, null);
            } else {

                switch (uriMatcher.match(uri)) {
                case ALLVOICEFEEDBACKS:
                    uriCode = ALLVOICEFEEDBACKS;
                    result = db.query(VOICEFEEDBACKTABLE, projection, selection, selectionArgs, null, null, sortOrder);
                    break;
                // The first selection argument is matched case-insensitively against
                // beginTransaction, commit and rollbackTransaction. Commit and rollback only act
                // when a transaction is open. Any other word, or empty or null arguments, does
                // nothing. A begin stays open on the shared database until a later commit or
                // rollback call ends it.
                case TRANSACTION:
                    uriCode = TRANSACTION;
                    if (selectionArgs != null) {
                        if (selectionArgs.length > 0) {
                            if ("beginTransaction".equalsIgnoreCase(selectionArgs[0])) {
                                db.beginTransaction();
                            } else if ("commit".equalsIgnoreCase(selectionArgs[0])) {
                                if (db.inTransaction()) {
                                    db.setTransactionSuccessful();
                                    db.endTransaction();
                                }
                            } else if ("rollbackTransaction".equalsIgnoreCase(selectionArgs[0])) {
                                if (db.inTransaction()) {
                                    // Ending without setTransactionSuccessful rolls back every
                                    // change made since the begin.
                                    db.endTransaction();
                                }
                            }
                        }
                    }
                    break;
                default:
                    result = super.query(uri, projection, selection, selectionArgs, sortOrder);
                }
            }

            long timeAfter = System.currentTimeMillis();

            StringBuilder sb = new StringBuilder();
            sb.append("qry").append(", uri: ");
            sb.append(uri.getPath()).append("/").append(uriCode);
            sb.append(", time needed: ").append(timeAfter - timeBefore);
            Log.d(TAG, sb.toString());
        }
        return result;
    }

    /**
     * Returns -1 and only logs when no database is open or values is null. Otherwise it returns
     * the affected row count for the voice-feedback table, or the base provider's result for other
     * URIs, and then notifies observers of the URI.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int result = -1;

        if (dbHelper == null || values == null) {
            Log.d(TAG, "update" + ": dbHelper == null || values == null");
        } else {

            SQLiteDatabase db = dbHelper.getWritableDatabase();

            long timeBefore = System.currentTimeMillis();

            int uriCode = -1;
            switch (uriMatcher.match(uri)) {
            case ALLVOICEFEEDBACKS:
                uriCode = ALLVOICEFEEDBACKS;
                result = db.update(VOICEFEEDBACKTABLE, values, selection, selectionArgs);
                break;
            default:
                result = super.update(uri, values, selection, selectionArgs);
            }

            long timeAfter = System.currentTimeMillis();

            StringBuilder sb = new StringBuilder();
            sb.append("update").append(", uri: ");
            sb.append(uri.getPath()).append("/").append(uriCode);
            sb.append(", time needed: ").append(timeAfter - timeBefore);
            Log.d(TAG, sb.toString());

            getContext().getContentResolver().notifyChange(uri, null);
        }
        return result;
    }

    /**
     * A single schema statement, in which gender defaults to 1. That is the same default
     * addGenderColumn uses when it adds the column.
     */
    private List<String> getCreateStatements() {
        List<String> createStatements = new LinkedList<String>();
        createStatements.add("create table if not exists " + VOICEFEEDBACKTABLE + " ("
                + "_ID" + " integer primary key autoincrement, "
                + "language" + " text, "
                + "version" + " integer, "
                + "isAvailable" + " integer, "
                + "isBuiltIn" + " integer, "
                + "name" + " text, "
                + "systemLanguageName" + " text, "
                + "gender" + " integer default 1);");

        return createStatements;
    }

    /**
     * Returns an empty list, so the extra-statement loop in onCreate runs no SQL.
     */
    private List<String> getExtraStatements() {
        List<String> extraCreateStatements = new LinkedList<String>();

        return extraCreateStatements;
    }

    /**
     * Five seed rows, one for each language code (en, de, es, it, fr), all with gender 1. Only the
     * first is marked built-in and available; the other four start with isBuiltIn, isAvailable and
     * version all 0.
     */
    private List<String> getSeedStatements() {
        List<String> seedStatements = new LinkedList<String>();

        seedStatements.add(new StringBuilder()
                .append("INSERT INTO ")
                .append(VOICEFEEDBACKTABLE)
                .append(" (")
                .append("name")
                .append(", ")
                .append("isBuiltIn")
                .append(", ")
                .append("isAvailable")
                .append(", ")
                .append("version")
                .append(", ")
                .append("language")
                .append(", ")
                .append("systemLanguageName")
                .append(", ")
                .append("gender")
                .append(") VALUES ")
                .append("('Julia', 1, 1, '" + "_v2" + "', 'en', 'en1', 1);").toString());

        seedStatements.add(new StringBuilder()
                .append("INSERT INTO ")
                .append(VOICEFEEDBACKTABLE)
                .append(" (")
                .append("name")
                .append(", ")
                .append("isBuiltIn")
                .append(", ")
                .append("isAvailable")
                .append(", ")
                .append("version")
                .append(", ")
                .append("language")
                .append(", ")
                .append("systemLanguageName")
                .append(", ")
                .append("gender")
                .append(") VALUES ")
                .append("('Vanessa', 0, 0, 0, 'de', 'de1', 1);").toString());

        seedStatements.add(new StringBuilder()
                .append("INSERT INTO ")
                .append(VOICEFEEDBACKTABLE)
                .append(" (")
                .append("name")
                .append(", ")
                .append("isBuiltIn")
                .append(", ")
                .append("isAvailable")
                .append(", ")
                .append("version")
                .append(", ")
                .append("language")
                .append(", ")
                .append("systemLanguageName")
                .append(", ")
                .append("gender")
                .append(") VALUES ")
                .append("('Penelope', 0, 0, 0, 'es', 'es1', 1);").toString());

        seedStatements.add(new StringBuilder()
                .append("INSERT INTO ")
                .append(VOICEFEEDBACKTABLE)
                .append(" (")
                .append("name")
                .append(", ")
                .append("isBuiltIn")
                .append(", ")
                .append("isAvailable")
                .append(", ")
                .append("version")
                .append(", ")
                .append("language")
                .append(", ")
                .append("systemLanguageName")
                .append(", ")
                .append("gender")
                .append(") VALUES ")
                .append("('Giulia', 0, 0, 0, 'it', 'it1', 1);").toString());

        seedStatements.add(new StringBuilder()
                .append("INSERT INTO ")
                .append(VOICEFEEDBACKTABLE)
                .append(" (")
                .append("name")
                .append(", ")
                .append("isBuiltIn")
                .append(", ")
                .append("isAvailable")
                .append(", ")
                .append("version")
                .append(", ")
                .append("language")
                .append(", ")
                .append("systemLanguageName")
                .append(", ")
                .append("gender")
                .append(") VALUES ")
                .append("('Am\u00e9lie', 0, 0, 0, 'fr', 'fr1', 1);").toString());

        return seedStatements;
    }

    /**
     * A non-static inner class, so its callbacks can call the provider's statement getters and
     * upgradeFrom.
     */
    class DatabaseHelper extends SQLiteOpenHelper {

        private final Context context;

        public DatabaseHelper(final Context context, final String tmpDir) {
            // With tmpDir set, the name becomes a full path of the form tmpDir/db. Without it, the
            // plain name is opened in the app's default database directory.
            super(context, tmpDir == null ? DB_NAME : tmpDir + File.separator + DB_NAME, null, DB_VERSION);
            this.context = context;
        }

        /**
         * Runs only when the database file is new. It copies the statements into the static lists,
         * then executes the create, extra and seed statements in that order inside one
         * transaction, so the seed inserts find the table already there.
         */
        @Override
        public void onCreate(final SQLiteDatabase sqLiteDatabase) {
            createStatements.addAll(getCreateStatements());
            extraStatements.addAll(getExtraStatements());
            seedStatements.addAll(getSeedStatements());

            sqLiteDatabase.beginTransaction();
            for (String createStatement : createStatements) {
                sqLiteDatabase.execSQL(createStatement);
            }
            for (String createStatement : extraStatements) {
                sqLiteDatabase.execSQL(createStatement);
            }
            for (String seedStatement : seedStatements) {
                sqLiteDatabase.execSQL(seedStatement);
            }
            sqLiteDatabase.setTransactionSuccessful();
            sqLiteDatabase.endTransaction();

            // create versioning db-objects
            VersioningContentProviderManager.getInstance(this.context).onCreate(sqLiteDatabase, FacadeUtils.getFacades(this.context));
        }

        @Override
        public void onUpgrade(final SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
            // Only an old version of 2 runs a migration, calling upgradeFrom with 3 to add the
            // gender column. For any other old version, such as 4 going to 5, no table changes
            // here and only the versioning manager below runs, which it does on every upgrade.
            switch (oldVersion) {
                case 2:
                    upgradeFrom(sqLiteDatabase, oldVersion + 1);
                    break;
                default:
                    break;
            }

            // upgrade versioning db-objects
            VersioningContentProviderManager.getInstance(this.context).onUpgrade(sqLiteDatabase, FacadeUtils.getFacades(this.context));
        }
    }
}
