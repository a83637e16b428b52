package at.dradatro.server.comm.resources.data.auth;

/**
 * Body of the check whether a user with this e-mail or Facebook id is registered.
 */
public class CheckUserExistRequest {

    private String email;
    private Long fbUserId;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFbUserId(Long fbUserId) {
        this.fbUserId = fbUserId;
    }
}
