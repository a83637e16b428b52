/*
 * Holds four image base URLs of a badge, one per state name (awarded, visible, secret and hidden),
 * each a plain String with a getter and a setter.
 */
package at.dradatro.server.comm.resources.data.gamification;

/**
 * Image base URLs of a badge, one per state.
 */
public class GamificationResponseResourceStateAssetBaseUrls {

    /**
     * Each URL is stored as given; none is checked for form, and any may be null.
     */
    private String awarded;
    private String visible;
    private String secret;
    private String hidden;

    public String getAwarded() {
        return awarded;
    }

    public void setAwarded(String awarded) {
        this.awarded = awarded;
    }

    public String getVisible() {
        return visible;
    }

    public void setVisible(String visible) {
        this.visible = visible;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getHidden() {
        return hidden;
    }

    public void setHidden(String hidden) {
        this.hidden = hidden;
    }
}
