/*
 * String constants naming ID document types; IdCard uses NO_ID as its default selection.
 */
package com.melvadex.libsmileid.core.idcard;

public interface IdType {

    String EMPTY = "";

    String PASSPORT = "PASSPORT";

    /**
     * The stored value is DRIVERS_LICENSE, which differs from the constant's name.
     */
    String DRIVER_LICENSE = "DRIVERS_LICENSE";

    String VOTER_ID = "VOTER_ID";

    String NATIONAL_ID = "NATIONAL_ID";

    String SSNIT = "SSNIT";

    String CITIZEN_ID = "CITIZEN_ID";

    String STUDENT_ID = "STUDENT_ID";

    String OTHER_ID_TYPE = "OTHER_ID_TYPE";

    String NO_ID = "NO_ID";
}
