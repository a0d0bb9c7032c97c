package com.hs.sdk.gamemanager.exceptions;

/**
 * Thrown when trying to add player which is already in the game
 */
public class HPlayerAlreadyExistsException extends HGameManagementException {

    /**
     * A checked exception; callers handle it through the HGameManagementException base type, and
     * the message is passed on unchanged.
     */
    public HPlayerAlreadyExistsException(String detailMessage) {
        super(detailMessage);
    }

    public HPlayerAlreadyExistsException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
