/*
 * Room entity for one clock action, recording location, user, action name, time and a status that
 * starts as PENDING. getLogActionType works out the next action for the user: declined entries
 * report their own recorded action, and other entries depend on whether a clock-in happened today.
 * toString serialises the object to JSON with Gson.
 */
package com.belsavo.iclocker.database.model;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;
import android.text.format.DateUtils;

import com.google.gson.Gson;
import com.belsavo.iclocker.enums.ActionType;
import com.belsavo.iclocker.enums.Status;

import org.apache.http.util.TextUtils;

@Entity
public class ClockInLog {

    public int id;

    @PrimaryKey
    @NonNull
    public String locationId;
    public String userId;

    public String actionType;

    private long timeOfAction;

    /**
     * New entries stay PENDING until setStatus changes the status.
     */
    private String status = "PENDING";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @NonNull
    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(@NonNull String locationId) {
        this.locationId = locationId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public long getTimeOfAction() {
        return timeOfAction;
    }

    public void setTimeOfAction(long timeOfAction) {
        this.timeOfAction = timeOfAction;
    }

    /**
     * The location is compared ignoring case, but actionType must equal CLOCK_IN's name exactly.
     */
    public boolean hasClockedInToday(String locationId) {
        return DateUtils.isToday(timeOfAction) && this.locationId.equalsIgnoreCase(locationId) &&
                ActionType.CLOCK_IN.getName().equals(actionType);
    }

    private boolean hasClockedInToday() {
        return DateUtils.isToday(timeOfAction) && ActionType.CLOCK_IN.getName().equals(actionType);
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Null or empty status counts as not declined. Any other value besides APPROVED or PENDING,
     * compared ignoring case, counts as declined; for example "REJECTED" returns true.
     */
    private boolean isDeclined() {
        if (TextUtils.isEmpty(status)) {
            return false;
        }

        if (Status.DECLINED.name().equalsIgnoreCase(status)) {
            return true;
        } else if (!Status.APPROVED.name().equalsIgnoreCase(status) && !Status.PENDING.name().equalsIgnoreCase(status)) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    public ActionType getLogActionType() {
        if (isDeclined()) {
            // A declined entry reports the action it recorded, converted from the stored name.
            return ActionType.getActionType(actionType);
        }

        return getLogActionType1();
    }

    private ActionType getLogActionType1() {
        // Reached only when isDeclined is false, so the choice reduces to the today check.
        // Example: a CLOCK_IN from today gives CLOCK_OUT, and a CLOCK_IN from yesterday gives
        // CLOCK_IN.
        if (hasClockedInToday() && !isDeclined()) {
            return ActionType.CLOCK_OUT;
        } else if (!hasClockedInToday()) {
            return ActionType.CLOCK_IN;
        } else if (ActionType.CLOCK_OUT.getName().equalsIgnoreCase(actionType) && isDeclined()) {
            return ActionType.CLOCK_OUT;
        } else {
            return ActionType.CLOCK_IN;
        }
    }

}
