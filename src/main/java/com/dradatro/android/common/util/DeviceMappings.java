package com.dradatro.android.common.util;

import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * Fixed mappings: the e-mail form the login and registration accept, and the sport device
 * families as the server names them with the device type each family is.
 */
public class DeviceMappings {

    public static class EmailPatterns {
        public static final Pattern pattern = Patterns.EMAIL_ADDRESS;
    }

    /** A device family by the server's name. */
    public enum DeviceFamily {
        HEART_RATE_MONITOR("heart_rate_monitor"),
        SCALE("scale");

        private final String value;

        DeviceFamily(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /** Null for a name the app doesn't know. */
        public static DeviceFamily fromValue(String value) {
            for (DeviceFamily family : values()) {
                if (family.value.equals(value)) {
                    return family;
                }
            }
            return null;
        }
    }

    /** The kind of device, stored by code. */
    public enum DeviceType {
        HEART_RATE(1, DeviceFamily.HEART_RATE_MONITOR),
        WEIGHT(2, DeviceFamily.SCALE);

        private final int code;
        private final DeviceFamily family;

        DeviceType(int code, DeviceFamily family) {
            this.code = code;
            this.family = family;
        }

        public int getCode() {
            return code;
        }

        /** Null for an unknown code. */
        public static DeviceType fromCode(int code) {
            for (DeviceType type : values()) {
                if (type.code == code) {
                    return type;
                }
            }
            return null;
        }

        /** Null for no or an unknown family. */
        public static DeviceType fromFamily(DeviceFamily family) {
            for (DeviceType type : values()) {
                if (type.family == family && family != null) {
                    return type;
                }
            }
            return null;
        }
    }
}
