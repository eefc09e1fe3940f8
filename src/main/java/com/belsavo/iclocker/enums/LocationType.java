/*
 * Marks a location as either valid or invalid.
 */
package com.belsavo.iclocker.enums;

public enum LocationType {
    INVALID,
    VALID
}
