/*
 * Holds one badge or record as plain fields, each with a getter and a setter. The identifying
 * numbers and types sit flat on the object, while what it shows and how far the user has got are
 * kept in the nested content and state objects. Every numeric field here is a primitive, so one
 * that is never set reads as 0 rather than null, unlike the boxed fields of the nested state.
 */
package at.dradatro.server.comm.resources.data.gamification;

/**
 * One badge or record: which one, its content and its state.
 */
public class GamificationResponseResource {

    private int entityId;
    private String entityType;
    /**
     * A plain String beside content, which holds its own contentKey; the two are set separately
     * and nothing here ties them together.
     */
    private String latestContentKey;
    private int resourceId;
    /**
     * long, like resourceVersionCreated, so values beyond the int limit of 2147483647 fit without
     * overflow.
     */
    private long resourceTimestamp;
    private String resourceType;
    private int resourceVersion;
    private long resourceVersionCreated;
    /**
     * Stored and returned as the same reference, so changes made through getContent show in this
     * object.
     */
    private GamificationResponseResourceContent content;
    private GamificationResponseResourceState state;

    public int getEntityId() {
        return entityId;
    }

    public void setEntityId(int entityId) {
        this.entityId = entityId;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public String getLatestContentKey() {
        return latestContentKey;
    }

    public void setLatestContentKey(String latestContentKey) {
        this.latestContentKey = latestContentKey;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public long getResourceTimestamp() {
        return resourceTimestamp;
    }

    public void setResourceTimestamp(long resourceTimestamp) {
        this.resourceTimestamp = resourceTimestamp;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public int getResourceVersion() {
        return resourceVersion;
    }

    public void setResourceVersion(int resourceVersion) {
        this.resourceVersion = resourceVersion;
    }

    public long getResourceVersionCreated() {
        return resourceVersionCreated;
    }

    public void setResourceVersionCreated(long resourceVersionCreated) {
        this.resourceVersionCreated = resourceVersionCreated;
    }

    public GamificationResponseResourceContent getContent() {
        return content;
    }

    public void setContent(GamificationResponseResourceContent content) {
        this.content = content;
    }

    public GamificationResponseResourceState getState() {
        return state;
    }

    public void setState(GamificationResponseResourceState state) {
        this.state = state;
    }
}
