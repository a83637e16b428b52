/*
 * Exposes two boxed partner-connection flags through getters only. They are filled by reflection,
 * so each may be null, and unboxing null throws NullPointerException.
 */
package at.dradatro.server.comm.resources.data.user;

/**
 * The user's partner connections.
 */
public class UserSettings {

    private Boolean myFitnessPalConnected;
    private Boolean jawboneConnected;

    public Boolean getMyFitnessPalConnected() {
        return myFitnessPalConnected;
    }

    public Boolean getJawboneConnected() {
        return jawboneConnected;
    }
}
