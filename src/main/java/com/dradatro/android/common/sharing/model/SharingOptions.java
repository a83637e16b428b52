/*
 * Holds what the sharing screen shows; a title or comment is set together with its visible flag,
 * so the text and whether it shows change in one call. It is Serializable, so it can be put into
 * an Intent or Bundle.
 */
package com.dradatro.android.common.sharing.model;

import java.io.Serializable;

/**
 * How the sharing screen asks: a title and a comment field (each shown or not), a question, and
 * whether the image is shown.
 */
public class SharingOptions implements Serializable {

    /**
     * Until a setter runs, each text is null and each flag, showImage included, is false.
     */
    private String title;
    private boolean titleVisible;
    private String question;
    private String comment;
    private boolean commentVisible;
    private boolean showImage;

    public void setTitle(String title, boolean visible) {
        this.title = title;
        this.titleVisible = visible;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setComment(String comment, boolean visible) {
        this.comment = comment;
        this.commentVisible = visible;
    }

    public void setShowImage(boolean showImage) {
        this.showImage = showImage;
    }

    public String getTitle() {
        return title;
    }

    public boolean isTitleVisible() {
        return titleVisible;
    }

    public String getQuestion() {
        return question;
    }

    public String getComment() {
        return comment;
    }

    public boolean isCommentVisible() {
        return commentVisible;
    }

    public boolean isShowImage() {
        return showImage;
    }
}
