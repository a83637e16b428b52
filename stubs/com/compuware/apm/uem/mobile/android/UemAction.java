// Stand-in for the Compuware UEM agent's UemAction: a named, possibly nested action whose values and
// end go to the CompuwareUEM stand-in's log; its request tag names the action path and its id.
package com.compuware.apm.uem.mobile.android;

import java.util.concurrent.atomic.AtomicInteger;

public class UemAction {
    private static final AtomicInteger nextId = new AtomicInteger(1);
    private final String path;
    private final int id;

    private UemAction(String path) {
        this.path = path;
        this.id = nextId.getAndIncrement();
    }

    public static UemAction enterAction(String name, UemAction parent) {
        UemAction action = new UemAction(parent == null ? name : parent.path + "/" + name);
        CompuwareUEM.record("enter " + action.path);
        return action;
    }

    public String getRequestTagHeader() {
        return "X-UEM-Action";
    }

    public String getRequestTag() {
        return "PA=" + path + ";ID=" + id;
    }

    public void reportValue(String key, int value) {
        CompuwareUEM.record("value " + path + " " + key + "=" + value);
    }

    public void reportValue(String key, double value) {
        CompuwareUEM.record("value " + path + " " + key + "=" + value);
    }

    public void reportValue(String key, String value) {
        CompuwareUEM.record("value " + path + " " + key + "=" + value);
    }

    public void leaveAction() {
        CompuwareUEM.record("leave " + path);
    }
}
