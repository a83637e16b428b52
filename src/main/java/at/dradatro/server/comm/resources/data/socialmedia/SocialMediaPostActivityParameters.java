/*
 * Holds the two String parameters of a badge post, set only through setters and stored unchanged.
 */
package at.dradatro.server.comm.resources.data.socialmedia;

/**
 * Parameters of a badge post.
 */
public class SocialMediaPostActivityParameters {

    private String badgeName;
    private String pictureBaseUrl;

    public void setBadgeName(String badgeName) {
        this.badgeName = badgeName;
    }

    public void setPictureBaseUrl(String pictureBaseUrl) {
        this.pictureBaseUrl = pictureBaseUrl;
    }
}
