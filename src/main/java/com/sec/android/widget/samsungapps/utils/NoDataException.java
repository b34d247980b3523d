/*
 * Checked exception whose only content is the message passed to its constructor.
 */
package com.sec.android.widget.samsungapps.utils;

/**
 * Custom <b>Exception</b> when no data.
 *
 */
public class NoDataException extends Exception {

	private static final long serialVersionUID = 6796215773555612883L;

	public NoDataException(String errorMessage){
        super(errorMessage);
    }
}
