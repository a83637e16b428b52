package at.dradatro.server.comm.resources.data.auth.v2;

/**
 * The already logged-in user a provider login connects to.
 */
public class LoginV2RequestConnectUser {

    private Integer id;
    private String accessToken;

    public void setId(Integer id) {
        this.id = id;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
