package com.app.cx.mihoutao.event;

/**
 * Posted when a new chat message arrives; ImActivity reloads its history.
 */
public class ImEvent {
}
