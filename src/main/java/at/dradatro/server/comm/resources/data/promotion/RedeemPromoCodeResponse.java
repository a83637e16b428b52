package at.dradatro.server.comm.resources.data.promotion;

/**
 * Answer to a promo-code redemption: a status (1 unknown, 2 used, 3 invalid) or a welcome text.
 */
public class RedeemPromoCodeResponse {

    private Integer statusCode;
    private String welcomeTitle;
    private String welcomeMessage;

    public Integer getStatusCode() {
        return statusCode;
    }

    public String getWelcomeTitle() {
        return welcomeTitle;
    }

    public String getWelcomeMessage() {
        return welcomeMessage;
    }
}
