/*
 * Builds sharing requests for the SHARING endpoint that describe a finished session or aggregated
 * training statistics. Every instance first passes through the private command constructor, which
 * sets the sharing type to activity, hides the map and chart and copies the user's metric setting.
 * The remaining constructors and static factories then fill fields according to the command name:
 * a completed session, statistics by level, month, year or overall, or level info.
 */
package com.dradatro.android.pushup.helpers;

import com.dradatro.android.common.sharing.data.SharingRequest;
import com.dradatro.android.pushup.model.Session;
import com.dradatro.android.pushup.viewmodel.PushUpViewModel;
import com.dradatro.android.webservice.endpoints.Endpoint;

public class SessionStatisticsRequest extends SharingRequest {
    private SessionStatisticsRequest(String command) {
        super(command, Endpoint.SHARING, false);
        setSharingType("activity");
        setMapVisible(false);
        setChartVisible(false);
        setMetric(Boolean.valueOf(PushUpViewModel.getInstance().getSettingsViewModel().getUserSettings().isMetric()));
    }

    /**
     * An online session is sent only by its server id; an offline one sends sport type, calories,
     * start and end time and repetitions instead.
     */
    public SessionStatisticsRequest(Session session) {
        this("Fitness.sessionCompleted");
        if (session.isOnline()) {
            setSessionId(Integer.valueOf(session.getServerSessionId()));
            return;
        }
        setSportType(Integer.valueOf(session.getSportType()));
        setCalories(session.getCalories());
        setStartTime(Long.valueOf(session.getStartTime()));
        setEndTime(Long.valueOf(session.getEndTime()));
        setRepetitions(Integer.valueOf(session.getPushupsSum()));
    }

    /**
     * Shared by all aggregate commands, which carry sport type, repetitions, session count,
     * duration and training days.
     */
    private SessionStatisticsRequest(String command, int sportType, int repetitions, int sessionCount, int duration, int trainingDays) {
        this(command);
        setSportType(Integer.valueOf(sportType));
        setRepetitions(Integer.valueOf(repetitions));
        setSessionCount(Integer.valueOf(sessionCount));
        setDuration(duration);
        setTrainingDays(Integer.valueOf(trainingDays));
    }

    /**
     * The statistics factories differ only in the command name and one period field: level, month
     * or year, with none for the overall figures.
     */
    public static SessionStatisticsRequest createStatisticsByLevel(int sportType, int level, int repetitions, int sessionCount, int duration, int trainingDays) {
        SessionStatisticsRequest sessionStatisticsRequest = new SessionStatisticsRequest("Fitness.statisticsByLevel", sportType, repetitions, sessionCount, duration, trainingDays);
        sessionStatisticsRequest.setLevel(Integer.valueOf(level));
        return sessionStatisticsRequest;
    }

    public static SessionStatisticsRequest createStatisticsByMonth(int sportType, int month, int repetitions, int sessionCount, int duration, int trainingDays) {
        SessionStatisticsRequest sessionStatisticsRequest = new SessionStatisticsRequest("Fitness.statisticsByMonth", sportType, repetitions, sessionCount, duration, trainingDays);
        sessionStatisticsRequest.setMonth(month);
        return sessionStatisticsRequest;
    }

    public static SessionStatisticsRequest createStatisticsOverall(int sportType, int repetitions, int sessionCount, int duration, int trainingDays) {
        return new SessionStatisticsRequest("Fitness.statisticsOverall", sportType, repetitions, sessionCount, duration, trainingDays);
    }

    public static SessionStatisticsRequest createStatisticsByYear(int sportType, int year, int repetitions, int sessionCount, int duration, int trainingDays) {
        SessionStatisticsRequest sessionStatisticsRequest = new SessionStatisticsRequest("Fitness.statisticsByYear", sportType, repetitions, sessionCount, duration, trainingDays);
        sessionStatisticsRequest.setYear(year);
        return sessionStatisticsRequest;
    }

    /**
     * Level info passes a session count of 0 and adds stage, stage count, level, day and day
     * count. It is declared to return the base SharingRequest type.
     */
    public static SharingRequest createLevelInfo(int stage, int stageCount, int level, int sportType, int day, int repetitions, int dayCount, int duration, int trainingDays) {
        SessionStatisticsRequest sessionStatisticsRequest = new SessionStatisticsRequest("Fitness.levelInfo", sportType, repetitions, 0, duration, trainingDays);
        sessionStatisticsRequest.setStage(Integer.valueOf(stage));
        sessionStatisticsRequest.setStageCount(Integer.valueOf(stageCount));
        sessionStatisticsRequest.setLevel(Integer.valueOf(level));
        sessionStatisticsRequest.setDay(Integer.valueOf(day));
        sessionStatisticsRequest.setDayCount(Integer.valueOf(dayCount));
        return sessionStatisticsRequest;
    }
}
