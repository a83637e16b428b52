/*
 * Holds the repetition summary of a fitness session and its sets; maxRepetitions and the set list
 * can be read back, while additionalRepetitionsInLastSet can only be written.
 */
package at.dradatro.server.comm.resources.data.sportsession;

import java.util.List;

/**
 * Repetition data of a fitness session.
 */
public class FitnessSessionData {

    private Integer maxRepetitions;
    private Integer additionalRepetitionsInLastSet;
    /**
     * Stored and returned as the same list reference; null until set, and no check ties it to
     * maxRepetitions.
     */
    private List<FitnessSet> sets;

    public Integer getMaxRepetitions() {
        return maxRepetitions;
    }

    public void setMaxRepetitions(Integer maxRepetitions) {
        this.maxRepetitions = maxRepetitions;
    }

    public void setAdditionalRepetitionsInLastSet(Integer additionalRepetitionsInLastSet) {
        this.additionalRepetitionsInLastSet = additionalRepetitionsInLastSet;
    }

    public List<FitnessSet> getSets() {
        return sets;
    }

    public void setSets(List<FitnessSet> sets) {
        this.sets = sets;
    }
}
