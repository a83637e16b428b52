/*
 * Adds a login flag to SharingInfo and typed setters, each of which puts one named value into the
 * inherited parameters map; SharingService sends that map as the post's parameters. Setters that
 * take a boxed type accept null and then store the key with a null value.
 */
package com.dradatro.android.common.sharing.data;

import com.dradatro.android.common.sharing.model.SharingInfo;
import com.dradatro.android.webservice.endpoints.Endpoint;

/**
 * A sharing command for the server with its values, one parameter per setter.
 */
public class SharingRequest extends SharingInfo {

    /**
     * SharingService reads this before posting: when it is set and no user is logged in, the share
     * fails without reaching the server.
     */
    private final boolean loginRequired;

    /**
     * @param loginRequired the server takes it only from a logged-in user
     */
    public SharingRequest(String command, Endpoint endpoint, boolean loginRequired) {
        super(command, endpoint);
        this.loginRequired = loginRequired;
    }

    public boolean isLoginRequired() {
        return loginRequired;
    }

    /**
     * The map is a LinkedHashMap, so keys keep the order of their first setter call, and a second
     * call replaces the value in place. The values stay Serializable (String, Boolean, Integer,
     * Long), which the intent extra carrying this object needs.
     */
    public void setSharingType(String sharingType) { parameters.put("sharingType", sharingType); }
    public void setMapVisible(boolean visible) { parameters.put("mapVisible", visible); }
    public void setChartVisible(boolean visible) { parameters.put("chartVisible", visible); }
    public void setMetric(Boolean metric) { parameters.put("metric", metric); }
    public void setSessionId(Integer sessionId) { parameters.put("sessionId", sessionId); }
    public void setSportType(Integer sportType) { parameters.put("sportType", sportType); }
    public void setCalories(int calories) { parameters.put("calories", calories); }
    public void setStartTime(Long startTime) { parameters.put("startTime", startTime); }
    public void setEndTime(Long endTime) { parameters.put("endTime", endTime); }
    public void setRepetitions(Integer repetitions) { parameters.put("repetitions", repetitions); }
    public void setSessionCount(Integer sessionCount) { parameters.put("sessionCount", sessionCount); }
    public void setDuration(int duration) { parameters.put("duration", duration); }
    public void setTrainingDays(Integer trainingDays) { parameters.put("trainingDays", trainingDays); }
    public void setLevel(Integer level) { parameters.put("level", level); }
    public void setMonth(int month) { parameters.put("month", month); }
    public void setYear(int year) { parameters.put("year", year); }
    public void setStage(Integer stage) { parameters.put("stage", stage); }
    public void setStageCount(Integer stageCount) { parameters.put("stageCount", stageCount); }
    public void setDay(Integer day) { parameters.put("day", day); }
    public void setDayCount(Integer dayCount) { parameters.put("dayCount", dayCount); }
}
