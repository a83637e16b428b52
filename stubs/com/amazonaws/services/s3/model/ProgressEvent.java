// Stand-in for the AWS SDK's (legacy S3) ProgressEvent: bytes moved, or a change of the transfer's
// state given by its event code.
package com.amazonaws.services.s3.model;

public class ProgressEvent {
    public static final int BYTES_TRANSFERRED_EVENT_CODE = 0;
    public static final int STARTED_EVENT_CODE = 1;
    public static final int COMPLETED_EVENT_CODE = 2;
    public static final int FAILED_EVENT_CODE = 4;

    private final int eventCode;

    public ProgressEvent(int eventCode) {
        this.eventCode = eventCode;
    }

    public int getEventCode() {
        return eventCode;
    }
}
