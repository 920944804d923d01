package com.torvetec.module.common.base.model.error;

/**
 * A failed load, with its "errorCode=.. errorMsg=.." text as the message.
 */
public class ErrorThrowable extends Exception {

    public ErrorThrowable(String message) {
        super(message);
    }
}
