package at.dradatro.server.comm.resources.data.apps;

/**
 * Answer about the app itself (none of its parts is read here).
 */
public class MeResponse {
}
