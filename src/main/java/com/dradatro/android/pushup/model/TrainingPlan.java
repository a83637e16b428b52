package com.dradatro.android.pushup.model;

/**
 * A training plan, a row of training_plans. The key names the plan on the server.
 */
public class TrainingPlan {

    private int planId;
    private String key;
    private int stages;
    private boolean active;

    public TrainingPlan(int planId, String key, int stages, boolean active) {
        this.planId = planId;
        this.key = key;
        this.stages = stages;
        this.active = active;
    }

    public String getKey() {
        return key;
    }
}
