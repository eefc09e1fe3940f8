/*
 * Keeps one process-wide instance, built when the class loads, that passes tag-based queries and
 * clearing straight to a single SIFileManager. The last enrolled job id is read from the AppData
 * tied to the supplied context, not from the file manager.
 */
package com.melvadex.libsmileid;

import android.content.Context;

import com.melvadex.libsmileid.core.SIFileManager;
import com.melvadex.libsmileid.utils.AppData;

import java.util.Set;

public class SIDInfosManager {
    private static final SIDInfosManager INSTANCE = new SIDInfosManager();
    private  SIFileManager manager;

    /**
     * Takes the file manager from outside, but only the no-argument constructor below calls it.
     */
    private SIDInfosManager(SIFileManager manager) {
        this.manager = manager;
    }
    private SIDInfosManager() {
        this(new SIFileManager());
    }
    public static SIDInfosManager getInstance() {
        return INSTANCE;
    }

    public void clearData(String tagType){
        manager.clearData(tagType);
    }


    public boolean hasIdCard(String tagType) {
        return manager.hasIdCard(tagType);
    }

    public boolean hasSelfies(String tagType) {
        return manager.hasSelfies(tagType);
    }

    public Set<String> getIdleTags() {
        return manager.getIdleTags();
    }

    public String getLastEnrolledJobId(Context context) {
        return AppData.getInstance(context).getLastEnrollJobId(null);
    }
}
