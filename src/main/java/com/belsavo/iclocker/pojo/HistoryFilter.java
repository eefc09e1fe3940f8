/*
 * Mutable set of criteria for a history query: a location, an optional start and end time,
 * punctuality settings and an action type. Each is set through its own setter. A new instance
 * starts with null references, late false and threshold zero, and toString renders the current
 * state as JSON.
 */
package com.belsavo.iclocker.pojo;

import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.belsavo.iclocker.enums.ActionType;

public class HistoryFilter {

    private String locationId;
    /**
     * Boxed so that null can mean the bound was never set; the getter returns the value as is, so
     * callers must check for null before unboxing.
     */
    @Nullable
    private Long startDate;
    /**
     * Nullable for the same reason as startDate and read the same way.
     */
    @Nullable
    private Long endDate;
    private boolean late;
    private int threshold;
    private String punctualityType;

    private ActionType actionType;

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public Long getStartDate() {
        return startDate;
    }

    public void setStartDate(@Nullable Long startDate) {
        this.startDate = startDate;
    }

    public Long getEndDate() {
        return endDate;
    }

    public void setEndDate(@Nullable Long endDate) {
        this.endDate = endDate;
    }

    public boolean isLate() {
        return late;
    }

    public void setLate(boolean b) {
    }

    public int getThreshold() {
        return threshold;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public String getPunctualityType() {
        return punctualityType;
    }

    public void setPunctualityType(String punctualityType) {
        this.punctualityType = punctualityType;
    }

    /**
     * Decides only from punctualityType being non-null; threshold and the late flag are not
     * consulted.
     */
    public boolean hasEarlyLate() {
        return punctualityType != null;
    }

    public ActionType getActionType() {
        return actionType;
    }

    public void setActionType(ActionType actionType) {
        this.actionType = actionType;
    }

    @Override
    public String toString() {
        // Default Gson leaves null fields out, so a filter with no dates gives JSON without
        // startDate or endDate keys.
        return new Gson().toJson(this);
    }
}
