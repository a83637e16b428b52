package at.dradatro.server.comm.resources.data.ext.mfp;

/**
 * Answer to the MyFitnessPal connection (none of its parts is read here).
 */
public class ConnectMfpResponse {
}
