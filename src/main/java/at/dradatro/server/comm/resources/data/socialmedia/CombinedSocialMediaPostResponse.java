package at.dradatro.server.comm.resources.data.socialmedia;

/**
 * Answer to a combined social-media post; the raw answer is kept next to it.
 */
public class CombinedSocialMediaPostResponse {

    private String rawResponse;

    public void setRawResponse(String rawResponse) {
        this.rawResponse = rawResponse;
    }
}
