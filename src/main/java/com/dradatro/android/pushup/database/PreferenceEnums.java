/*
 * Declares enums for the workout stage, session type and exercise mode, each stored as a
 * single-character code. toString gives that code. SessionType and ExerciseMode also have
 * fromString, which maps a stored code back to its constant.
 */
package com.dradatro.android.pushup.database;

public class PreferenceEnums {

    public enum WorkoutStage {
        STAGE_CHOOSE('s'), STAGE_CHOOSE_INACTIVE('i'), DAY_CHOOSE('d'), MAIN_PROGRESS('m');

        private char code;

        WorkoutStage(char code) {
            this.code = code;
        }

        @Override
        public String toString() {
            return "" + code;
        }
    }

    public enum SessionType {
        TRAINING('t'), RECORD('r'), COMPETITION('c');

        private char code;

        SessionType(char code) {
            this.code = code;
        }

        @Override
        public String toString() {
            return "" + code;
        }

        /**
         * Any text other than the TRAINING or COMPETITION code, including null or an unknown code,
         * yields RECORD.
         */
        public static SessionType fromString(String text) {
            if (TRAINING.toString().equals(text)) {
                return TRAINING;
            } else if (COMPETITION.toString().equals(text)) {
                return COMPETITION;
            }
            return RECORD;
        }
    }

    public enum ExerciseMode {
        SET('s'), PAUSE('p');

        private char code;

        ExerciseMode(char code) {
            this.code = code;
        }

        @Override
        public String toString() {
            return "" + code;
        }

        /**
         * Only the PAUSE code maps to PAUSE; every other input, null included, falls back to SET.
         */
        public static ExerciseMode fromString(String text) {
            if (PAUSE.toString().equals(text)) {
                return PAUSE;
            }
            return SET;
        }
    }

}
