package at.dradatro.server.comm.resources.data.auth.v2;

import at.dradatro.server.comm.resources.data.user.UserData;

/**
 * Answer to a provider login: session token, tracking id, the user, and on a conflict (403) the user that already holds the account.
 */
public class LoginV2Response {

    private String accessToken;
    private String uidt;
    private UserData me;
    private LoginV2ConflictingUser conflictingUser;

    public String getAccessToken() {
        return accessToken;
    }

    public String getUidt() {
        return uidt;
    }

    public UserData getMe() {
        return me;
    }

    public LoginV2ConflictingUser getConflictingUser() {
        return conflictingUser;
    }
}
