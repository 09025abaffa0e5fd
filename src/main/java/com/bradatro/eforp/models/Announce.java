/*
 * Serializable holder for one announcement's type, text, images, read flag, audience and creator,
 * with plain getters and setters and no logic.
 */
package com.bradatro.eforp.models;

import java.io.Serializable;
import java.util.List;

/**
 * 通知公告；PubRange 0 全体可见，1 仅 UserIds（与 UserNames 同序）可见
 */
public class Announce implements Serializable {
    /**
     * A fixed serialVersionUID keeps the stream identifier the same when fields are added, so
     * older serialized forms still load.
     */
    private static final long serialVersionUID = 1L;

    private int ID;
    private AnnounceType Type;
    private String Title;
    private String Content;
    /**
     * Has a setter and no getter.
     */
    private String ImageInfo;
    /**
     * Kept as an int flag, not a boolean; nothing here checks its values.
     */
    private int IsRead;
    /**
     * Null until set; holds AnnounceImage records.
     */
    private List<AnnounceImage> ImgFileList;
    private int PubRange;
    private User CreateUser;
    /**
     * Kept as the raw text and never parsed into a date here.
     */
    private String CreateDate;
    private String UserIds;
    private String UserNames;

    public int getID() {
        return ID;
    }

    public void setID(int iD) {
        ID = iD;
    }

    public AnnounceType getType() {
        return Type;
    }

    public void setType(AnnounceType type) {
        Type = type;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public void setImageInfo(String imageInfo) {
        ImageInfo = imageInfo;
    }

    public int getIsRead() {
        return IsRead;
    }

    public void setIsRead(int isRead) {
        IsRead = isRead;
    }

    public List<AnnounceImage> getImgFileList() {
        return ImgFileList;
    }

    public void setImgFileList(List<AnnounceImage> imgFileList) {
        ImgFileList = imgFileList;
    }

    public int getPubRange() {
        return PubRange;
    }

    public void setPubRange(int pubRange) {
        PubRange = pubRange;
    }

    public User getCreateUser() {
        return CreateUser;
    }

    public void setCreateUser(User createUser) {
        CreateUser = createUser;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(String createDate) {
        CreateDate = createDate;
    }

    public String getUserIds() {
        return UserIds;
    }

    public void setUserIds(String userIds) {
        UserIds = userIds;
    }

    public String getUserNames() {
        return UserNames;
    }

    public void setUserNames(String userNames) {
        UserNames = userNames;
    }
}
