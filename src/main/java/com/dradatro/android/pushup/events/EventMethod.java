/*
 * Maps each event kind to the callback method name it stands for, an "on…" string returned by
 * getName(). The string is stored per constant and is not derived from the constant's identifier:
 * SESSION_RECOVERY yields "onRecoverSession" and PRE_START_SESSION yields "onPreStartSession".
 * Code that needs the method name must therefore go through getName() rather than build it from
 * name(). The grouping comments only order the constants, and that order still fixes each
 * constant's ordinal().
 */
package com.dradatro.android.pushup.events;

/**
 * all possible event method names
 */
public enum EventMethod {

    // Session Control
    PRE_START_SESSION("onPreStartSession"),
    START_SESSION("onStartSession"),
    PAUSE_SESSION("onPauseSession"),
    RESUME_SESSION("onResumeSession"),
    STOP_SESSION("onStopSession"),
    SAVE_SESSION("onSaveSession"),

    // Session Events
    SESSION_STARTED("onSessionStarted"),
    SESSION_PAUSED("onSessionPaused"),
    SESSION_RESUMED("onSessionResumed"),
    SESSION_STOPPED("onSessionStopped"),
    VIEW_SWITCHED("onViewSwitched"),
    SESSION_TIME_CHANGED("onSessionTimeChanged"),
    LAP_COMPLETED("onLapCompleted"),
    LOCATION_RECEIVED("onLocationReceived"),
    HEART_RATE_RECEIVED("onHeartRateReceived"),
    SPEED_RECEIVED("onSpeedReceived"),
    ALTITUDE_RECEIVED("onAltitudeReceived"),
    SENSOR_VALUE_RECEIVED("onSensorValueReceived"),
    SENSOR_AVAILABLE("onSensorAvailable"),
    RECEIVE_REMAINING_SENSOR_VALUES("onReceiveRemainingSensorValues"),
    SENSOR_CONFIGURATION_CHANGED("onSensorConfigurationChanged"),
    SENSOR_STATUS_CHANGED("onSensorStatusChanged"),
    SESSION_DISTANCE_CHANGED("onSessionDistanceChanged"),
    SESSION_DATA_RECEIVED("onSessionDataReceived"),
    SPLIT_ITEM_CHANGED("onSplitItemChanged"),

    // GeoTagged Photos
    ADD_GEOTAGGED_PHOTO("onAddGeoTaggedPhoto"),

    // Buttons
    FREEZE_VIEWFLOW("onFreezeViewFlow"),
    MAP_SATELLITE_CLICKED("onMapSatelliteClicked"),
    MAP_LOCK_STATUS_CHANGED("onMapLockStatusChanged"),
    MAP_PIN_STATUS_CHANGED("onMapPinStatusChanged"),
    FIT_TO_MAP_STATUS_CHANGED("onFitToMapStatusChanged"),

    // session recovery events
    SESSION_RECOVERY("onRecoverSession"),
    EXIT_APPLICATION("onExitApplication"),
    VIEW_FLOW_CHANGED("onViewFlowChanged"),
    BUTTON_PUSHED("onButtonPushed"),

    /*
     *  Speak
     */
    PUSH_SPEAK("onPushSpeak"),
    SPEAK_YOU_CAN_DO_IT("onSpeakYouCanDoIt"),
    SPEAK_CONGRATULATIONS_RECORD("onSpeakCongratulationsRecord"),
    SPEAK_REST_NOW("onSpeakRestNow"),
    SPEAK_BODY_IN_SHAPE("onSpeakBodyInShape"),
    SPEAK_PUSH_UPS_TO_GO("onSpeakPushUpsToGo"),
    SPEAK_BEAT_RECORD("onSpeakBeatRecord"),
    SPEAK_CRACK("onSpeakCrack"),
    SPEAK_MOTIVATION("onSpeekMotivation"),

    // Gamification
    AWARD("onAward"),
    BADGE_SHARED("onBadgeShared"),
    TRAINING_COMPLETED("onTrainingCompleted"),

    SPEAK_PUSH_MOTIVATION("onSpeakPushMotivation"),

    SESSION_ABORTED("onSessionAborted"),
    SPEAK_GET_READY("onSpeakGetReady");

    /**
     * Callback method name, kept apart from the built-in enum name, so name() still returns the
     * identifier such as START_SESSION while getName() returns onStartSession.
     */
    private String name;

    EventMethod(String name) {
        this.name = name;
    }

    /**
     * Returns the callback string given to the constructor, never the constant identifier; an
     * identical string on two constants would not be detected here.
     */
    public String getName() {
        return name;
    }
}
