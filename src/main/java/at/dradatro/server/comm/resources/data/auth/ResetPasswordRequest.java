package at.dradatro.server.comm.resources.data.auth;

/**
 * Body of the password-reset request.
 */
public class ResetPasswordRequest {

    private String email;

    public void setEmail(String email) {
        this.email = email;
    }
}
