/*
 * An event that carries one message string, set once in the constructor.
 */
package com.app.cx.mihoutao.event;

public class QiuGouEvent {
    private String message;

    public QiuGouEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
