/*
 * Checked exception that carries only a message.
 */
package com.sec.android.widget.samsungapps.utils;

public class UserException extends Exception {
    private static final long serialVersionUID = 159753L;
    public UserException(String errorMessage) {
        super(errorMessage);
    }
}
