/*
 * Lists the two notification kinds: location verification and attendance status.
 */
package com.belsavo.iclocker.enums;

public enum NotificationType {

    VERIFY_LOCATION,
    ATTENDANCE_STATUS
}
