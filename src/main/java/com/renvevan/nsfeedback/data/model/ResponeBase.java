/*
 * Carries the code, message and count fields that the support server's send and unread answers
 * share.
 */
package com.renvevan.nsfeedback.data.model;

public class ResponeBase {
    private int code;
    private String message;
    private int count;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public int getCount() {
        return count;
    }
}
