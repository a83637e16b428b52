/*
 * Describes one sport device with read-only fields filled by reflection. Every value, the version
 * string included, is kept as received, and none is parsed.
 */
package at.dradatro.server.comm.resources.data.user.v2;

/**
 * A sport device of the user as the server knows it.
 */
public class UserSportDevice {

    private String udid;
    private String name;
    private String family;
    private String vendor;
    /**
     * A boxed Long that may be null; this class fixes no unit for it.
     */
    private Long updatedAt;
    private String version;

    public String getUdid() {
        return udid;
    }

    public String getName() {
        return name;
    }

    public String getFamily() {
        return family;
    }

    public String getVendor() {
        return vendor;
    }

    public Long getUpdatedAt() {
        return updatedAt;
    }

    public String getVersion() {
        return version;
    }
}
