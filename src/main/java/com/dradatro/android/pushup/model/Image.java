/*
 * Immutable pairing of a workout stage with a resource name, built only through the constructor;
 * toString prints the two id fields alongside them.
 */
package com.dradatro.android.pushup.model;

import com.dradatro.android.pushup.database.PreferenceEnums.WorkoutStage;

public class Image {

    private int imageId;
    private int stageIdFk;
    private WorkoutStage type;
    private String resourceName;

    public Image(WorkoutStage type, String resourceName) {
        this.type = type;
        this.resourceName = resourceName;
    }

    public WorkoutStage getType() {
        return type;
    }

    public String getResourceName() {
        return resourceName;
    }

    @Override
    public String toString() {
        return "Image [imageId=" + imageId + ", stageIdFk=" + stageIdFk + ", type=" + type + ", resourceName=" + resourceName + "]";
    }

}
