/*
 * Game-management exception that puts GAME_CONTROLLER in front of every message.
 */
package com.hs.sdk.gamemanager.exceptions;

/**
 * Thrown when null pointer reference
 */
public class HGameNullPointerException extends HGameManagementException {
    public HGameNullPointerException(String detailMessage) {
        // The prefix is joined with no separator, so "bad" becomes "GAME_CONTROLLERbad".
        super("GAME_CONTROLLER"+detailMessage);
    }

    public HGameNullPointerException(String detailMessage, Throwable throwable) {
        super("GAME_CONTROLLER"+detailMessage, throwable);
    }
}
