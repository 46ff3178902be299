/*
 * Stand-in for Conversation of the RongCloud IM library (io.rong.imlib.model), which no package
 * registry serves. A plain stand-in, not the real library: only the conversation type the app uses.
 */
package io.rong.imlib.model;

public class Conversation {

    public enum ConversationType {
        PRIVATE
    }
}
