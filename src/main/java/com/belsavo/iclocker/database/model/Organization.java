package com.belsavo.iclocker.database.model;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

/**
 * An organization the signed-in user belongs to. orgId is the key, so each organization is stored
 * once whichever user it was saved for. OrganizationDao_Impl reads and writes the public fields.
 */
@Entity
public class Organization {

    public int id;

    @PrimaryKey
    @NonNull
    public String orgId;
    public String name;
    public String orgCode;
    public String logoUrl;
    public String sector;
    public String orgRole;
    public String userId;

    public long timeUpdated;

    @NonNull
    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(@NonNull String orgId) {
        this.orgId = orgId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
