/*
 * Exception whose integer code is fixed when it is built and read back through getCode, which
 * tests compare, such as 3 for a closed zone.
 */
package com.huawei.agconnect.cloud.database.exceptions;

/**
 * Failure of a zone operation, with the error code that the native core reported.
 */
public class AGConnectCloudDBException extends Exception {
    private final int code;

    public AGConnectCloudDBException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
