package at.dradatro.server.comm.resources.data.user;

/**
 * Body of the request for the logged-in user.
 */
public class MeRequest {

    private Long routesUpdatedAt;

    public void setRoutesUpdatedAt(Long routesUpdatedAt) {
        this.routesUpdatedAt = routesUpdatedAt;
    }
}
