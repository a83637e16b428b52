package at.dradatro.server.comm.resources.data.socialmedia;

/**
 * Answer to a social-media post: the text and link to post.
 */
public class SocialMediaPostResponse {

    private String message;
    private String url;

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }
}
