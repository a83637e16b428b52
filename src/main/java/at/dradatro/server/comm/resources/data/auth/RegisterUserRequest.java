package at.dradatro.server.comm.resources.data.auth;

import at.dradatro.server.comm.resources.data.user.UserData;
import java.io.Serializable;

/**
 * Body of the registration: e-mail, password or Facebook token, and the user's data. Serializable, since screens hand it on in their arguments.
 */
public class RegisterUserRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private String email;
    private String password;
    private String tokenType;
    private String accessToken;
    private UserData userData;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public UserData getUserData() {
        return userData;
    }

    public void setUserData(UserData userData) {
        this.userData = userData;
    }
}
