/*
 * Groups the parts of the me answer, with UserData and UserSettings nested one level deeper inside
 * UserInfo. All four fields are read-only and filled only by reflection, so each getter may return
 * null.
 */
package at.dradatro.server.comm.resources.data.user;

import at.dradatro.server.comm.resources.data.notifications.Notification;
import at.dradatro.server.comm.resources.data.promotion.ProductSettings;
import at.dradatro.server.comm.resources.data.promotion.RedeemPromoCodeResponse;
import java.util.List;

/**
 * The logged-in user: data and settings, an active promotion, the products, and notifications to show.
 */
public class MeResponse {

    private UserInfo userInfo;
    private RedeemPromoCodeResponse promotion;
    private ProductSettings products;
    private List<Notification> notifications;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public RedeemPromoCodeResponse getPromotion() {
        return promotion;
    }

    public ProductSettings getProducts() {
        return products;
    }

    /**
     * Returns the stored list itself, so a caller that changes it changes this response.
     */
    public List<Notification> getNotifications() {
        return notifications;
    }
}
