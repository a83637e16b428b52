package at.dradatro.server.comm.resources.data.ext.mfp;

/**
 * Body of the MyFitnessPal connection: the code or token MyFitnessPal gave.
 */
public class ConnectMfpRequest {

    private String authorizationCode;
    private String accessToken;

    public void setAuthorizationCode(String authorizationCode) {
        this.authorizationCode = authorizationCode;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
