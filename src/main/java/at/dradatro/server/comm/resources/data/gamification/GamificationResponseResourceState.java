/*
 * Holds the progress of one badge or record: a state name, fulfilment flags, an optional link to
 * another resource, the times at which states were reached and a list of typed values. Every field
 * is a reference type, so each reads as null when never set, and callers must check it before
 * unboxing.
 */
package at.dradatro.server.comm.resources.data.gamification;

import java.util.List;

/**
 * State of a badge or record: current state name, whether fulfilled and how far (0..1), when each state was reached and the values.
 */
public class GamificationResponseResourceState {

    private String currentState;
    private Boolean fulfilled;
    /**
     * No range check is made here; on the class comment's 0..1 scale, 0.5 means half way. Unboxing
     * a null value throws NullPointerException.
     */
    private Float fulfilledPercentage;
    /**
     * relatedResourceId and relatedResourceType are set separately, so either may be null on its
     * own.
     */
    private Integer relatedResourceId;
    private String relatedResourceType;
    private GamificationResponseResourceStateReached stateReached;
    /**
     * Stored and returned as the same list reference, so changes made through getValues show in
     * this object.
     */
    private List<GamificationResponseResourceStateValues> values;

    public String getCurrentState() {
        return currentState;
    }

    public void setCurrentState(String currentState) {
        this.currentState = currentState;
    }

    public Boolean getFulfilled() {
        return fulfilled;
    }

    public void setFulfilled(Boolean fulfilled) {
        this.fulfilled = fulfilled;
    }

    public Float getFulfilledPercentage() {
        return fulfilledPercentage;
    }

    public void setFulfilledPercentage(Float fulfilledPercentage) {
        this.fulfilledPercentage = fulfilledPercentage;
    }

    public Integer getRelatedResourceId() {
        return relatedResourceId;
    }

    public void setRelatedResourceId(Integer relatedResourceId) {
        this.relatedResourceId = relatedResourceId;
    }

    public String getRelatedResourceType() {
        return relatedResourceType;
    }

    public void setRelatedResourceType(String relatedResourceType) {
        this.relatedResourceType = relatedResourceType;
    }

    public GamificationResponseResourceStateReached getStateReached() {
        return stateReached;
    }

    public void setStateReached(GamificationResponseResourceStateReached stateReached) {
        this.stateReached = stateReached;
    }

    public List<GamificationResponseResourceStateValues> getValues() {
        return values;
    }

    public void setValues(List<GamificationResponseResourceStateValues> values) {
        this.values = values;
    }
}
