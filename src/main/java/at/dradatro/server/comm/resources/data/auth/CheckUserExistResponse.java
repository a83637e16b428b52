package at.dradatro.server.comm.resources.data.auth;

/**
 * Answer to the user-exists check.
 */
public class CheckUserExistResponse {

    private Boolean exists;

    public Boolean getExists() {
        return exists;
    }
}
