package at.dradatro.server.comm.resources.data.gamification;

/**
 * One value of a badge or record, e.g. type "repetitions".
 */
public class GamificationResponseResourceStateValues {

    private String type;
    private Integer value;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getValue() {
        return value;
    }

    public void setValue(Integer value) {
        this.value = value;
    }
}
