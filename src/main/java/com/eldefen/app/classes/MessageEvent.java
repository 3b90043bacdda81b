/*
 * Carries one MessageEventType, fixed by the constructor and only read afterwards.
 */
package com.eldefen.app.classes;

public class MessageEvent {

    private MessageEventType messageType;

    public MessageEventType getMessageType() { return this.messageType; }

    public MessageEvent(MessageEventType messageType) {
        this.messageType = messageType;
    }

}
