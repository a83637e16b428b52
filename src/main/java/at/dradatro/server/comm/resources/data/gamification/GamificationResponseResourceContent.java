/*
 * Holds what a badge or record shows, as plain fields each with a getter and a setter: strings
 * that place it by app and group, two int ordering values, and two nested objects for the
 * per-state image base URLs and the texts. groupPriority and sortOrder are primitives, so they
 * read as 0 when never set. Nothing here checks the values or relates them to each other, and the
 * nested objects are stored and returned as the same references.
 */
package at.dradatro.server.comm.resources.data.gamification;

/**
 * What a badge or record shows: group, texts and the image base URLs per state.
 */
public class GamificationResponseResourceContent {

    /**
     * appBranch, appFeatureSet and appPlatform are free strings; no set of allowed values is
     * checked here.
     */
    private String appBranch;
    private String appFeatureSet;
    private String appPlatform;
    private String categoryName;
    private String contentKey;
    private String contentName;
    private String groupName;
    /**
     * A primitive int, so a priority that is never set cannot be told apart from a real 0.
     */
    private int groupPriority;
    private String groupType;
    /**
     * Same as groupPriority: a primitive whose default 0 looks the same as an explicit 0.
     */
    private int sortOrder;
    private String subscriptionType;
    /**
     * Per-state image base URLs; the field is null until set, and getStateAssetBaseUrls then
     * returns null.
     */
    private GamificationResponseResourceStateAssetBaseUrls stateAssetBaseUrls;
    private GamificationResponseResourceTranslations translations;

    public String getAppBranch() {
        return appBranch;
    }

    public void setAppBranch(String appBranch) {
        this.appBranch = appBranch;
    }

    public String getAppFeatureSet() {
        return appFeatureSet;
    }

    public void setAppFeatureSet(String appFeatureSet) {
        this.appFeatureSet = appFeatureSet;
    }

    public String getAppPlatform() {
        return appPlatform;
    }

    public void setAppPlatform(String appPlatform) {
        this.appPlatform = appPlatform;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getContentKey() {
        return contentKey;
    }

    public void setContentKey(String contentKey) {
        this.contentKey = contentKey;
    }

    public String getContentName() {
        return contentName;
    }

    public void setContentName(String contentName) {
        this.contentName = contentName;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getGroupPriority() {
        return groupPriority;
    }

    public void setGroupPriority(int groupPriority) {
        this.groupPriority = groupPriority;
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getSubscriptionType() {
        return subscriptionType;
    }

    public void setSubscriptionType(String subscriptionType) {
        this.subscriptionType = subscriptionType;
    }

    public GamificationResponseResourceStateAssetBaseUrls getStateAssetBaseUrls() {
        return stateAssetBaseUrls;
    }

    public void setStateAssetBaseUrls(GamificationResponseResourceStateAssetBaseUrls stateAssetBaseUrls) {
        this.stateAssetBaseUrls = stateAssetBaseUrls;
    }

    public GamificationResponseResourceTranslations getTranslations() {
        return translations;
    }

    public void setTranslations(GamificationResponseResourceTranslations translations) {
        this.translations = translations;
    }
}
