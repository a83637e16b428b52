/*
 * Mutable title and text pair, handed to a NotificationDataProvider and read back from its result
 * before a notification is shown.
 */
package com.dradatro.android.common.notification;

public class NotificationData
{
    private String title;
    private String text;

    public NotificationData(String title, String text)
    {
        setText(text);
        setTitle(title);
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }
}
