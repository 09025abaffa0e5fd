/*
 * Carries one post as plain data: text, author, time, location, media, a quoted post, a business
 * reference and its comments. It is filled either all at once through the seventeen-argument
 * constructor or field by field after the no-arg constructor. It is read back through getters that
 * hand out the stored objects themselves. No method checks or derives anything, so Images, Photo,
 * Files and ViewUrl may be set in any mix, and a field never set stays null.
 */
package com.bradatro.eforp.models;

import java.util.ArrayList;

public class DynamicMessage {

    /**
     * 动态ID
     */
    private String DynUid;

    /**
     * 动态内容
     */
    private String Content;

    /**
     * 发布人
     */
    private CreateUser CreateUser;

    /**
     * 动态发布时间
     */
    private String CreateDate;

    /**
     * 评论总数
     */
    private String CommentCount;

    /**
     * 位置经度
     */
    private String Longitude;

    /**
     * 位置纬度
     */
    private String Latitude;

    /**
     * 地点描述
     */
    private String Location;

    /**
     * 九张图片集合
     */
    private ArrayList<Images> Images;

    /**
     * 单张图地址
     */
    private String Photo;

    /**
     * 不支持图片的文件地址
     */
    private ArrayList<Files> Files;

    /**
     * 视频地址
     */
    private String ViewUrl;

    /**
     * 源动态ID
     */
    private String QuoteUid;

    /**
     * 源动态对象
     */
    private QuoteDyn QuoteDyn;

    /**
     * 业务类型
     */
    private String BusinessType;

    /**
     * 业务ID
     */
    private String BusinessId;

    /**
     * Kept apart from CommentCount, which is a String, and nothing here keeps the count equal to
     * this list's size, so the caller must set each one.
     */
    private ArrayList<DongTaiComment> Comments;

    /**
     * The fields CreateUser, Images, Files and QuoteDyn share simple names with their types, so
     * inside this class a bare such name in an expression resolves to the field, and static
     * members of those types must be reached by qualified name.
     */
    public DynamicMessage(String dynUid, String content, com.bradatro.eforp.models.CreateUser createUser, String createDate,
                          String commentCount, String longitude, String latitude, String location,
                          ArrayList<Images> images, String photo, ArrayList<com.bradatro.eforp.models.Files> files,
                          String viewUrl, String quoteUid, QuoteDyn quoteDyn, String businessType, String businessId,
                          ArrayList<DongTaiComment> Comments) {
        DynUid = dynUid;
        Content = content;
        CreateUser = createUser;
        CreateDate = createDate;
        CommentCount = commentCount;
        Longitude = longitude;
        Latitude = latitude;
        Location = location;
        Images = images;
        Photo = photo;
        Files = files;
        ViewUrl = viewUrl;
        QuoteUid = quoteUid;
        QuoteDyn = quoteDyn;
        BusinessType = businessType;
        BusinessId = businessId;
        // The lists are stored by reference, so later changes the caller makes to them show up in
        // this object.
        this.Comments = Comments;
    }

    /**
     * Leaves every field null, so the setters must fill it before any code reads the fields.
     */
    public DynamicMessage() {

    }

    public String getDynUid() {
        return DynUid;
    }

    public void setDynUid(String dynUid) {
        DynUid = dynUid;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public com.bradatro.eforp.models.CreateUser getCreateUser() {
        return CreateUser;
    }

    public void setCreateUser(com.bradatro.eforp.models.CreateUser createUser) {
        CreateUser = createUser;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(String createDate) {
        CreateDate = createDate;
    }

    /**
     * Returns the stored string as is, not a value computed from getComments().
     */
    public String getCommentCount() {
        return CommentCount;
    }

    public void setCommentCount(String commentCount) {
        CommentCount = commentCount;
    }

    public String getLongitude() {
        return Longitude;
    }

    public void setLongitude(String longitude) {
        Longitude = longitude;
    }

    public String getLatitude() {
        return Latitude;
    }

    public void setLatitude(String latitude) {
        Latitude = latitude;
    }

    public String getLocation() {
        return Location;
    }

    public void setLocation(String location) {
        Location = location;
    }

    /**
     * Returns the live list, not a copy, so edits through it change this object.
     */
    public ArrayList<com.bradatro.eforp.models.Images> getImages() {
        return Images;
    }

    public void setImages(ArrayList<com.bradatro.eforp.models.Images> images) {
        Images = images;
    }

    public String getPhoto() {
        return Photo;
    }

    public void setPhoto(String photo) {
        Photo = photo;
    }

    public ArrayList<com.bradatro.eforp.models.Files> getFiles() {
        return Files;
    }

    public void setFiles(ArrayList<com.bradatro.eforp.models.Files> files) {
        Files = files;
    }

    public String getViewUrl() {
        return ViewUrl;
    }

    public void setViewUrl(String viewUrl) {
        ViewUrl = viewUrl;
    }

    public String getQuoteUid() {
        return QuoteUid;
    }

    public void setQuoteUid(String quoteUid) {
        QuoteUid = quoteUid;
    }

    /**
     * Independent of getQuoteUid(), so setting one does not set the other.
     */
    public QuoteDyn getQuoteDyn() {
        return QuoteDyn;
    }

    public void setQuoteDyn(QuoteDyn quoteDyn) {
        QuoteDyn = quoteDyn;
    }

    public String getBusinessType() {
        return BusinessType;
    }

    public void setBusinessType(String businessType) {
        BusinessType = businessType;
    }

    public String getBusinessId() {
        return BusinessId;
    }

    public void setBusinessId(String businessId) {
        BusinessId = businessId;
    }

    public ArrayList<DongTaiComment> getComments() {
        return Comments;
    }

    public void setComments(ArrayList<DongTaiComment> comments) {
        Comments = comments;
    }
}
