/*
 * Holds the training-plan position of a session and its fitness data; the four plan values are
 * boxed, so each can stay null.
 */
package at.dradatro.server.comm.resources.data.sportsession;

/**
 * Training-plan and fitness part of a session.
 */
public class ExtendedSportSessionData {

    private String trainingPlanKey;
    private Integer trainingPlanLevel;
    /**
     * Day within the level; nothing here checks it against trainingPlanLevelOverallDays.
     */
    private Integer trainingPlanLevelDay;
    /**
     * Has a setter but no getter, unlike the other three plan values.
     */
    private Integer trainingPlanLevelOverallDays;
    /**
     * Nested fitness data, stored and returned as the same reference; null until set.
     */
    private FitnessSessionData fitness;

    public String getTrainingPlanKey() {
        return trainingPlanKey;
    }

    public void setTrainingPlanKey(String trainingPlanKey) {
        this.trainingPlanKey = trainingPlanKey;
    }

    public Integer getTrainingPlanLevel() {
        return trainingPlanLevel;
    }

    public void setTrainingPlanLevel(Integer trainingPlanLevel) {
        this.trainingPlanLevel = trainingPlanLevel;
    }

    public Integer getTrainingPlanLevelDay() {
        return trainingPlanLevelDay;
    }

    public void setTrainingPlanLevelDay(Integer trainingPlanLevelDay) {
        this.trainingPlanLevelDay = trainingPlanLevelDay;
    }

    public void setTrainingPlanLevelOverallDays(Integer trainingPlanLevelOverallDays) {
        this.trainingPlanLevelOverallDays = trainingPlanLevelOverallDays;
    }

    public FitnessSessionData getFitness() {
        return fitness;
    }

    public void setFitness(FitnessSessionData fitness) {
        this.fitness = fitness;
    }
}
