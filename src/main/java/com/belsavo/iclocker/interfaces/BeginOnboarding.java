/*
 * Single-method callback whose implementer responds by starting the tutorials.
 */
package com.belsavo.iclocker.interfaces;

public interface BeginOnboarding {
    void startTutorials();

}
