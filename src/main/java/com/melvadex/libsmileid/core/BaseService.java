/*
 * Gives services a shared context, AppData and ISIDFileManager, and fixes the reference id from
 * AppData once, at construction. Most methods pass file work keyed by a reference id to the file
 * manager. Deleting the meta folder also removes that reference's tag from AppData. clearMetadata
 * resets shared singleton and AppData state for a new capture.
 */
package com.melvadex.libsmileid.core;

import android.content.Context;
import android.os.Environment;

import com.melvadex.libsmileid.model.PartnerParams;
import com.melvadex.libsmileid.model.SIDMetadata;
import com.melvadex.libsmileid.model.SIDUserIdInfo;
import com.melvadex.libsmileid.utils.AppData;
import com.melvadex.libsmileid.utils.SIDTextUtils;

import java.io.File;
import java.io.IOException;

public class BaseService {
    private static final String TAG = "BaseService";
    public static final String KEY_REFERENCE_ID = "keyReferenceID";

    protected String referenceID;
    public Context context;
    private ISIDFileManager siFileManager;
    protected AppData mAppData;

    protected BaseService(Context context, ISIDFileManager fileManager, AppData appData) {
        this.siFileManager = fileManager;
        this.context = context;
        mAppData = appData;

        // Read only here, so later changes to the stored reference id in AppData are not seen by
        // this instance.
        String refId = mAppData.getRefID("D10_C101_T");
        referenceID = refId;
    }
    protected BaseService(Context context) {
        this(context, new SIFileManager(), AppData.getInstance(context));
    }

    /**
     * Only builds a path under the external storage root with a fixed folder name; it does not
     * create the folder.
     */
    protected File getSmileIDDir() {
        return new File(Environment.getExternalStorageDirectory() + File.separator + "sid.jobs.SI" + File.separator);
    }

    protected String getFolderPath(String referenceId) throws IOException {
        return siFileManager.createAndgetFolderPath(referenceId);
    }

    protected String getMetaFullFilename(String referenceId) throws IOException {
        return siFileManager.getMetaFullFilename(referenceId);
    }

    protected String getZipFullFilename(String referenceId) throws IOException {
        return siFileManager.getZipFullFilename(referenceId);
    }

    protected void deleteIdCardImage(String referenceId) throws IOException {
        siFileManager.deleteIDCardImage(referenceId);
    }

    protected void deleteZIP(String referenceId) throws IOException{
        siFileManager.deleteZIP(referenceId);
    }

    protected void deleteRecursive(File fileOrDirectory) {
        siFileManager.deleteRecursive(fileOrDirectory);
    }

    protected boolean fileExists(String fileName) {
        return siFileManager.fileExists(fileName);
    }

    protected void deleteMetaFolder(String referenceId) throws IOException {
        // The tag is removed from AppData before the folder is deleted, so if the deletion throws,
        // the tag is already gone.
        String tag = SIDTextUtils.extractTagFromRefID(referenceId);
        mAppData.removeTag(tag);
        siFileManager.deleteMetaFolder(referenceId);
    }

    protected void deletePreviewFrames(String referenceId) throws IOException {
        siFileManager.deletePreviewFrames(referenceId);
    }

    /**
     * SIDMetadata.INSTANCE is shared, so clearing its user id info and partner params in place
     * affects every holder. The ID card UI image, the job response, the current tag and the
     * ID-present flag are reset as well.
     */
    protected void clearMetadata(){
        SIDMetadata sidMetadata = SIDMetadata.INSTANCE;
        SIDUserIdInfo sidUserIdInfo = sidMetadata.getSidUserIdInfo();
        PartnerParams partnerParams = sidMetadata.getPartnerParams();

        SmileIDSingleton siSingleton = SmileIDSingleton.getInstance();
        siSingleton.setIDCardImageUI(null);

        mAppData.clearJobResponse();
        mAppData.removeCurrentTag();

        mAppData.setIsIDPresent(false);

        sidUserIdInfo.clear();
        partnerParams.clear();
    }
}
