/*
 * Builds a converter that encodes one stored push-up session as an upload request and decodes the
 * server's reply. create only captures the context and session ID, and the database is read when
 * encode runs. Encoding loads the session, its recorded sets and its planned stage day, then
 * assembles a RunSessionUploadRequest with per-set fitness data, the optional training-plan
 * position and the gamification timestamp. parse hands the response string to parseResponse with
 * RunSessionUploadResponse as the target type. A missing session yields a null request rather than
 * an exception.
 */
package com.dradatro.android.pushup.upload;

import android.content.Context;

import at.dradatro.server.comm.resources.data.gamification.GamificationData;
import at.dradatro.server.comm.resources.data.sportsession.ExtendedSportSessionData;
import at.dradatro.server.comm.resources.data.sportsession.FitnessSessionData;
import at.dradatro.server.comm.resources.data.sportsession.FitnessSet;
import at.dradatro.server.comm.resources.data.sportsession.RunSessionUploadRequest;
import at.dradatro.server.comm.resources.data.sportsession.RunSessionUploadResponse;

import com.dradatro.android.common.util.net.WebserviceRequests;
import com.dradatro.android.common.util.logging.AppLog;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.pushup.database.PreferenceEnums;
import com.dradatro.android.pushup.database.PushUpDatabaseHelper;
import com.dradatro.android.pushup.model.Session;
import com.dradatro.android.pushup.model.SessionSet;
import com.dradatro.android.pushup.model.StageDay;
import com.dradatro.android.pushup.model.TrainingSet;
import com.dradatro.android.webservice.Converter;

import java.util.List;
import java.util.Vector;

/**
 * A factory class for creating {@link Converter} for {@link RunSessionUploadRequest} and {@link RunSessionUploadResponse}.
 */
public final class SessionUploadRequestFactory extends WebserviceRequests {

