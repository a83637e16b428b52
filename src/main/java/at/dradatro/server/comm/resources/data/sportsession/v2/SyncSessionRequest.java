/*
 * Carries the parameters of a session sync as plain fields: six trace flags, two time markers,
 * paging, and the sessions to upload. The class only stores values. It has no getters, no defaults
 * and no checks, so every field stays null until its setter runs, and nothing enforces ranges or
 * combinations.
 */
package at.dradatro.server.comm.resources.data.sportsession.v2;

import at.dradatro.server.comm.resources.data.sportsession.part.IncludeTraceData;
import java.util.List;

/**
 * Body of a session sync: what to include, from when, which page, and the sessions to upload.
 */
public class SyncSessionRequest {

    /**
     * Each of the six trace flags is set on its own, and this class allows any of them to stay
     * null.
     */
    private IncludeTraceData includeCadenceTrace;
    private IncludeTraceData includeElevationTrace;
    private IncludeTraceData includeGpsTrace;
    private IncludeTraceData includeHeartRateTrace;
    private IncludeTraceData includeSpeedTrace;
    private IncludeTraceData includeStepTrace;
    /**
     * Both time markers are boxed Long, so null, not zero, marks an unset value.
     */
    private Long lastUpdatedAt;
    private Long syncedUntil;
    private Integer perPage;
    private Integer page;
    private List<RunSessionUploadRequest> uploadSessions;

    public void setIncludeCadenceTrace(IncludeTraceData includeCadenceTrace) {
        this.includeCadenceTrace = includeCadenceTrace;
    }

    public void setIncludeElevationTrace(IncludeTraceData includeElevationTrace) {
        this.includeElevationTrace = includeElevationTrace;
    }

    public void setIncludeGpsTrace(IncludeTraceData includeGpsTrace) {
        this.includeGpsTrace = includeGpsTrace;
    }

    public void setIncludeHeartRateTrace(IncludeTraceData includeHeartRateTrace) {
        this.includeHeartRateTrace = includeHeartRateTrace;
    }

    public void setIncludeSpeedTrace(IncludeTraceData includeSpeedTrace) {
        this.includeSpeedTrace = includeSpeedTrace;
    }

    public void setIncludeStepTrace(IncludeTraceData includeStepTrace) {
        this.includeStepTrace = includeStepTrace;
    }

    public void setLastUpdatedAt(Long lastUpdatedAt) {
        this.lastUpdatedAt = lastUpdatedAt;
    }

    public void setSyncedUntil(Long syncedUntil) {
        this.syncedUntil = syncedUntil;
    }

    public void setPerPage(Integer perPage) {
        this.perPage = perPage;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    /**
     * Only the list reference is stored, so later changes to the caller's list show up in this
     * request.
     */
    public void setUploadSessions(List<RunSessionUploadRequest> uploadSessions) {
        this.uploadSessions = uploadSessions;
    }
}
