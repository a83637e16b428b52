/*
 * Holds the three texts of a badge or record as plain Strings with getters and setters: a title,
 * and two descriptions for the fulfilled and the not fulfilled case.
 */
package at.dradatro.server.comm.resources.data.gamification;

/**
 * Texts of a badge or record.
 */
public class GamificationResponseResourceTranslations {

    private String title;
    /**
     * Neither description depends on the other; both are stored as given and either may be null.
     */
    private String fulfilledDescription;
    private String nonFulfilledDescription;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFulfilledDescription() {
        return fulfilledDescription;
    }

    public void setFulfilledDescription(String fulfilledDescription) {
        this.fulfilledDescription = fulfilledDescription;
    }

    public String getNonFulfilledDescription() {
        return nonFulfilledDescription;
    }

    public void setNonFulfilledDescription(String nonFulfilledDescription) {
        this.nonFulfilledDescription = nonFulfilledDescription;
    }
}
