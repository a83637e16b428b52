package at.dradatro.server.comm.resources.data.user;

/**
 * Answer to an avatar upload: where the new avatar is.
 */
public class UploadAvatarResponse {

    private String avatarUrl;

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
