/*
 * Stand-in for Badges' BadgesNotSupportedException (com.github.arturogutierrez:badges), which no
 * registry serves: the launcher shows no badge count.
 */
package com.github.arturogutierrez;

public class BadgesNotSupportedException extends Exception {

    public BadgesNotSupportedException(String message) {
        super(message);
    }
}
