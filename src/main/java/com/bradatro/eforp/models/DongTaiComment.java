/*
 * Plain bean for one comment. It holds id strings, text, date, photo, location, the author and an
 * optional reply target. Unlike the other models here it is not Serializable.
 */
package com.bradatro.eforp.models;

/**
 * 动态的评论；ReceiveUser 为空时是对动态本身的评论，否则是对该用户的回复
 */
public class DongTaiComment {
    private String ID;
    private String CommentID;
    private String CommentUID;
    private String DynUid;
    private String ParentCommentID;
    private String Content;
    private String CreateDate;
    private String Photo;
    /**
     * Has a getter and no setter.
     */
    private String Location;
    /**
     * Both users use DongTaiCreateUser, which adds nothing to CreateUser's id and name.
     */
    private DongTaiCreateUser CreateUser;
    private DongTaiCreateUser ReceiveUser;

    public void setID(String iD) {
        ID = iD;
    }

    public void setCommentID(String commentID) {
        CommentID = commentID;
    }

    public void setCommentUID(String commentUID) {
        CommentUID = commentUID;
    }

    public String getDynUid() {
        return DynUid;
    }

    public void setDynUid(String dynUid) {
        DynUid = dynUid;
    }

    public void setParentCommentID(String parentCommentID) {
        ParentCommentID = parentCommentID;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(String createDate) {
        CreateDate = createDate;
    }

    public String getPhoto() {
        return Photo;
    }

    public void setPhoto(String photo) {
        Photo = photo;
    }

    public String getLocation() {
        return Location;
    }

    public DongTaiCreateUser getCreateUser() {
        return CreateUser;
    }

    public void setCreateUser(DongTaiCreateUser createUser) {
        CreateUser = createUser;
    }

    public DongTaiCreateUser getReceiveUser() {
        return ReceiveUser;
    }

    public void setReceiveUser(DongTaiCreateUser receiveUser) {
        ReceiveUser = receiveUser;
    }
}
