package com.dradatro.android.common.sharing.model;

import com.dradatro.android.webservice.endpoints.Endpoint;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * What is shared: the sharing command (the post key the server knows, e.g.
 * "Fitness.sessionCompleted"), the server endpoint that takes it, and its values.
 */
public class SharingInfo implements Serializable {

    private final String command;
    private final Endpoint endpoint;
    protected final LinkedHashMap<String, Object> parameters = new LinkedHashMap<String, Object>();

    public SharingInfo(String command, Endpoint endpoint) {
        this.command = command;
        this.endpoint = endpoint;
    }

    public String getCommand() {
        return command;
    }

    public Endpoint getEndpoint() {
        return endpoint;
    }

    public LinkedHashMap<String, Object> getParameters() {
        return parameters;
    }

    public void setComment(String comment) {
        parameters.put("comment", comment);
    }
}
