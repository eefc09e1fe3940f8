/*
 * Defines the two clock actions, each with a name and a description. The name drives both the
 * clock-in check and the lookup from a string.
 */
package com.belsavo.iclocker.enums;

import android.text.TextUtils;

public enum ActionType {

    CLOCK_IN("CLOCK_IN", "A clock-in action"),
    CLOCK_OUT("CLOCK_OUT", "A clock-out action");

    private String name;
    private String description;

    ActionType(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public boolean isClockIn(){
        // Compares this constant's own name field. An empty name also counts as clock-in, so of
        // the two constants only CLOCK_IN returns true.
        return TextUtils.isEmpty(name) || CLOCK_IN.getName().equalsIgnoreCase(name);
    }

    public static ActionType getActionType(String name){
        // The match is case-sensitive. Any text other than exactly "CLOCK_IN", including null or
        // "clock_in", maps to CLOCK_OUT.
        return CLOCK_IN.getName().equals(name) ? CLOCK_IN : CLOCK_OUT;
    }

}
