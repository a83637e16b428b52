package com.dradatro.android.pushup.model;

/**
 * One stage (level) of a training plan, a row of training_stages. days is the number of the
 * stage's last day, as its days are numbered 1 to days.
 */
public class TrainingLevel {

    private int stageId;
    private int trainingPlanId;
    private int levelNumber;
    private String name;
    private int days;
    private boolean active;

    public TrainingLevel(int stageId, int trainingPlanId, int levelNumber, String name, int days, boolean active) {
        this.stageId = stageId;
        this.trainingPlanId = trainingPlanId;
        this.levelNumber = levelNumber;
        this.name = name;
        this.days = days;
        this.active = active;
    }

    public int getStageId() {
        return stageId;
    }

    public int getTrainingPlanId() {
        return trainingPlanId;
    }

    public int getLevelNumber() {
        return levelNumber;
    }

    public String getName() {
        return name;
    }

    public int getDays() {
        return days;
    }
}
