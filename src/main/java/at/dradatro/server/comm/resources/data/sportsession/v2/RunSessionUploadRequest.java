package at.dradatro.server.comm.resources.data.sportsession.v2;

/**
 * A session uploaded with a sync (none of its parts is set here).
 */
public class RunSessionUploadRequest {
}
