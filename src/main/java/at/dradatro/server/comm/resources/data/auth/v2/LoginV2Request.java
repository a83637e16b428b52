package at.dradatro.server.comm.resources.data.auth.v2;

/**
 * Body of the provider login (password grant): credentials, client id and secret, the user's locale data and an optional user to connect.
 */
public class LoginV2Request {

    private String username;
    private String password;
    private String grantType;
    private String clientId;
    private String clientSecret;
    private LoginV2RequestMe me;
    private LoginV2RequestConnectUser connectUser;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setGrantType(String grantType) {
        this.grantType = grantType;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public void setMe(LoginV2RequestMe me) {
        this.me = me;
    }

    public void setConnectUser(LoginV2RequestConnectUser connectUser) {
        this.connectUser = connectUser;
    }
}
