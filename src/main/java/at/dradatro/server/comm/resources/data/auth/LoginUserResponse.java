package at.dradatro.server.comm.resources.data.auth;

/**
 * Answer to a login: the user id, the tracking id (uidt) and the session token.
 */
public class LoginUserResponse {

    private Long userId;
    private String uidt;
    private String accessToken;

    public Long getUserId() {
        return userId;
    }

    public String getUidt() {
        return uidt;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
