/*
 * Push event payload; the tests show the chat reloading only for type new-event.
 */
package com.veltavex.messanger.service;

public class FCMResponse {
    String type;

    public String getType() {
        return type;
    }
}
