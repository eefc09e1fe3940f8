/*
 * Lists notification event kinds, each with a display title and a description, and maps a received
 * title string back to its constant.
 */
package com.belsavo.iclocker.pojo

enum class FirebaseEventType(var title: String, var description: String) {


    LOCATION_UPDATED("Location Update", "Location was updated"),
    USER_PROFILE_UPDATED("Profile Update", "User profile was updated"),
    USER_REASSIGNED("User Reassigned", "User was reassigned to new location"),
    USER_ADDED_TO_NEW_LOCATION("Add to new Location", "User was added to a new location"),
    ATTENDANCE_PROCESSING_FAILED("Attendance processing failed", "Attendance record failed processing"),
    ATTENDANCE_PROCESSED("Attendance record processed", "Attendance data was successfully processed"),

    /**
     * Titles are matched exactly, case and punctuation included, so these sentence-like titles
     * must arrive in the same form.
     */
    POSSIBLE_SPOOF("Is that you? We couldn't verify that was you", "Possible spoof"),
    CANNOT_VERIFY_USER("Something seems wrong", "We cannot verify your face"),
    NO_FACE_FOUND("No face found", "Couldn't match your face against any records"),
    PROCESSING_CLOCK_IN("Processing request", "We're currently confirming your clock-in."),
    PROCESSING_CLOCK_OUT("Processing request", "We're currently confirming your clock-out."),
    ENROLLMENT_SUCCESSFUL("Enrollment successful", "Your enrollment was successfully processed"),
    IMAGE_UPDATE_FAILED("Re-enrollment failed", "Your re-enrollment failed"),
    IMAGE_UPDATE_SUCCESSFUL("Re-enrollment successful", "Your re-enrollment was successful"),
    CLOCK_IN_FAILED("Clock in failed", "Your clock-in failed"),
    CLOCK_OUT_FAILED("Clock out failed", "Your clock-out failed"),
    CLOCK_IN_PROCESSED("Clock-in processed successfully", "Your clock-in was successfully processed"),
    CLOCK_OUT_PROCESSED("Clock-out processed successfully", "Your clock-out was successfully processed");

    companion object {

        /**
         * Built once from the titles. PROCESSING_CLOCK_IN and PROCESSING_CLOCK_OUT share
         * "Processing request", and associateBy keeps the later entry, so that title resolves to
         * PROCESSING_CLOCK_OUT.
         */
        val map = values().associateBy(FirebaseEventType::title)
        /**
         * Returns null for a null title or one that matches no entry.
         */
        fun fromTitle(type: String?): FirebaseEventType? = map[type]
    }
}
