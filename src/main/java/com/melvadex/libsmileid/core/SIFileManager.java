/*
 * Keeps a working area on external storage: one root folder holding a .nomedia marker and one
 * subfolder per tag, which holds captured JPEG and YUV frames, an info.json and a zip named after
 * the tag. createAndgetFolderPath is the shared entry point: it creates the root, the marker and
 * the tag folder if they are absent, so most path getters and deleters also create folders before
 * acting. The path getters take the full tag, while hasSelfies, hasIdCard and clearData build the
 * folder name by prefixing a partner ID with "D10_C101_T". hasSelfies and getIdleTags both use
 * eight files as their threshold, but they count different files.
 */
package com.melvadex.libsmileid.core;

import android.os.Environment;

import com.melvadex.libsmileid.utils.SIDLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class SIFileManager implements ISIDFileManager {

    //Member fields
    public static final String TAG = "SIFileManager";
    /**
     * Root folder name directly under external storage. getSmileIDDir and getNomediaFile each
     * build their path from it, so a change here moves both.
     */
    public static final String SI_FOLDER_NAME = "sid.jobs.SI";

    /*  tag: Name of the metadata folder inside the SID directory
     */
    private final File getMetaFolderPath(String tag) {
        // Builds the path only and never creates the folder, unlike createAndgetFolderPath.
        File file = getSmileIDDir();
        return new File(file.getPath() + File.separator + tag);
    }

    /**
     * Get SID directory
     *
     * @return file
     */
    @Override
    final public File getSmileIDDir() {
        // File normalises away the trailing separator, so getPath() on the result has none and
        // callers add their own.
        return new File(Environment.getExternalStorageDirectory() + File.separator + SI_FOLDER_NAME + File.separator);
    }

    /**
     * Avoid scanning frames to media provider
     */
    @Override
    public String getNomediaFile() {
        // Only builds the marker path; createAndgetFolderPath is what actually creates the file.
        String noMediaFile = Environment.getExternalStorageDirectory() + File.separator + SI_FOLDER_NAME + File.separator + ".nomedia";
        return noMediaFile;
    }

    /**
     * Creates things in this order: the root with mkdir (one level only), the .nomedia marker,
     * then the tag folder with mkdirs. The results of mkdir and mkdirs are ignored. If the root is
     * missing, createNewFile throws IOException, so a failed root creation surfaces here. For
     * example, tag "D10_C101_T42" returns ".../sid.jobs.SI/D10_C101_T42/".
     */
    @Override
    public String createAndgetFolderPath(String tag) throws IOException {
        //create si folder & .nomedia
        File f = getSmileIDDir();
        if (!f.exists()) {
            f.mkdir();
        }
        File noMediaFile = new File(getNomediaFile());
        if (!noMediaFile.exists()) {
            noMediaFile.createNewFile();
        }
        //Metadata folder e.g /sdcard/sid.jobs.SI/D10_C101_T...
        File metadataFolder = new File(f.getPath() + File.separator + tag);
        if (!metadataFolder.exists()) {
            metadataFolder.mkdirs();
        }

        // String.valueOf gives the path without a trailing separator, so one is appended. Callers
        // then concatenate file names directly, as getMetaFullFilename does.
        String folderPath = String.valueOf(metadataFolder);
        if (!folderPath.endsWith(File.separator)) {
            folderPath += File.separator;
        }
        return folderPath;
    }

    /**
     * Returns true only when info.json did not exist before. An existing file is truncated to zero
     * bytes by opening it in non-append mode, and the method then returns false. IO failures are
     * printed and also give false.
     */
    @Override
    public boolean createJson(String tag)  {

        boolean jsonCreated = false;
        try {
            // The folder path already ends with a separator, so this produces a doubled separator,
            // which File normalises.
            String metaPath = createAndgetFolderPath(tag) + File.separator + "info.json";
            File file = new File(metaPath);
            jsonCreated = file.createNewFile();
            FileOutputStream str = new FileOutputStream(file, false);
            str.close();
        }
        catch(FileNotFoundException fn)
        {
            fn.printStackTrace();

        }
        catch (IOException io)
        {
            io.printStackTrace();
        }


        return jsonCreated;
    }

    @Override
    final public String getMetaFullFilename(String tag) throws IOException {
        // Same info.json path that createJson uses, but this does not create the file; it does
        // create the folders.
        return createAndgetFolderPath(tag) + "info.json";
    }

    @Override
    final public String getZipFullFilename(String tag) throws IOException {

        // The zip sits inside its own tag folder and is named after the tag: tag "X" gives
        // ".../sid.jobs.SI/X/X.zip".
        return createAndgetFolderPath(tag) + tag + ".zip";
    }

    /**
     * Acts only when the root is a directory with at least one entry, so an empty root folder is
     * left in place.
     */
    @Override
    public void deleteSIFolder() {
        File folder = getSmileIDDir();
        if (folder.exists()) {
            if (folder.isDirectory() && folder.listFiles() != null && folder.listFiles().length > 0) {
                SIDLog.i(TAG, ("Zip content and  Number of ready frames:" + folder.list().length));
                // Children are removed before the root because File.delete cannot remove a
                // non-empty directory.
                for (File child : folder.listFiles())
                    deleteRecursive(child);
                deleteRecursive(folder);
            }
        }
    }

    @Override
    public void deleteZIP(String tag) throws IOException {
        // getZipFullFilename creates the tag folder as a side effect, even when there is no zip to
        // delete.
        File zipfFile = new File(getZipFullFilename(tag));
        if (zipfFile.exists())
            zipfFile.delete();
    }

    /**
     * Works depth first: each directory's children are deleted before the directory itself. Failed
     * deletes are ignored.
     */
    @Override
    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }

    @Override
    public boolean fileExists(String file) {
        // Expects a full path, such as one returned by getMetaFullFilename.
        File myFile = new File(file);
        return myFile.exists();
    }

    /**
     * Deletes every entry in the tag folder except the two ID card images, so info.json, the zip
     * and the preview images are deleted as well.
     */
    @Override
    final public void deleteSelfieImages(String tag) throws IOException {
        File folder = new File(createAndgetFolderPath(tag));
        if (folder.exists()) {
            if (folder.isDirectory() && folder.listFiles() != null && folder.listFiles().length > 0) {
                SIDLog.i(TAG, ("Zip content and  Number of ready frames:" + folder.list().length));
                for (File child : folder.listFiles()) {
                    if(!child.getName().equals("SID_IDCard.jpg")
                            && !child.getName().equals("SID_Cropped_ID.jpg"))
                        deleteRecursive(child);
                }
            }
        }
    }

    /**
     * Uses the opposite filter to deleteSelfieImages: only the two ID card image names are
     * deleted.
     */
    @Override
    public void deleteIDCardImage(String tag) throws IOException {
        File folder = new File(createAndgetFolderPath(tag));
        if (folder.exists()) {
            if (folder.isDirectory() && folder.listFiles() != null && folder.listFiles().length > 0) {
                SIDLog.i(TAG, ("Zip content and  Number of ready frames:" + folder.list().length));
                for (File child : folder.listFiles()) {
                    if(child.getName().equals("SID_IDCard.jpg")
                            || child.getName().equals("SID_Cropped_ID.jpg"))
                        deleteRecursive(child);
                }
            }
        }
    }
    /**
     * Takes a partner ID, not a tag. It counts SID_*.jpg files other than the two ID images and
     * needs at least eight. For example, SID_0000.jpg to SID_0006.jpg plus SID_Preview_Full.jpg
     * counts 8 and returns true, because the preview image also matches the pattern.
     */
    @Override
    public boolean hasSelfies(String partnerID){
        int imgFiles = 0;
        File capturedFolder = getTagFolder("D10_C101_T" + partnerID);
        boolean isSuccess = false;
        // getTagFolder returns null when the root is missing, so this check covers that case as
        // well.
        if (capturedFolder != null && capturedFolder.exists()){
            if (capturedFolder.isDirectory() && capturedFolder.listFiles() != null && capturedFolder.listFiles().length > 0) {
                for (File file : capturedFolder.listFiles()) {
                    if (file.getName().startsWith("SID_")
                            && file.getName().endsWith(".jpg")
                            && !file.getName().equals("SID_IDCard.jpg")
                            && !file.getName().equals("SID_Cropped_ID.jpg"))
                        imgFiles++;
                }
            }
           isSuccess = imgFiles >= 8;
        }
        return isSuccess;
    }

    /**
     * Looks only for SID_IDCard.jpg; the cropped ID image alone does not count.
     */
    @Override
    public boolean hasIdCard(String partnerID){
        File capturedFolder = getTagFolder("D10_C101_T" + partnerID);
        if (capturedFolder != null && capturedFolder.exists()){
            if (capturedFolder.isDirectory() && capturedFolder.listFiles() != null && capturedFolder.listFiles().length > 0) {
                for (File file : capturedFolder.listFiles()) {
                    if (file.getName().equals("SID_IDCard.jpg"))
                        return true;
                }
            }
        }
        return false;

    }

    /**
     * Returns null when the root is missing. Otherwise it returns a File that may not exist, and
     * it never creates anything.
     */
    @Override
    public File getTagFolder(String tag){
        File siFolder = getSmileIDDir();
        if(!siFolder.exists())
            return null;

        return new File(siFolder.getPath() + File.separator + tag);
    }

    @Override
    public void clearData(String tag){
        // The argument is prefixed here, so it must be a bare ID; deleteMetaFolder itself takes
        // the full folder name.
        deleteMetaFolder("D10_C101_T" + tag);
    }

    /**
     * Deletes the full preview JPEG and every SID_*.yuv raw frame, and leaves the numbered JPEG
     * frames.
     */
    @Override
    public void deletePreviewFrames(String tag) throws IOException {
        String metaDataPath = createAndgetFolderPath(tag);
        String fullPreviewImgPath   = metaDataPath + "SID_Preview_Full.jpg";

        File previewImage = new File(fullPreviewImgPath);
        // The result is ignored, so a missing preview image is not an error.
        previewImage.delete();

        File imgMetaFolder = new File(metaDataPath);

        File[] imgFiles = imgMetaFolder.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith("SID_") && name.endsWith(".yuv");
            }
        });
        for(File img : imgFiles)
        {
            boolean deleted = img.delete();
            if (!deleted)
                SIDLog.e(TAG, "Can't remove " + img.getAbsolutePath());
        }
    }

    /**
     * Renames the folder of the full tag partnerID to "D10_C101_T" plus updatedPartnerID in the
     * same parent. The folder is created first, so if it was absent, an empty folder is what gets
     * renamed. A false result means the old folder keeps its name.
     */
    @Override
    public boolean appendTagFolderName(String partnerID,String referenceID, String updatedPartnerID) throws IOException {
        File partnerIDFolder = new File(createAndgetFolderPath(partnerID));
        String newFileName = "D10_C101_T" + updatedPartnerID;
        File updatedPartnerIDFolder = new File(partnerIDFolder.getParent() + File.separator + newFileName);
        return partnerIDFolder.renameTo(updatedPartnerIDFolder);
    }

    /**
     * Collects the suffixes of root subfolders that hold at least eight entries of any kind. The
     * Set drops duplicate suffixes.
     */
    @Override
    public Set<String> getIdleTags() {
        Set<String> tags =  new HashSet<>();
        File smileIDDir = getSmileIDDir();
        // A missing or empty root gives an empty set.
        if(!(smileIDDir.exists()) || (smileIDDir.listFiles().length == 0))
            return tags;

        for(File folder : smileIDDir.listFiles())
        {
            if(folder.isDirectory()) {
                int frames = folder.listFiles().length;
                if (frames >= 8) {
                    String folderName = folder.getName();
                    // The prefix is 10 characters long. "D10_C101_T42" gives 0 + 10 = 10 and the
                    // suffix "42". If the prefix is absent, lastIndexOf returns -1, so the first 9
                    // characters are dropped: "abcdefghijk" gives "jk".
                    int length = folderName.lastIndexOf("D10_C101_T") + "D10_C101_T".length();
                    String idleTag = folderName.substring(length, folderName.length());
                    tags.add(idleTag);
                }
            }
        }
        return tags;
    }

    /**
     * Takes the full folder name. A missing root or tag folder is a no-op.
     */
    @Override
    public void deleteMetaFolder(String tag) {
        File smileIDDir = getSmileIDDir();
        if (!(smileIDDir.exists()))
            return;

        File capturedFolder = new File(smileIDDir.getPath() + File.separator + tag);
        if (capturedFolder.exists() && capturedFolder.isDirectory()) {
            for (File child : capturedFolder.listFiles())
                deleteRecursive(child);

            deleteRecursive(capturedFolder);
        }
    }
}
