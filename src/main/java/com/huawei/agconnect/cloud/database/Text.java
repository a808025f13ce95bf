/*
 * Wraps a String so that getFieldType and the size checks treat it as Text, under the 100 KB byte
 * limit instead of the 200-character String limit.
 */
package com.huawei.agconnect.cloud.database;

/**
 * A long string field value. Queries bind and record it as its plain string content.
 */
public class Text {
    private final String value;

    public Text(String value) {
        this.value = value;
    }

    public String get() {
        return value;
    }
}
