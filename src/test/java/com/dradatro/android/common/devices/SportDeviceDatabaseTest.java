/*
 * Checks SportDeviceRow's mapping to and from the DradatroDevice table in an in-memory SQLite
 * database, built per test from DeviceTable's statements. Server devices are parsed from JSON with
 * Gson and turned into rows with a user id. Rows are inserted via toContentValues and read back
 * through fromCursor. The assertions pin udid formatting, family to type, version splitting,
 * column defaults, partial updates and udid uniqueness.
 */
package com.dradatro.android.common.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import at.dradatro.server.comm.resources.data.user.v2.UserSportDevice;

import com.dradatro.android.common.devices.SportDeviceDatabase.DeviceTable;
import com.dradatro.android.common.devices.SportDeviceDatabase.SportDeviceRow;
import com.dradatro.android.common.util.DeviceMappings.DeviceFamily;
import com.dradatro.android.common.util.DeviceMappings.DeviceType;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SportDeviceDatabaseTest {

    private SQLiteDatabase db;

    @Before
    public void createTable() {
        // A null path opens an in-memory database, so nothing carries over between tests.
        db = SQLiteDatabase.create(null);
        db.execSQL(DeviceTable.getCreateTableSql());
        // The indexes are created like the table, so any constraint declared in either is in force
        // for the tests.
        for (String index : DeviceTable.getCreateIndexStatements()) {
            db.execSQL(index);
        }
    }

    @After
    public void close() {
        db.close();
    }

    private static UserSportDevice device(String json) {
        return new Gson().fromJson(json, UserSportDevice.class);
    }

    private SportDeviceRow readBack(long rowId) {
        // Reads the single row by its id; asserting moveToFirst makes a missing row fail rather
        // than read an empty cursor, and finally closes the cursor even when an assertion throws.
        Cursor cursor = db.query("DradatroDevice", DeviceTable.columns, DeviceTable.COLUMN_ID + " = ?", new String[]{String.valueOf(rowId)}, null, null, null);
        try {
            assertTrue(cursor.moveToFirst());
            return SportDeviceRow.fromCursor(cursor);
        } finally {
            cursor.close();
        }
    }

    /** A device from the server is stored as a row and read back with the same values. */
    @Test
    public void serverDeviceRoundTrip() {
        SportDeviceRow row = SportDeviceRow.fromServer(device("{\"udid\":\"0011AABBCCDD\",\"name\":\"Belt\",\"family\":\"heart_rate_monitor\","
                + "\"vendor\":\"Acme\",\"updatedAt\":1500,\"version\":\"HW: 1.0, SW: 2.1, FW: 3\"}"), 42L);
        long rowId = db.insertOrThrow("DradatroDevice", null, row.toContentValues());

        SportDeviceRow stored = readBack(rowId);
        assertEquals(rowId, (long) stored.rowId);
        assertEquals(42L, stored.getUserId());
        // Expected: the twelve hex digits grouped in pairs with colons, case kept, so
        // "0011AABBCCDD" becomes "00:11:AA:BB:CC:DD".
        assertEquals("00:11:AA:BB:CC:DD", stored.udid);
        assertEquals("Belt", stored.name);
        assertEquals(DeviceFamily.HEART_RATE_MONITOR, stored.family);
        // The heart_rate_monitor family is expected to yield the HEART_RATE type.
        assertEquals(DeviceType.HEART_RATE, stored.type);
        assertEquals("Acme", stored.vendor);
        assertEquals(1500L, (long) stored.updatedAt);
        // "HW: 1.0, SW: 2.1, FW: 3" splits into 1.0, 2.1 and 3.
        assertEquals("1.0", stored.hardwareVersion);
        assertEquals("2.1", stored.softwareVersion);
        assertEquals("3", stored.firmwareVersion);
        assertTrue(stored.isOnline());
        // columns the server doesn't fill keep the table defaults
        assertEquals(-1L, stored.getToken());
        assertEquals(-1L, stored.getDeletedAt());
    }

    /**
     * Updating with a row from the server keeps what it leaves unknown; the same udid can't be
     * stored twice.
     */
    @Test
    public void updateKeepsUnknownColumnsAndUdidIsUnique() {
        // The first row carries FW 7, token 99 and the master flag, none of which the later server
        // row supplies.
        SportDeviceRow row = SportDeviceRow.fromServer(device("{\"udid\":\"0011AABBCCDD\",\"family\":\"scale\",\"version\":\"FW: 7\"}"), 1L);
        row.updateToken(99L);
        row.updateIsMaster(true);
        long rowId = db.insertOrThrow("DradatroDevice", null, row.toContentValues());

        SportDeviceRow fromServer = SportDeviceRow.fromServer(device("{\"udid\":\"0011AABBCCDD\",\"family\":\"scale\",\"name\":\"Scale\",\"version\":\"HW: 2\"}"), 1L);
        // The new version string has no FW part, so firmwareVersion is null. The assertions below
        // expect the stored 7, token 99 and master flag to survive the update, so toContentValues
        // must leave such columns out rather than write null or defaults.
        assertNull(fromServer.firmwareVersion);
        db.update("DradatroDevice", fromServer.toContentValues(), DeviceTable.COLUMN_ID + " = ?", new String[]{String.valueOf(rowId)});

        SportDeviceRow stored = readBack(rowId);
        assertEquals("Scale", stored.name);
        assertEquals("7", stored.firmwareVersion);
        assertEquals(99L, stored.getToken());
        assertTrue(stored.isMaster());
        // The scale family is expected to give the WEIGHT type.
        assertEquals(DeviceType.WEIGHT, stored.type);

        try {
            // Same digits in lower case, with user ids 2 and 3. Whichever insert raises the
            // constraint error, the test passes. It fails only if both rows go in, which shows
            // that the udid is unique across users.
            db.insertOrThrow("DradatroDevice", null, SportDeviceRow.fromServer(device("{\"udid\":\"0011aabbccdd\",\"family\":\"scale\",\"version\":\"\"}"), 2L).toContentValues());
            db.insertOrThrow("DradatroDevice", null, SportDeviceRow.fromServer(device("{\"udid\":\"0011aabbccdd\",\"family\":\"scale\",\"version\":\"\"}"), 3L).toContentValues());
            fail("a second row with the same udid");
        } catch (SQLiteConstraintException expected) {
        }
    }
}
