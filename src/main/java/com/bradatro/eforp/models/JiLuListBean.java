/*
 * Holds one record's dates, content, progress, finishing and copied users, reminder settings,
 * location, state and three int effort values, alongside view state for a list row. Most fields,
 * including yes/no values such as IsImportant, IsRemind and IsComment, are Strings, while ID,
 * Degree, Workload and DayType are ints. The flag, parentID, IsSelect and isShow fields sit beside
 * the record data, and every accessor only stores or returns its field.
 */
package com.bradatro.eforp.models;

import com.teldanex.jiaoliu.ShareUserBean;

import java.util.ArrayList;

public class JiLuListBean {

    /**
     * An int, while parentID is a String, so matching a row to its parent needs a conversion
     * between the two types.
     */
    private int ID;
    // 日期
    private String StartDate;
    /**
     * Stored as given with no link to StartDate, and nothing checks that it falls after it.
     */
    private String EndDate;
    // 说明
    private String WorkContent;
    // 进度
    private String Progress;
    // 是否彩显
    private String IsImportant;
    // 完成人
    private User FinishedUser;
    // 抄送人
    private ArrayList<ShareUserBean> ShareUsers;
    // 是否提醒
    private String IsRemind;
    // 提醒方式
    private String RemindMode;
    // 完工
    private String FinishedTime;
    //状态
    private String State;
    //位置经度
    private String Longitude;
    //位置纬度
    private String Latitude;
    //地点描述
    private String Location;
    //执行人
    private CreateUser CreateUser;
    /**
     * 是否开放评论
     */
    private String IsComment;

    /**
     * Starts false, and its accessors are isIsSelect and setIsSelect, following the bean pattern
     * for a boolean field named IsSelect.
     */
    private boolean IsSelect = false;

    /**
     * Defaults to the string "0" rather than null, so a row that never gets a parent still returns
     * a non-null value from getParentID.
     */
    private String parentID = "0";
    /**
     * 字段标识
     * -1:更多、1:日期、2:完成时间、3:说明、4:重要的事、5:完成人、6:进度、7:备注、8:提醒方式、9:抄送、10:提醒、11: 类别、12: 所需时间(小时)、13: 日期(天)、14: 重复
     * -2:新增字段
     */
    private int flag = 0;
    /**
     * 是否被展开了
     */
    private boolean isShow = false;

    //复杂度
    private int Degree;
    //天数
    private int Workload;
    //工时
    private int DayType;

    /**
     * Returns false until setShow(true) is called.
     */
    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getWorkContent() {
        return WorkContent;
    }

    public void setWorkContent(String workContent) {
        WorkContent = workContent;
    }

    public String getStartDate() {
        return StartDate;
    }

    public void setStartDate(String startDate) {
        StartDate = startDate;
    }

    public String getEndDate() {
        return EndDate;
    }

    public void setEndDate(String endDate) {
        EndDate = endDate;
    }

    public String getIsRemind() {
        return IsRemind;
    }

    public void setIsRemind(String isRemind) {
        IsRemind = isRemind;
    }

    public String getRemindMode() {
        return RemindMode;
    }

    public void setRemindMode(String remindMode) {
        RemindMode = remindMode;
    }

    public String getState() {
        return State;
    }

    public void setState(String state) {
        State = state;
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

    public CreateUser getCreateUser() {
        return CreateUser;
    }

    public void setCreateUser(CreateUser createUser) {
        CreateUser = createUser;
    }

    public String getIsComment() {
        return IsComment;
    }

    public void setIsComment(String isComment) {
        IsComment = isComment;
    }

    public String getProgress() {
        return Progress;
    }

    public void setProgress(String progress) {
        Progress = progress;
    }

    /**
     * Returns the stored list itself, or null when it was never set.
     */
    public ArrayList<ShareUserBean> getShareUsers() {
        return ShareUsers;
    }

    public void setShareUsers(ArrayList<ShareUserBean> shareUsers) {
        ShareUsers = shareUsers;
    }

    public String getIsImportant() {
        return IsImportant;
    }

    public void setIsImportant(String isImportant) {
        IsImportant = isImportant;
    }

    public String getFinishedTime() {
        return FinishedTime;
    }

    public void setFinishedTime(String finishedTime) {
        FinishedTime = finishedTime;
    }

    public User getFinishedUser() {
        return FinishedUser;
    }

    public void setFinishedUser(User finishedUser) {
        FinishedUser = finishedUser;
    }

    public boolean isIsSelect() {
        return IsSelect;
    }

    public void setIsSelect(boolean isSelect) {
        IsSelect = isSelect;
    }

    public String getParentID() {
        return parentID;
    }

    public void setParentID(String parentID) {
        this.parentID = parentID;
    }

    /**
     * Returns 0 by default, which is not among the codes in the field's comment, so an unset row
     * matches none of them.
     */
    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    /**
     * Degree, Workload and DayType are plain ints that default to 0, and nothing here relates them
     * to StartDate or EndDate.
     */
    public int getDegree() {
        return Degree;
    }

    public void setDegree(int degree) {
        Degree = degree;
    }

    public int getWorkload() {
        return Workload;
    }

    public void setWorkload(int workload) {
        Workload = workload;
    }

    public int getDayType() {
        return DayType;
    }

    public void setDayType(int dayType) {
        DayType = dayType;
    }
}
