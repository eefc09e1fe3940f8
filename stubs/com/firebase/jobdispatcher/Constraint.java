/*
 * Stand-in for Firebase JobDispatcher's Constraint. Constraints are treated as met here.
 */
package com.firebase.jobdispatcher;

public final class Constraint {

    public static final int ON_ANY_NETWORK = 2;

    private Constraint() {
    }
}
