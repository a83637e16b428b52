package at.dradatro.server.comm.resources.data.sportsession.v2;

/**
 * Answer to a session sync (none of its parts is read here).
 */
public class SyncSessionResponse {
}
