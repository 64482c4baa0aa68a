/*
 * Event that carries only the tag of the frame left unconfirmed, so subscribers match it against
 * their pending sent messages.
 */
package com.velrefen.model.websocket;

/**
 * EventBus event: the message sent with this tag got no confirmation in time.
 */
public class MessageFailed {
    private String tag;

    public MessageFailed(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
