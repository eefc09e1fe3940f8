package com.melvadex.libsmileid.upload;

import com.melvadex.libsmileid.utils.SIDLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Collects file paths under sourceFolder with generateFileList, then writes them into one zip with
 * zipIt. Entry names are relative to sourceFolder, so the zip does not depend on where that folder
 * sits on disk.
 */
class CreateZIP {

    private static final String TAG = "SmileID";
    private String sourceFolder;
    private List<String> fileList = new ArrayList<>();
    private static final int MAX_BUFFER_SIZE = 1024;

    CreateZIP(String sourceFolder) {
        this.sourceFolder = sourceFolder;
    }
    /**
     * Zip it
     * @param zipFilePath file path to zip file
     */
    void zipIt(String zipFilePath) throws IOException {

        // One buffer is reused for every file, so only the first count bytes returned by each read
        // are valid.
        byte[] buffer = new byte[MAX_BUFFER_SIZE];

        try(FileOutputStream fileOutputStream = new FileOutputStream(zipFilePath);
            ZipOutputStream zipOutputStream = new ZipOutputStream(fileOutputStream)){

            // Entries are written in the order generateFileList found them.
            for(String file : this.fileList){

                ZipEntry zipEntry = new ZipEntry(file);
                zipOutputStream.putNextEntry(zipEntry);

                try (FileInputStream fileInputStream = new FileInputStream(sourceFolder + File.separator + file)) {

                    int fileMaxBufferSize;
                    while ((fileMaxBufferSize = fileInputStream.read(buffer)) > 0) {
                        zipOutputStream.write(buffer, 0, fileMaxBufferSize);
                    }

                    fileInputStream.close();
                }
            }

            zipOutputStream.closeEntry();
            zipOutputStream.close();

        }catch(IOException ex){
            // An IOException, as from a folder with no files to zip, is logged and rethrown, so
            // the caller does not upload an incomplete zip.
            ex.printStackTrace();
            SIDLog.e(TAG,"CreateZip : zipIt() : An error occurred.  " + ex.getMessage());
            throw ex;
        }
    }

    /**
     * Traverse a directory and get all files,
     * and add the file into fileList
     * @param node file path
     */
    void generateFileList(File node){

        //add file only
        if(node.isFile()){
            fileList.add(generateZipEntry(node.getAbsoluteFile().toString()));
        }

        // Recurses into subfolders, so files at any depth become entries.
        if(node.isDirectory()){
            String[] subNote = node.list();
            for(String filename : subNote){
                generateFileList(new File(node, filename));
            }
        }

    }

    /**
     * Format the file path for zip
     * @param file file path
     * @return Formatted file path
     */
    private String generateZipEntry(String file){
        // Removes the sourceFolder prefix from an absolute path, e.g. "/data/job1" and
        // "/data/job1/img/a.jpg" give "/img/a.jpg". The path must start with sourceFolder.
        return file.substring(sourceFolder.length(), file.length());
    }
}
