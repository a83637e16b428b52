package at.dradatro.server.comm.resources.data.socialmedia;

/**
 * Body of a social-media post about an activity: the post key and its parameters.
 */
public class SocialMediaPostActivityRequest {

    private String postKey;
    private SocialMediaPostActivityParameters parameters;

    public void setPostKey(String postKey) {
        this.postKey = postKey;
    }

    public void setParameters(SocialMediaPostActivityParameters parameters) {
        this.parameters = parameters;
    }
}
