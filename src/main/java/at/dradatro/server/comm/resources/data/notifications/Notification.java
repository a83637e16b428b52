/*
 * Holds a server notification in seven String fields that have getters but no setters or
 * constructor, so code outside the class can read the values but not change them.
 */
package at.dradatro.server.comm.resources.data.notifications;

/**
 * A message the server asks the app to show, with an optional image and action link.
 */
public class Notification {

    private String notificationType;
    private String notificationUrl;
    private String notificationTitle;
    private String notificationText;
    /**
     * May be null; the getter returns the field unchanged.
     */
    private String notificationImageUrl;
    /**
     * actionLinkName labels actionLink, but they are separate fields, so one may be present
     * without the other.
     */
    private String actionLinkName;
    private String actionLink;

    public String getNotificationType() {
        return notificationType;
    }

    public String getNotificationUrl() {
        return notificationUrl;
    }

    public String getNotificationTitle() {
        return notificationTitle;
    }

    public String getNotificationText() {
        return notificationText;
    }

    public String getNotificationImageUrl() {
        return notificationImageUrl;
    }

    public String getActionLinkName() {
        return actionLinkName;
    }

    public String getActionLink() {
        return actionLink;
    }
}
