/*
 * Holds one reached-time per state, under the same four state names as the asset base URLs:
 * awarded, visible, secret and hidden.
 */
package at.dradatro.server.comm.resources.data.gamification;

/**
 * When (ms) a badge reached each state; 0 when not reached.
 */
public class GamificationResponseResourceStateReached {

    /**
     * Boxed Long, so besides 0 a value can also be null when never set; unboxing that null throws
     * NullPointerException.
     */
    private Long awarded;
    private Long visible;
    private Long secret;
    private Long hidden;

    public Long getAwarded() {
        return awarded;
    }

    public void setAwarded(Long awarded) {
        this.awarded = awarded;
    }

    public Long getVisible() {
        return visible;
    }

    public void setVisible(Long visible) {
        this.visible = visible;
    }

    public Long getSecret() {
        return secret;
    }

    public void setSecret(Long secret) {
        this.secret = secret;
    }

    public Long getHidden() {
        return hidden;
    }

    public void setHidden(Long hidden) {
        this.hidden = hidden;
    }
}
