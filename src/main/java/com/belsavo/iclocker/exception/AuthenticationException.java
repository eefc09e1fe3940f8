/*
 * A checked exception whose message carries an error type string.
 */
package com.belsavo.iclocker.exception;

public class AuthenticationException extends Exception {
    public AuthenticationException(String smileErrorType) {
        super(smileErrorType);
    }
}
