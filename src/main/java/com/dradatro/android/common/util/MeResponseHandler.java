package com.dradatro.android.common.util;

import at.dradatro.server.comm.resources.data.user.MeResponse;

/**
 * Takes the server's answers about the logged-in user ("me"); nothing reads them back, so none is kept.
 */
public class MeResponseHandler
{
    private static final MeResponseHandler instance = new MeResponseHandler();

    public static MeResponseHandler getInstance()
    {
        return instance;
    }

    public synchronized void processMeResponse(MeResponse response)
    {
    }

    public synchronized void reset()
    {
    }
}
