package com.melvevia.maximultiservices.Util;

/**
 * Bus event: getFrom() names what happened, getMessage() carries its value.
 */
public class FragmentActivityMessage {
    private final String from;
    private final String message;

    public FragmentActivityMessage(String from, String message) {
        this.from = from;
        this.message = message;
    }

    public String getFrom() {
        return from;
    }

    public String getMessage() {
        return message;
    }
}
