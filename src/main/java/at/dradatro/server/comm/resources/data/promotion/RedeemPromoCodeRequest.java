/*
 * Holds the four String values of a promo-code redemption, each stored by its setter as given;
 * none has a getter.
 */
package at.dradatro.server.comm.resources.data.promotion;

/**
 * Body of a promo-code redemption.
 */
public class RedeemPromoCodeRequest {

    private String code;
    private String language;
    private String udid;
    /**
     * A String, so any size format is accepted here.
     */
    private String screenSize;

    public void setCode(String code) {
        this.code = code;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public void setScreenSize(String screenSize) {
        this.screenSize = screenSize;
    }
}
