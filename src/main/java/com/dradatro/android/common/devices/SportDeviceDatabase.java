/*
 * Maps sport devices between the server model, an SQLite table and Android ContentValues.
 * DeviceTable holds the column names and produces the CREATE TABLE and CREATE INDEX statements.
 * SportDeviceRow is the in-memory row, built either from a server UserSportDevice by fromServer or
 * from a Cursor positioned on a table row by fromCursor, and turned back into ContentValues for
 * writing. A null boxed field means "not set": toContentValues skips it, and the getters for the
 * private fields turn null into -1 or false. That -1 is the same value the table uses as its
 * column default.
 */
package com.dradatro.android.common.devices;

import android.content.ContentValues;
import android.database.Cursor;

import at.dradatro.server.comm.resources.data.user.v2.UserSportDevice;

import com.dradatro.android.common.util.DeviceMappings.DeviceFamily;
import com.dradatro.android.common.util.DeviceMappings.DeviceType;
import com.dradatro.android.common.util.TableBuilder;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class SportDeviceDatabase {

    /**
     * Schema of the device table; fromCursor and toContentValues use these column constants as
     * keys, so a changed value changes the stored column name for both mappings at once.
     */
    public static class DeviceTable {

        private static final String TABLE_NAME = "DradatroDevice";

        public static final String COLUMN_ID = "_id";
        public static final String COLUMN_USER_ID = "userId";
        public static final String COLUMN_UDID = "udid";
        public static final String COLUMN_TOKEN = "token";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_FAMILY = "family";
        public static final String COLUMN_TYPE = "type";
        public static final String COLUMN_VENDOR = "vendor";
        public static final String COLUMN_UPDATED_AT = "updatedAt";
        public static final String COLUMN_DELETED_AT = "deletedAt";
        public static final String COLUMN_IS_ACTIVE = "isActive";
        public static final String COLUMN_IS_MASTER = "isMaster";
        public static final String COLUMN_IS_ONLINE = "isOnline";
        public static final String COLUMN_FW_VERSION = "firmwareVersion";
        public static final String COLUMN_SW_VERSION = "softwareVersion";
        public static final String COLUMN_HW_VERSION = "hardwareVersion";
        public static final String COLUMN_UPDATE_MD5 = "updateMd5";
        public static final String COLUMN_UPDATE_URL = "updateUrl";
        public static final String COLUMN_UPDATE_FIRMWARE_VERSION = "updateFirmwareVersion";
        public static final String COLUMN_UPDATE_MANDATORY = "updateMandatory";
        /**
         * Every column name, in the same order as getCreateTableSql adds them; keep both in step
         * when a column is added.
         */
        public static final String[] columns = {
                COLUMN_ID,
                COLUMN_USER_ID,
                COLUMN_UDID,
                COLUMN_TOKEN,
                COLUMN_NAME,
                COLUMN_FAMILY,
                COLUMN_TYPE,
                COLUMN_VENDOR,
                COLUMN_UPDATED_AT,
                COLUMN_DELETED_AT,
                COLUMN_IS_ACTIVE,
                COLUMN_IS_MASTER,
                COLUMN_IS_ONLINE,
                COLUMN_FW_VERSION,
                COLUMN_SW_VERSION,
                COLUMN_HW_VERSION,
                COLUMN_UPDATE_MD5,
                COLUMN_UPDATE_URL,
                COLUMN_UPDATE_FIRMWARE_VERSION,
                COLUMN_UPDATE_MANDATORY

        };
        /**
         * Index names are this prefix plus a number, for example "DradatroDevice_1".
         */
        private static final String INDEX_PREFIX = TABLE_NAME + "_";


        /**
         * Builds the CREATE TABLE statement through TableBuilder. userId, token, updatedAt and
         * deletedAt default to -1, the same value the getters return for an unset field, so a row
         * inserted without them reads back as unset. The other columns get no default here.
         */
        public static String getCreateTableSql() {
            TableBuilder tableBuilder = new TableBuilder(TABLE_NAME);
            tableBuilder.addColumnWithFlags(COLUMN_ID, "INTEGER", true, true);
            tableBuilder.addColumnWithDefault(COLUMN_USER_ID, "INTEGER", "-1");
            tableBuilder.addColumn(COLUMN_UDID, "TEXT");
            tableBuilder.addColumnWithDefault(COLUMN_TOKEN, "INTEGER", "-1");
            tableBuilder.addColumn(COLUMN_NAME, "TEXT");
            tableBuilder.addColumn(COLUMN_FAMILY, "TEXT");
            tableBuilder.addColumn(COLUMN_TYPE, "INTEGER");
            tableBuilder.addColumn(COLUMN_VENDOR, "TEXT");
            tableBuilder.addColumnWithDefault(COLUMN_UPDATED_AT, "INTEGER", "-1");
            tableBuilder.addColumnWithDefault(COLUMN_DELETED_AT, "INTEGER", "-1");
            tableBuilder.addColumn(COLUMN_IS_ACTIVE, "INTEGER");
            tableBuilder.addColumn(COLUMN_IS_MASTER, "INTEGER");
            tableBuilder.addColumn(COLUMN_IS_ONLINE, "INTEGER");
            tableBuilder.addColumn(COLUMN_FW_VERSION, "TEXT");
            tableBuilder.addColumn(COLUMN_SW_VERSION, "TEXT");
            tableBuilder.addColumn(COLUMN_HW_VERSION, "TEXT");
            tableBuilder.addColumn(COLUMN_UPDATE_MD5, "TEXT");
            tableBuilder.addColumn(COLUMN_UPDATE_URL, "TEXT");
            tableBuilder.addColumn(COLUMN_UPDATE_FIRMWARE_VERSION, "TEXT");
            tableBuilder.addColumn(COLUMN_UPDATE_MANDATORY, "INTEGER");
            return tableBuilder.build();
        }

        /**
         * Returns two statements to run once the table exists, the unique index first; both use IF
         * NOT EXISTS, so running them again on an existing database does nothing.
         */
        public static List<String> getCreateIndexStatements() {
            List<String> result = new LinkedList<>();

            // Unique index on udid: storing a second row with an udid already present violates the
            // constraint, so each device address appears once, though several rows with a null
            // udid are still allowed because SQLite treats nulls as distinct.
            result.add(
                    String.format(Locale.US, "CREATE UNIQUE INDEX IF NOT EXISTS %s ON %s (%s);", INDEX_PREFIX + "1",
                            TABLE_NAME, COLUMN_UDID));

            // Non-unique index on userId, for queries filtering by user; many rows may share one
            // user id.
            result.add(
                    String.format(Locale.US, "CREATE  INDEX IF NOT EXISTS %s ON %s (%s);", INDEX_PREFIX + "2",
                            TABLE_NAME, COLUMN_USER_ID));

            return result;
        }
    }

    /**
     * One device row. Public fields can be set directly; the private ones change only through the
     * update methods or the two factories, and are read through getters that map null to a
     * default.
     */
    public static class SportDeviceRow implements Serializable {
        /**
         * Null until the row comes from a cursor, and toContentValues writes _id only when it is
         * set, so a row built from the server leaves _id out.
         */
        public Long rowId;
        public String udid;
        public String name;
        public DeviceFamily family;
        public DeviceType type;
        public String vendor;
        public Long updatedAt;
        public String firmwareVersion;
        public String softwareVersion;
        public String hardwareVersion;
        public String updateMd5;
        public String updateUrl;
        public String updateFirmwareVersion;
        /**
         * Private boxed fields where null means never set, which keeps them out of
         * toContentValues.
         */
        private Long userId;
        private Boolean updateMandatory;
        private Long token;
        private Long deletedAt;
        private Boolean isActive;
        private Boolean isMaster;
        private Boolean isOnline;

        @Override
        public String toString() {
            // Prints the raw fields, so unset boxed values appear as null rather than as the
            // getter defaults.
            return "Row [id=" + rowId
                    + ", userId=" + userId
                    + ", udid=" + udid
                    + ", token=" + token
                    + ", name=" + name
                    + ", family=" + family
                    + ", type=" + type
                    + ", vendor=" + vendor
                    + ", updatedAt=" + updatedAt
                    + ", deletedAt=" + deletedAt
                    + ", isActive=" + isActive
                    + ", isMaster=" + isMaster
                    + ", isOnline=" + isOnline
                    + ", firmwareVersion=" + firmwareVersion
                    + ", softwareVersion=" + softwareVersion
                    + ", hardwareVersion=" + hardwareVersion
                    + ", updateMd5=" + updateMd5
                    + ", updateUrl=" + updateUrl
                    + ", updateFirmwareVersion=" + updateFirmwareVersion
                    + ", updateMandatory=" + updateMandatory + "]";
        }

        /**
         * Builds a row from a server device for the given user. rowId, token, deletedAt, isActive,
         * isMaster and updateMandatory stay null, so toContentValues leaves those columns out.
         */
        public static SportDeviceRow fromServer(UserSportDevice userSportDevice, long userId) {
            SportDeviceRow result = new SportDeviceRow();
            result.userId = userId;
            // With at least 12 characters the udid is stored colon-separated, e.g. "A1B2C3D4E5F6"
            // becomes "A1:B2:C3:D4:E5:F6".
            result.udid = formatMacAddress(userSportDevice.getUdid());
            result.name = userSportDevice.getName();
            result.family = DeviceFamily.fromValue(userSportDevice.getFamily());
            // The type is derived from the family, not read from the server.
            result.type = DeviceType.fromFamily(result.family);
            result.vendor = userSportDevice.getVendor();
            result.updatedAt = userSportDevice.getUpdatedAt();
            // devices coming from the server are always treated as online
            result.isOnline = true;

            // The version is a comma-separated list of tagged parts; each tag found sets its
            // field, and a missing tag leaves it null. E.g. "HW: 1.0, SW: 2.3" gives
            // hardwareVersion "1.0", softwareVersion "2.3" and firmwareVersion null.
            String[] version = userSportDevice.getVersion().split(",");
            if (version != null) {
                String hw = findVersionPart(version, "HW:");
                if (hw != null) {
                    result.hardwareVersion = hw;
                }
                String sw = findVersionPart(version, "SW:");
                if (sw != null) {
                    result.softwareVersion = sw;
                }
                String fw = findVersionPart(version, "FW:");
                if (fw != null) {
                    result.firmwareVersion = fw;
                }
            }

            return result;
        }

        /**
         * Reads the row at the cursor's current position; the cursor must contain every column
         * named here, since a missing one makes getColumnIndex return -1. All private boxed fields
         * come out non-null, so toContentValues writes them back.
         */
        public static SportDeviceRow fromCursor(Cursor cursor) {
            SportDeviceRow result = new SportDeviceRow();
            result.rowId = cursor.getLong(cursor.getColumnIndex(DeviceTable.COLUMN_ID));
            result.userId = cursor.getLong(cursor.getColumnIndex(DeviceTable.COLUMN_USER_ID));
            result.udid = cursor.getString(cursor.getColumnIndex(DeviceTable.COLUMN_UDID));
            result.token = cursor.getLong(cursor.getColumnIndex(DeviceTable.COLUMN_TOKEN));
            result.name = cursor.getString(cursor.getColumnIndex(DeviceTable.COLUMN_NAME));
            result.family = DeviceFamily
                    .fromValue(cursor.getString(cursor.getColumnIndex(DeviceTable.COLUMN_FAMILY)));
            // The type comes from its stored code, unlike fromServer, which derives it from the
            // family.
            result.type = DeviceType.fromCode(
                    cursor.getInt(cursor.getColumnIndex(DeviceTable.COLUMN_TYPE)));
            result.vendor = cursor.getString(cursor.getColumnIndex(DeviceTable.COLUMN_VENDOR));
            result.updatedAt = cursor.getLong(cursor.getColumnIndex(DeviceTable.COLUMN_UPDATED_AT));
            result.deletedAt = cursor.getLong(cursor.getColumnIndex(DeviceTable.COLUMN_DELETED_AT));
            // Flags are stored as 0 or 1; only exactly 1 reads as true, and any other value reads
            // as false.
            result.isActive =
                    cursor.getInt(cursor.getColumnIndex(DeviceTable.COLUMN_IS_ACTIVE)) == 1;
            result.isMaster =
                    cursor.getLong(cursor.getColumnIndex(DeviceTable.COLUMN_IS_MASTER)) == 1;
            result.isOnline =
                    cursor.getInt(cursor.getColumnIndex(DeviceTable.COLUMN_IS_ONLINE)) == 1;
            result.firmwareVersion =
                    cursor.getString(cursor.getColumnIndex(DeviceTable.COLUMN_FW_VERSION));
            result.softwareVersion =
                    cursor.getString(cursor.getColumnIndex(DeviceTable.COLUMN_SW_VERSION));
            result.hardwareVersion =
                    cursor.getString(cursor.getColumnIndex(DeviceTable.COLUMN_HW_VERSION));
            result.updateMd5 =
                    cursor.getString(cursor.getColumnIndex(DeviceTable.COLUMN_UPDATE_MD5));
            result.updateUrl =
                    cursor.getString(cursor.getColumnIndex(DeviceTable.COLUMN_UPDATE_URL));
            result.updateFirmwareVersion =
                    cursor.getString(cursor.getColumnIndex(DeviceTable.COLUMN_UPDATE_FIRMWARE_VERSION));
            result.updateMandatory =
                    cursor.getInt(cursor.getColumnIndex(DeviceTable.COLUMN_UPDATE_MANDATORY)) == 1;
            return result;
        }

        /**
         * Builds the values to write, one key per non-null field. A null field is left out
         * entirely rather than written as NULL, so an update with these values keeps that column's
         * stored value.
         */
        public ContentValues toContentValues() {
            ContentValues values = new ContentValues();
            if (rowId != null) {
                values.put(DeviceTable.COLUMN_ID, rowId);
            }
            if (userId != null) {
                values.put(DeviceTable.COLUMN_USER_ID, userId);
            }
            if (udid != null) {
                values.put(DeviceTable.COLUMN_UDID, udid);
            }
            if (name != null) {
                values.put(DeviceTable.COLUMN_NAME, name);
            }
            if (family != null) {
                values.put(DeviceTable.COLUMN_FAMILY, family.getValue());
            }
            // Fills a missing type from the family before writing; this also sets the row's own
            // type field, not just the output.
            if (type == null) {
                type = DeviceType.fromFamily(family);
            }
            if (type != null) {
                values.put(DeviceTable.COLUMN_TYPE, type.getCode());
            }
            if (vendor != null) {
                values.put(DeviceTable.COLUMN_VENDOR, vendor);
            }
            if (updatedAt != null) {
                values.put(DeviceTable.COLUMN_UPDATED_AT, updatedAt);
            }
            if (firmwareVersion != null) {
                values.put(DeviceTable.COLUMN_FW_VERSION, firmwareVersion);
            }
            if (softwareVersion != null) {
                values.put(DeviceTable.COLUMN_SW_VERSION, softwareVersion);
            }
            if (hardwareVersion != null) {
                values.put(DeviceTable.COLUMN_HW_VERSION, hardwareVersion);
            }
            if (updateMd5 != null) {
                values.put(DeviceTable.COLUMN_UPDATE_MD5, updateMd5);
            }
            if (updateUrl != null) {
                values.put(DeviceTable.COLUMN_UPDATE_URL, updateUrl);
            }
            if (updateFirmwareVersion != null) {
                values.put(DeviceTable.COLUMN_UPDATE_FIRMWARE_VERSION, updateFirmwareVersion);
            }
            if (updateMandatory != null) {
                // Booleans are written as 1 or 0, the form fromCursor reads back.
                values.put(DeviceTable.COLUMN_UPDATE_MANDATORY, updateMandatory ? 1 : 0);
            }

            if (token != null) {
                values.put(DeviceTable.COLUMN_TOKEN, token);
            }
            if (deletedAt != null) {
                values.put(DeviceTable.COLUMN_DELETED_AT, deletedAt);
            }
            if (isActive != null) {
                values.put(DeviceTable.COLUMN_IS_ACTIVE, isActive ? 1 : 0);
            }
            if (isMaster != null) {
                values.put(DeviceTable.COLUMN_IS_MASTER, isMaster ? 1 : 0);
            }
            if (isOnline != null) {
                values.put(DeviceTable.COLUMN_IS_ONLINE, isOnline ? 1 : 0);
            }
            return values;
        }

        /**
         * Inserts a colon after every two characters of the first 12, e.g. "0011AABBCCDD" gives
         * "00:11:AA:BB:CC:DD", and characters past the twelfth are dropped. A shorter or null
         * input makes substring throw, and the catch then returns the input unchanged.
         */
        public static String formatMacAddress(String udid) {
            try {
                StringBuffer result = new StringBuffer();
                result.append(udid.substring(0, 2));
                result.append(":");
                result.append(udid.substring(2, 4));
                result.append(":");
                result.append(udid.substring(4, 6));
                result.append(":");
                result.append(udid.substring(6, 8));
                result.append(":");
                result.append(udid.substring(8, 10));
                result.append(":");
                result.append(udid.substring(10, 12));
                return result.toString();
            } catch (Exception e) {
            }
            return udid;
        }

        /**
         * Returns the first part containing the tag, or null if none does. Every space and every
         * occurrence of the tag are removed from it, e.g. tag "FW:" on " FW: 3.1" gives "3.1". The
         * match is by containment, not by prefix.
         */
        private static final String findVersionPart(String[] version, String containingText) {
            String result = null;
            for (String part : version) {
                if (part.contains(containingText)) {
                    result = part;
                    break;
                }
            }
            if (result != null) {
                result = result.replace(" ", "");
                result = result.replace(containingText, "");
            }
            return result;
        }

        /**
         * Returns -1 when unset, the same as the column default.
         */
        public long getUserId() {
            return userId == null ? -1 : userId;
        }

        /**
         * An unset flag reads as false; the same holds for isMaster, isActive and
         * isUpdateMandatory.
         */
        public boolean isOnline() {
            return isOnline == null ? false : Boolean.valueOf(isOnline);
        }

        public boolean isMaster() {
            return isMaster == null ? false : Boolean.valueOf(isMaster);
        }

        public boolean isActive() {
            return isActive == null ? false : Boolean.valueOf(isActive);
        }

        /**
         * Unset deletedAt and token read as -1, matching their column defaults.
         */
        public long getDeletedAt() {
            return deletedAt == null ? -1 : deletedAt;
        }

        public long getToken() {
            return token == null ? -1 : token;
        }

        public boolean isUpdateMandatory() {
            return updateMandatory == null ? false : Boolean.valueOf(updateMandatory);
        }

        /**
         * Each update method makes its field non-null, so toContentValues will include that column
         * from then on.
         */
        public void updateUserId(long userId) {
            this.userId = userId;
        }

        public void updateUpdateMandatory(boolean updateMandatory) {
            this.updateMandatory = updateMandatory;
        }

        public void updateToken(long token) {
            this.token = token;
        }

        public void updateIsOnline(boolean isOnline) {
            this.isOnline = isOnline;
        }

        public void updateIsMaster(boolean isMaster) {
            this.isMaster = isMaster;
        }

        public void updateDeletedAt(long deletedAt) {
            this.deletedAt = deletedAt;
        }

        public void updateIsActive(boolean isActive) {
            this.isActive = isActive;
        }
    }
}
