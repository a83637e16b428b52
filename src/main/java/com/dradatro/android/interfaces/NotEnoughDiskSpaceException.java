package com.dradatro.android.interfaces;

/**
 * Thrown before a download when the space left after it would fall below the required reserve;
 * the value given is that remaining space in bytes (it can be negative).
 */
public class NotEnoughDiskSpaceException extends Exception
{
    public NotEnoughDiskSpaceException(long availableSpace)
    {
        super("not enough disk space, " + availableSpace + " bytes would remain");
    }
}
