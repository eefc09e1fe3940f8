package com.melvadex.libsmileid.core;

import java.io.File;
import java.io.IOException;
import java.util.Set;

/**
 * <p>Interface used by the libs to establish the File Manager</p>
 */
interface ISIDFileManager {
    /**
     * This method returns the SmileID folder
     *
     * @return File with the SmileID folder
     */
    File getSmileIDDir();

    /**
     * This method returns the .nomedia file path
     */
    String getNomediaFile();

    /**
     * This method clears previously captured data for the TAG
     */
    void clearData(String tag);

    /**
     * This method returns the path of the folder in the SmileID folder that uses the TAG as
     * directory name, creating it if needed.
     *
     * @param tag The TAG that identifies a captured set of frames
     * @return The path of the directory
     * @throws IOException
     */
    String createAndgetFolderPath(String tag) throws IOException;

    /**
     * This method returns a File of the directory for the tag
     *
     * @param tag The TAG identifying the directory
     * @return A File of the directory
     */
    File getTagFolder(String tag);

    /**
     * This method return true if the file is present
     *
     * @param filePath Path to the file that you want to check
     * @return true if the file is present
     */
    boolean fileExists(String filePath);

    /**
     * This method deletes the preview frames corresponding to the TAG
     *
     * @param tag TAG representing the set of frames
     * @throws IOException
     */
    void deletePreviewFrames(String tag) throws IOException;

    /**
     * This method deletes the selfie images corresponding to the TAG
     *
     * @param tag TAG representing the set of frames
     * @throws IOException
     */
    void deleteSelfieImages(String tag) throws IOException;

    /**
     * This method deletes the id card image corresponding to the TAG
     *
     * @param tag TAG representing the set of frames
     * @throws IOException
     */
    void deleteIDCardImage(String tag) throws IOException;

    /**
     * This method deletes the meta folder corresponding to the TAG
     *
     * @param tag TAG representing the set of frames
     * @throws IOException
     */
    void deleteMetaFolder(String tag) throws IOException;

    /**
     * This method deletes the zip file corresponding to the TAG
     *
     * @param tag TAG representing the set of frames
     * @throws IOException
     */
    void deleteZIP(String tag) throws IOException;

    /**
     * This method deletes the given file or directory and its contents
     *
     * @param fileOrDirectory File or directory that the user wants to delete
     */
    void deleteRecursive(File fileOrDirectory);

    /**
     * This method deletes the SmileID folder
     *
     * @throws Exception
     */
    void deleteSIFolder() throws Exception;

    /**
     * @throws IOException
     */
    boolean appendTagFolderName(String fullFrame, String tagFolderName,
                                String fileName) throws IOException;

    /**
     * This method returns a String with the path to the meta file
     *
     * @return String with the path to the meta file
     */
    String getMetaFullFilename(String fullFrame) throws IOException;

    /**
     * This method returns a String with the path to the zip file
     *
     * @return String with the path to the zip file
     */
    String getZipFullFilename(String fullFrame) throws IOException;

    /**
     * This method returns a Set with the folders that are not currently in use
     *
     * @return Set with the unused folders
     * @throws IOException
     */
    Set<String> getIdleTags() throws IOException;

    /**
     * This method return true if a folder with a corresponding TAG exists and has the id card.
     *
     * @param tag The TAG representing the set of frames
     * @return true if the id card image exists, otherwise will return false
     * @throws IOException
     */
    boolean hasIdCard(String tag) throws IOException;

    /**
     * This method will return true if the selfie images are present in the tag folder
     *
     * @return true if there are selfie images in the folder, otherwise will return false
     */
    boolean hasSelfies(String tag) throws IOException;

    /**
     * This method creates the json meta file in the tag folder
     */
    boolean createJson(String tag);


}
