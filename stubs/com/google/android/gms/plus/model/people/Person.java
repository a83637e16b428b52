// Stand-in for Google+'s Person (Google+ can't be had here): the signed-in person's id; the
// stand-in person has no profile image and no birthday.
package com.google.android.gms.plus.model.people;

public class Person {
    private final String id;

    public Person(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public boolean hasBirthday() {
        return false;
    }

    public String getBirthday() {
        return null;
    }

    public boolean hasImage() {
        return false;
    }

    public Image getImage() {
        return new Image();
    }

    public static class Image {
        public String getUrl() {
            return "";
        }
    }
}
