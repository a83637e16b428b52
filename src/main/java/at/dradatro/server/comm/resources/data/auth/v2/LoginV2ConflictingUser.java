package at.dradatro.server.comm.resources.data.auth.v2;

/**
 * The user that already holds an account a provider login asked for, with the providers connected to it.
 */
public class LoginV2ConflictingUser {

    private String[] connectedProviders;

    public String[] getConnectedProviders() {
        return connectedProviders;
    }
}
