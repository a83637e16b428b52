/*
 * Holds one fitness set (the repetitions done, the goal and a duration), all as boxed Integers;
 * repetitionsGoal has a setter but no getter.
 */
package at.dradatro.server.comm.resources.data.sportsession;

/**
 * One set of a fitness session.
 */
public class FitnessSet {

    private Integer repetitions;
    private Integer repetitionsGoal;
    /**
     * No unit is fixed here; the value is stored as given.
     */
    private Integer duration;

    public Integer getRepetitions() {
        return repetitions;
    }

    public void setRepetitions(Integer repetitions) {
        this.repetitions = repetitions;
    }

    public void setRepetitionsGoal(Integer repetitionsGoal) {
        this.repetitionsGoal = repetitionsGoal;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }
}
