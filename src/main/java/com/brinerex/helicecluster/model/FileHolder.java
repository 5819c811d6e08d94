package com.brinerex.helicecluster.model;

import java.io.File;

/**
 * A file downloaded from the portal: where it was written, its full name with extension, its MIME
 * type and its size as the server gave it. A size of zero or less means the file was not found.
 */
public class FileHolder {

    private File file;
    private String fileFullName;
    private String fileType;
    private int fileSizeInBytes;

    public static FileHolder fileNotFoundHolder() {
        return new FileHolder();
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getFileFullName() {
        return fileFullName;
    }

    public void setFileFullName(String fileFullName) {
        this.fileFullName = fileFullName;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public int getFileSizeInBytes() {
        return fileSizeInBytes;
    }

    public void setFileSizeInBytes(int fileSizeInBytes) {
        this.fileSizeInBytes = fileSizeInBytes;
    }
}
