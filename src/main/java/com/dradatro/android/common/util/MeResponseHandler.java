package com.dradatro.android.common.util;

import at.dradatro.server.comm.resources.data.user.MeResponse;

/**
 * Keeps the server's latest answer about the logged-in user ("me") and when it came, until logout.
 */
public class MeResponseHandler
{
    private static final MeResponseHandler instance = new MeResponseHandler();

    private MeResponse lastResponse;
    private long lastResponseTime;

    public static MeResponseHandler getInstance()
    {
        return instance;
    }

    public synchronized void processMeResponse(MeResponse response)
    {
        lastResponse = response;
        lastResponseTime = System.currentTimeMillis();
    }

    /** Logout: the answer belonged to the user who left. */
    public synchronized void reset()
    {
        lastResponse = null;
        lastResponseTime = 0;
    }
}
