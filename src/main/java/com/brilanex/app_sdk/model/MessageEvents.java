/*
 * Serializable message holders, each with one final string. The nested subclass adds no state, so
 * only its type tells it apart from the base class.
 */
package com.brilanex.app_sdk.model;

import java.io.Serializable;

public class MessageEvents implements Serializable {
    public final String message;

    public MessageEvents(String message) {
        this.message = message;
    }

    public static class CmsDataLoadStatusListener extends MessageEvents implements Serializable {
        public CmsDataLoadStatusListener(String message) {
            super(message);
        }
    }
}
