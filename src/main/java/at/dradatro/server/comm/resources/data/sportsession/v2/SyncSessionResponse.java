package at.dradatro.server.comm.resources.data.sportsession.v2;

import java.util.List;

/**
 * Answer to a session sync: the sessions changed since the asked time, and the server's time of the answer.
 */
public class SyncSessionResponse {

    private List<RunSessionDetails> sessions;
    private Long now;

    public List<RunSessionDetails> getSessions() {
        return sessions;
    }

    public Long getNow() {
        return now;
    }
}
