/*
 * Holds the four values of one app-event report, each stored by its setter as given, null
 * included; udid alone also has a getter.
 */
package at.dradatro.server.comm.resources.data.appevents;

/**
 * Body of an app-event report.
 */
public class ReportAppEventRequest {

    private String action;
    /**
     * Boxed Long, so a date that is never set stays null rather than 0.
     */
    private Long date;
    private String parameters;
    private String udid;

    public void setAction(String action) {
        this.action = action;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }
}
