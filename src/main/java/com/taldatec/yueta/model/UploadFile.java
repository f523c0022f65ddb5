/*
 * Describes a file to upload as keyed values, so it can be nested in a message's "file" list and
 * serialized with it. The category is stored as its prefix string and turned back into a
 * FileCategory on read.
 */
package com.taldatec.yueta.model;

import com.taldatec.yueta.upload.FileCategory;

public class UploadFile extends MsgValues {

    /**
     * Sets all four descriptive fields; the temp flag stays unset and reads as false, and the
     * MsgValues constructor stamps a sequence.
     */
    public UploadFile(String path, FileCategory bucket, String object, String url) {
        setPath(path);
        setBucket(bucket);
        setObject(object);
        setUrl(url);
    }

    public void setPath(String path) {
        putString(Columns.Path,path);
    }

    /**
     * bucket must not be null, since its prefix is read directly.
     */
    public void setBucket(FileCategory bucket) {
        putString(Columns.Bucket, bucket.getPrefix());
    }

    public void setObject(String object) {
        putString(Columns.Object, object);
    }

    public void setUrl(String url) {
        putString(Columns.Url, url);
    }

    public void setTempFile(boolean isTempFile) {
        putBoolean(Columns.IsTempFile, isTempFile);
    }

    public String getPath() {
        return getText(Columns.Path);
    }

    public FileCategory getBucket() {
        return FileCategory.fromPrefix(getText(Columns.Bucket));
    }

    public String getObject() {
        return getText(Columns.Object);
    }

    public String getUrl() {
        return getText(Columns.Url);
    }

    public boolean isTempFile() {
        return getBoolean(Columns.IsTempFile,false);
    }

    private final static class Columns {
        public static final String Path = "path";
        public static final String Bucket = "bucket";
        public static final String Object = "object";
        public static final String Url = "url";
        public static final String IsTempFile = "is_temp_file";
    }
}
