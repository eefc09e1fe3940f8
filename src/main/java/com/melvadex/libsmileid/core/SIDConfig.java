package com.melvadex.libsmileid.core;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.melvadex.libsmileid.model.GeoInfos;
import com.melvadex.libsmileid.model.SIDNetData;
import com.melvadex.libsmileid.utils.AppData;

import java.util.Set;

/**
 * Job configuration built by Builder. Only the tag survives parceling; the other fields of an
 * unparceled instance are null or default.
 */
public class SIDConfig implements Parcelable {
    /**
     * ID Authentication Type/Job Type
     */
    public enum Mode {
        /**
         * Supported values are ENROLL and AUTHENTICATION.
         */
        AUTHENTICATION, ENROLL
    }

    /**
     * Context
     */
    private Context mContext;

    private AppData mAppData;

    /**
     * Get the retrying configuration which was set by the Builder
     *
     * @return RetryOnFailurePolicy object which completely defines the retrying policy.
     */
    RetryOnFailurePolicy getRetryOnfailurePolicy() {
        // Null unless set through the Builder or updateRetryOnfailurePolicy.
        return mRetryOnfailure;
    }

    /**
     * Update the RetryOnFailurePolicy
     *
     * @param policy The updated RetryOnFailurePolicy object.
     */
    void updateRetryOnfailurePolicy(RetryOnFailurePolicy policy) {
        mRetryOnfailure = policy;
    }

    private RetryOnFailurePolicy mRetryOnfailure;

    /**
     * @return SIDNetData object
     */
    SIDNetData getSmileIdNetData() {
        return mSmileIdNetData;
    }

    public Mode getMode() {
        return this.mMode;
    }

    /**
     * Get the tag to be assigned to the current job
     *
     * @return the tag
     */
    String getSubmittedTag() {
        return mTag;
    }

    /**
     * Get list of failed submission tags.
     *
     * @return the idle tags
     */
    @Deprecated
    public Set<String> getIdleTags() {
        // Reads from a new SIFileManager on every call and uses no field of this config.
        SIFileManager fileManager = new SIFileManager();
        return fileManager.getIdleTags();
    }

    /**
     * Job type for the job.
     */
    private int mJobType = -1;

    /**
     * @return Job type
     */
    public int getJobType() {
        return mJobType;
    }

    /**
     * Whether an ID card is captured as well as the selfie.
     */
    private boolean mUseIdCard = false;

    /**
     * Member for Mode.
     */
    private Mode mMode;
    /**
     * Member for Data which will submit to server.
     */
    private SIDNetData mSmileIdNetData;
    /**
     * Tag assigned to the current job.
     */
    private String mTag = "";
    /**
     * Member for GEO Information.
     */
    private GeoInfos mGeoInformation;

    public GeoInfos getGeoInformation() {
        return mGeoInformation;
    }

    /**
     * Generate a reference ID for current submission and store it in AppData.
     *
     * @param tag the job tag
     */
    void setRefId(String tag) {
        // With a null or empty tag no reference ID is created and AppData's stored one is left
        // unchanged by this call.
        if (!TextUtils.isEmpty(tag)) {
            mAppData.setRefID(mAppData.createReferenceId(tag));
        }
    }

    /**
     * Save the data for later use.
     */
    void save() {
        // Throws on an instance made from a Parcel, since mAppData and mSidNetworkRequest are only
        // set by the Builder.
        mAppData.setTag(mTag);
        mSidNetworkRequest.saveDataForLaterUse(this.mTag, this.mSmileIdNetData);
    }

    private SIDNetworkRequest mSidNetworkRequest;

    private void updataIDPresent() {
        //save the preference
        this.mAppData.setIsIDPresent(mUseIdCard);
    }

    private SIDConfig() {

    }

    /**
     * Overriding writeToParcel method which flatten this object in to a Parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTag);

    }

    /**
     * Overriding describeContents method.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Creates instances from a Parcel.
     */
    public static final Creator<SIDConfig> CREATOR = new Creator<SIDConfig>() {

        @Override
        public SIDConfig createFromParcel(Parcel source) {
            return new SIDConfig(source);
        }

        @Override
        public SIDConfig[] newArray(int size) {
            return new SIDConfig[size];
        }

    };

    /**
     * This constructor takes a reference to a Parcel from which this object is instantiated.
     *
     * @param parcel the source parcel
     */
    private SIDConfig(Parcel parcel) {
        // Reads fields in the order writeToParcel wrote them; anything added there must be read
        // here in the same place.
        mTag = parcel.readString();
    }

    /**
     * Set the tag assigned to the current job.
     *
     * @param tag the job tag
     */
    public void setTag(String tag) {
        mTag = tag;
    }

    public static class Builder {
        /**
         * Setters change this one instance and build returns it, so setter calls after build also
         * change the built config but are not saved again by this Builder.
         */
        SIDConfig sidConfig;

        public Builder(Context context) {
            sidConfig = new SIDConfig();
            sidConfig.mContext = context;
            /**
             * Initialize AppData for the first time.
             */
            sidConfig.mAppData = AppData.getInstance(context);

            sidConfig.mSidNetworkRequest = new SIDNetworkRequest(context);
        }

        /**
         * Set the RetryOnFailurePolicy.
         *
         * @param policy The policy for retrying Smile ID Identification.
         */
        public Builder setRetryOnfailurePolicy(RetryOnFailurePolicy policy) {
            sidConfig.mRetryOnfailure = policy;
            return this;
        }

        /**
         * Set the data which will be submitted to the server.
         *
         * @param idHelper SIDNetData object
         */
        public Builder setSmileIdNetData(SIDNetData idHelper) {
            sidConfig.mSmileIdNetData = idHelper;
            return this;
        }

        /**
         * Set the Mode.
         */
        public Builder setMode(Mode mode) {
            sidConfig.mMode = mode;
            return this;
        }

        /**
         * Set Job Type.
         */
        public Builder setJobType(int jobtypeId) {
            sidConfig.mJobType = jobtypeId;
            return this;
        }

        /**
         * @param isIdCard :
         *                 true    selfie+ID
         *                 false   selfie+Liveness
         *                 Use boolean the flag to set if the User is taking an ID selfie Defaulted
         *                 to false as in taking a liveness check selfie
         */
        public Builder useIdCard(boolean isIdCard) {
            sidConfig.mUseIdCard = isIdCard;
            return this;
        }

        /**
         * @param tag which has been assigned to User.
         * @return the configured SIDConfig
         */
        public SIDConfig build(String tag) {
            // mTag is set before save, which stores mTag; the ID-card flag reaches AppData only
            // here.
            sidConfig.updataIDPresent();
            sidConfig.mTag = tag;
            sidConfig.setRefId(tag);
            sidConfig.save();
            return sidConfig;
        }

        public Builder setGeoInformation(GeoInfos geoInfo) {
            sidConfig.mGeoInformation = geoInfo;
            return this;
        }
    }
}
