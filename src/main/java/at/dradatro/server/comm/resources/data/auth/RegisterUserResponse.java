package at.dradatro.server.comm.resources.data.auth;

/**
 * Answer to a registration: the new user's id, tracking id (uidt) and session token.
 */
public class RegisterUserResponse {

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
