package at.dradatro.server.comm.resources.data.auth;

import java.util.List;

/**
 * Body of the Facebook login: the Facebook token, its type and the extra attributes asked for.
 */
public class LoginFacebookUserRequest {

    private String accessToken;
    private String tokenType;
    private List<String> additionalAttributes;

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public void setAdditionalAttributes(List<String> additionalAttributes) {
        this.additionalAttributes = additionalAttributes;
    }
}
