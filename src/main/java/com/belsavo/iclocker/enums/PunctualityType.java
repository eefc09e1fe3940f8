/*
 * Lists punctuality outcomes, each with a display value and a description. For example, ON_TIME
 * shows "On-time" and is described as "Early".
 */
package com.belsavo.iclocker.enums;

public enum PunctualityType {

    ON_TIME("On-time", "Early"),
    GRACE_PERIOD("Grace period", "Grace period"),
    LATE("Late", "Late"),
    CLOCK_OUT("CLOCK_OUT","Clock out"),
    UNKNOWN("N/A", "N/A");

    private String value;
    private String description;

    PunctualityType(String value, String desc) {
        this.value = value;
        this.description = desc;
    }

    public static PunctualityType fromString(String text) {
        for (PunctualityType punctualityType : PunctualityType.values()) {
            // Matches on the Java constant name, not the display value. So "LATE" gives LATE,
            // while "Late", null or any unmatched text gives UNKNOWN.
            if (punctualityType.name().equals(text)) {
                return punctualityType;
            }
        }
        return UNKNOWN;
    }

    public String getValue() {
        return value;
    }

    /**
     * Enum constants are shared singletons, so a new value is seen by every user of that constant
     * for the rest of the process.
     */
    public void setValue(String value) {
        this.value = value;
    }

    public String getDescription() {
        return description;
    }

}
