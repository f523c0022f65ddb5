package com.taldatec.yueta.upload;

import java.io.IOException;

/**
 * An upload to the file store failed.
 */
public class UploadException extends IOException {
    public UploadException(String message) {
        super(message);
    }

    public UploadException(String message, Throwable cause) {
        super(message, cause);
    }
}
