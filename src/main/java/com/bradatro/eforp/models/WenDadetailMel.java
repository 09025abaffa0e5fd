/*
 * Plain holder of thirteen strings for one answer: who answered, their department and photo data,
 * the text, dates, adopt state and the QuestionID it refers to. Each getter returns exactly what
 * its setter stored, with null for anything never set.
 */
package com.bradatro.eforp.models;

/**
 * Unlike WenDaListMel it does not implement Serializable and has no toString override, so printing
 * it shows only the default Object form.
 */
public class WenDadetailMel {

    /**
     * AnswerUserID and DeptID are separate strings, and nothing here checks that the user belongs
     * to that department.
     */
    private String AnswerUserID;
    private String AnswerUserName;
    private String Content;
    /**
     * Has the same name and String type as QuestionID in WenDaListMel, so the two can be matched
     * by string equality.
     */
    private String QuestionID;
    private String AnswerDate;
    private String AnswerID;
    /**
     * A text flag, and AdoptDate is stored separately with nothing updating it when IsAdopt
     * changes.
     */
    private String IsAdopt;
    private String AdoptDate;
    private String DeptName;
    private String AnswerUserPhotoTime;
    private String DeptID;
    private String AnswerAccount;
    private String AnswerUserPhoto;

    public String getAnswerUserID() {
        return AnswerUserID;
    }

    public void setAnswerUserID(String answerUserID) {
        AnswerUserID = answerUserID;
    }

    public String getQuestionID() {
        return QuestionID;
    }

    public void setQuestionID(String questionID) {
        QuestionID = questionID;
    }

    public String getAnswerUserName() {
        return AnswerUserName;
    }

    public void setAnswerUserName(String answerUserName) {
        AnswerUserName = answerUserName;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public String getAnswerDate() {
        return AnswerDate;
    }

    public void setAnswerDate(String answerDate) {
        AnswerDate = answerDate;
    }

    public String getAnswerID() {
        return AnswerID;
    }

    public void setAnswerID(String answerID) {
        AnswerID = answerID;
    }

    public String getIsAdopt() {
        return IsAdopt;
    }

    public void setIsAdopt(String isAdopt) {
        IsAdopt = isAdopt;
    }

    public String getAdoptDate() {
        return AdoptDate;
    }

    public void setAdoptDate(String adoptDate) {
        AdoptDate = adoptDate;
    }

    public String getDeptName() {
        return DeptName;
    }

    public void setDeptName(String deptName) {
        DeptName = deptName;
    }

    public String getDeptID() {
        return DeptID;
    }

    public void setDeptID(String deptID) {
        DeptID = deptID;
    }

    public String getAnswerUserPhotoTime() {
        return AnswerUserPhotoTime;
    }

    public void setAnswerUserPhotoTime(String answerUserPhotoTime) {
        AnswerUserPhotoTime = answerUserPhotoTime;
    }

    public String getAnswerAccount() {
        return AnswerAccount;
    }

    public void setAnswerAccount(String answerAccount) {
        AnswerAccount = answerAccount;
    }

    public String getAnswerUserPhoto() {
        return AnswerUserPhoto;
    }

    public void setAnswerUserPhoto(String answerUserPhoto) {
        AnswerUserPhoto = answerUserPhoto;
    }

}
