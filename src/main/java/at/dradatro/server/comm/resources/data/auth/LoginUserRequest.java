package at.dradatro.server.comm.resources.data.auth;

import java.util.List;

/**
 * Body of the e-mail login: e-mail, password and the extra attributes asked for in the answer.
 */
public class LoginUserRequest {

    private String email;
    private String password;
    private List<String> additionalAttributes;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setAdditionalAttributes(List<String> additionalAttributes) {
        this.additionalAttributes = additionalAttributes;
    }
}
