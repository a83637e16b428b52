package at.dradatro.server.comm.resources.data.settings;

/**
 * Live-tracking part of the app settings: the two update intervals.
 */
public class AppLiveTrackingSettings {

    private int updateInterval;
    private int minUpdateInterval;

    public AppLiveTrackingSettings(int updateInterval, int minUpdateInterval) {
        this.updateInterval = updateInterval;
        this.minUpdateInterval = minUpdateInterval;
    }
}
