/*
 * Checked exception for game-management failures, carrying a message and optionally a cause; the
 * other game exceptions here extend it.
 */
package com.hs.sdk.gamemanager.exceptions;

public class HGameManagementException extends Exception {
    public HGameManagementException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public HGameManagementException(String detailMessage) {
        super(detailMessage);
    }
}