    /**
     * A factory method for creating an {@link Converter} for {@link RunSessionUploadRequest} and {@link RunSessionUploadResponse}.
     *
     * @param context   The application context that is used for database access.
     * @param sessionId The ID of the session.
     * @return The appropriate {@link Converter} for {@link RunSessionUploadRequest} and {@link RunSessionUploadResponse},
     * or null if no context is given.
     */
    public static Converter<RunSessionUploadRequest, RunSessionUploadResponse> create(
            final Context context,
            final long sessionId) {
        // The anonymous class implements the raw Converter type, so parse and encode work on
        // Object and forward to the typed helpers below.
        return (context == null) ? null : new Converter() {
            @Override
            public Object parse(String response) {
                return toResponse(response);
            }

            @Override
            public Object encode(Object[] query) {
                return toRequest(query);
            }

            /**
             * Decodes the JSON response of the upload.
             *
             * @param response The JSON response string
             * @return The decoded response object
             */
            public RunSessionUploadResponse toResponse(String response) {
                return SessionUploadRequestFactory.parseResponse(response, RunSessionUploadResponse.class);
            }

            /**
             * Builds the upload request from the stored session.
             *
             * @param query An array of query arguments
             * @return The request object, or null if the session could not be found
             */
            public RunSessionUploadRequest toRequest(Object... query) {
                // Reads happen on every encode call, so the request reflects the database at send
                // time, not at the time create was called.
                final PushUpDatabaseHelper db = PushUpDatabaseHelper.getInstance(context);
                final Session session = db.getSession(sessionId);
                final RunSessionUploadRequest objectToPost;

                if (session == null) {
                    AppLog.error("webserviceDataConverter", "session object is null!");
                    objectToPost = null;
                } else {
                    int dayId = session.getStageDayId();
                    Vector<FitnessSet> setVector = new Vector<FitnessSet>();
                    int additionalRepetitionsInLastSet = 0;

                    //now add sets to Upload-Object
                    List<SessionSet> sets = db.getSessionSets(sessionId);
                    StageDay stageDay = db.getStageDayByDayId(dayId);

                    // If either the recorded sets or the stage day is missing, no sets are added
                    // and the request is still built with an empty set list.
                    if (sets != null && stageDay != null) {
                        List<TrainingSet> trainingSets = stageDay.getSets();
                        int plannedSetCount = trainingSets.size();
                        int setCount = sets.size();

                        for (int i = 0; i < setCount; i++) {
                            SessionSet set = sets.get(i);
                            TrainingSet trainingSet = null;
                            // Recorded and planned sets are paired by position, and recorded sets
                            // beyond the plan have no planned partner.
                            if (plannedSetCount > 0 && i < plannedSetCount) {
                                trainingSet = trainingSets.get(i);
                            }

                            // Only recorded sets of type SET are uploaded; other types are skipped
                            // and leave additionalRepetitionsInLastSet unchanged.
                            if (set.getSetType() == PreferenceEnums.ExerciseMode.SET) {
                                int repetitions = set.getSetValue();
                                // Without a planned SET at the same position, the goal equals the
                                // repetitions done, so the surplus is 0.
                                int goal = repetitions;
                                if (trainingSet != null && trainingSet.getSetType() == PreferenceEnums.ExerciseMode.SET) {
                                    goal = trainingSet.getSetValue();
                                }
                                // End minus start of the recorded set, narrowed to int.
                                int duration = (int) (set.getEndTime() - set.getStartTime());
                                // Example: planned 10 and done 13 gives a surplus of 3, while done
                                // 8 gives 0, never a negative value. The variable is overwritten
                                // for each uploaded set, so it ends with the surplus of the last
                                // one.
                                int additionalReps = Math.max(repetitions - goal, 0);
                                additionalRepetitionsInLastSet = additionalReps;

                                FitnessSet fitnessSet = new FitnessSet();
                                fitnessSet.setRepetitions(repetitions);
                                fitnessSet.setRepetitionsGoal(goal);
                                fitnessSet.setDuration(duration);
                                setVector.add(fitnessSet);
                            }
                        }
                    }

                    objectToPost = new RunSessionUploadRequest();
                    objectToPost.setCalories(session.getCalories());
                    objectToPost.setDuration(session.getDuration());
                    objectToPost.setStartTime(session.getStartTime());
                    objectToPost.setEndTime(session.getEndTime());
                    // Distance and pause are always sent as 0 for these sessions.
                    objectToPost.setDistance(0);
                    objectToPost.setPause(0);
                    objectToPost.setSportTypeId(session.getSportType());
                    objectToPost.setOldSessionId(session.getServerSessionId());

                    ExtendedSportSessionData ext = new ExtendedSportSessionData();

                    // Training-plan details are only filled in when the session belongs to a found
                    // stage day with a positive stage ID; otherwise ext carries only the fitness
                    // data.
                    if (dayId > 0 && stageDay != null && stageDay.getStageId() > 0) {
                        // The stage ID serves as the level number and as the key for looking up
                        // the stage, its training plan and its day count.
                        int level = stageDay.getStageId();

                        String trainingPlanKey = db.getTrainingPlan(db.getStage(level).getTrainingPlanId()).getKey();
                        int dayCount = db.getStageDayCount(level);

                        ext.setTrainingPlanKey(trainingPlanKey);
                        ext.setTrainingPlanLevel(level);
                        ext.setTrainingPlanLevelDay(stageDay.getDayNr());
                        ext.setTrainingPlanLevelOverallDays(dayCount);
                    }

                    FitnessSessionData fit = new FitnessSessionData();

                    // The session's stored push-up record is sent as the maximum repetitions, not
                    // a value computed from the sets.
                    fit.setMaxRepetitions(session.getPushupsRecord());
                    fit.setAdditionalRepetitionsInLastSet(additionalRepetitionsInLastSet);
                    fit.setSets(setVector);

                    ext.setFitness(fit);
                    objectToPost.setExtendedData(ext);

                    GamificationData gData = new GamificationData();
                    // Reads the last gamification update time from the shared settings view model,
                    // so that singleton must be available before encode runs.
                    gData.setLastUpdatedAt(ViewModel.getInstance().getSettingsViewModel().getUserSettings().gamificationLastUpdatedAt.get());

                    objectToPost.setGamification(gData);

                }

                // Null only when the session was not found.
                return objectToPost;
            }
        };
    }
}
