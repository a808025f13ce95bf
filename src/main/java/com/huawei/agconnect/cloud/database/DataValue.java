/*
 * Pairs a condition value with its FieldType. It can also turn the value into a Base64 string
 * encrypted under a key tied to one table and field.
 */
package com.huawei.agconnect.cloud.database;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * One typed value of a query condition.
 */
class DataValue {
    final FieldType fieldType;

    final Object value;

    DataValue(FieldType fieldType, Object value) {
        this.fieldType = fieldType;
        this.value = value;
    }

    /**
     * Encrypts the value deterministically with a key derived from the table and field, so equal
     * values of one field give equal strings and the cloud can match them.
     */
    String encryptedObject(String tableName, String fieldName) {
        try {
            // The key is the first 16 bytes of the SHA-256 digest of "table.field", so the cipher
            // runs as AES-128. For example, table Book and field title hash the string
            // "Book.title".
            byte[] key = MessageDigest.getInstance("SHA-256")
                    .digest((tableName + "." + fieldName).getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 16, "AES"));
            // The plaintext is the value's string form, so a null value is encrypted as the text
            // "null".
            byte[] encrypted = cipher.doFinal(String.valueOf(value).getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(encrypted);
        } catch (GeneralSecurityException e) {
            // Cryptographic failures are rethrown as IllegalArgumentException, so callers see no
            // checked exception.
            throw new IllegalArgumentException("Encrypt the field value failed.");
        }
    }
}
