package at.dradatro.server.comm.resources.data.sportsession.part;

/**
 * Which trace data a sync should include (none of its parts is set here).
 */
public class IncludeTraceData {
}
