/*
 * Serializable holder for one stored file's name, full and small URLs, type and sizes, with no
 * logic.
 */
package com.bradatro.eforp.models;

import java.io.Serializable;

/**
 * 服务器上的文件记录（公告图片；动态的图片、附件同形），Gson 字段名即服务器的 key
 */
public class AnnounceImage implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * A String here, while Announce and AnnounceType use an int ID.
     */
    private String ID;
    private String Name;
    private String FileUrl;
    private String SmallFileUrl;
    private String FileType;
    /**
     * FileSize and SizeKB are separate longs with setters only; nothing here converts one into the
     * other.
     */
    private long FileSize;
    private String ServerFileName;
    private long SizeKB;

    public void setID(String iD) {
        ID = iD;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getFileUrl() {
        return FileUrl;
    }

    public void setFileUrl(String fileUrl) {
        FileUrl = fileUrl;
    }

    public String getSmallFileUrl() {
        return SmallFileUrl;
    }

    public void setSmallFileUrl(String smallFileUrl) {
        SmallFileUrl = smallFileUrl;
    }

    public String getFileType() {
        return FileType;
    }

    public void setFileType(String fileType) {
        FileType = fileType;
    }

    public void setFileSize(long fileSize) {
        FileSize = fileSize;
    }

    public void setServerFileName(String serverFileName) {
        ServerFileName = serverFileName;
    }

    public void setSizeKB(long sizeKB) {
        SizeKB = sizeKB;
    }
}
