/*
 * Enum singleton holding one shared SIDUserIdInfo and one shared PartnerParams for the whole
 * process.
 */
package com.melvadex.libsmileid.model;

import com.melvadex.libsmileid.utils.SIDLog;

public enum  SIDMetadata {
    INSTANCE;
    private PartnerParams partnerParams;
    private SIDUserIdInfo sidUserIdInfo;

    SIDMetadata() {
        // SIDUserIdInfo's constructor declares Exception; if it throws, neither field is assigned,
        // so both getters return null.
        try {
            this.sidUserIdInfo = new SIDUserIdInfo();
            this.partnerParams = new PartnerParams();
        } catch (Exception e) {
            e.printStackTrace();
            SIDLog.e("SIDMetadata", e.getMessage());
        }
    }

    public SIDUserIdInfo getSidUserIdInfo() {
        return sidUserIdInfo;
    }

    public PartnerParams getPartnerParams() {
        return partnerParams;
    }

}
