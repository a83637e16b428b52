package at.dradatro.server.comm.resources.data.socialmedia;

/**
 * Body of a combined social-media post: the post key and its parameters.
 */
public class CombinedSocialMediaRequest {

    private String postKey;
    private Object parameters;

    public void setPostKey(String postKey) {
        this.postKey = postKey;
    }

    public void setParameters(Object parameters) {
        this.parameters = parameters;
    }
}
