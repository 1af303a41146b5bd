/*
 * An event that carries one message string, fixed when it is built.
 */
package com.app.cx.mihoutao.event;

public class GongyingEvent {
    private String message;

    public GongyingEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
