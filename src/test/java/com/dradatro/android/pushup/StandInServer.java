package com.dradatro.android.pushup;

import org.junit.rules.ExternalResource;

import stubserver.StubServer;

/**
 * Rule: the stand-in server runs and the app's server setting points at it (as a class rule, before the app starts).
 */
public class StandInServer extends ExternalResource {
    /** With the app's own session secret. */
    private final StubServer server = new StubServer(FitnessApplication.APP_SECRET, "squats", 16);

    @Override
    protected void before() throws Throwable {
        System.setProperty(FitnessAppConfiguration.SERVER_URL_PROPERTY, server.start());
    }

    @Override
    protected void after() {
        System.clearProperty(FitnessAppConfiguration.SERVER_URL_PROPERTY);
        server.stop();
    }

    public String url() {
        return server.getBaseUrl();
    }
}
