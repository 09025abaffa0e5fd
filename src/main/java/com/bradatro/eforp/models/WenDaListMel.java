/*
 * Serializable row in a question list, with seventeen string fields covering the question, its
 * type, the asking and answering users and resolve state. Every accessor stores or returns its
 * field unchanged, so yes/no values such as IsPublic, IsResolv and IsAnswer stay as text and
 * callers compare strings. toString builds a one-line text dump of most fields.
 */
package com.bradatro.eforp.models;

import java.io.Serializable;

public class WenDaListMel implements Serializable {
    /**
     * Fixed at 1L, so default Java serialization still accepts data written before fields were
     * added or removed, and added fields read back as null.
     */
    private static final long serialVersionUID = 1L;

    /**
     * A String identifier, and WenDadetailMel carries a field of the same name and type.
     */
    private String QuestionID;
    private String TypeName;
    private String Title;
    private String Content;
    private String AnswerUserID;
    private String AnswerUserNames;
    /**
     * A text flag, so an unset value is null rather than a false-like default.
     */
    private String IsPublic;
    private String CreateUserID;
    private String CreateUserName;
    private String CreateUserAccout;
    private String CreateUserPhotoTime;
    /**
     * A String rather than a boolean, and ResolvDate is set separately rather than derived from
     * it.
     */
    private String IsResolv;
    private String ResolvDate;
    private String CreateUserPhoto;
    private String CreateDate;
    /**
     * Stored beside TypeName with nothing keeping the two consistent.
     */
    private String TypeID;
    /**
     * Read through getIsAnswer/setIsAnswer, and it is one of the two fields toString leaves out.
     */
    private String IsAnswer;

    public String getQuestionID() {
        return QuestionID;
    }

    public void setQuestionID(String questionID) {
        QuestionID = questionID;
    }

    public String getTypeName() {
        return TypeName;
    }

    public void setTypeName(String typeName) {
        TypeName = typeName;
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

    public String getAnswerUserID() {
        return AnswerUserID;
    }

    public void setAnswerUserID(String answerUserID) {
        AnswerUserID = answerUserID;
    }

    public String getAnswerUserNames() {
        return AnswerUserNames;
    }

    public void setAnswerUserNames(String answerUserNames) {
        AnswerUserNames = answerUserNames;
    }

    public String getIsPublic() {
        return IsPublic;
    }

    public void setIsPublic(String isPublic) {
        IsPublic = isPublic;
    }

    public String getIsAnswer() {
        return IsAnswer;
    }

    public void setIsAnswer(String isAnswer) {
        IsAnswer = isAnswer;
    }

    public String getCreateUserID() {
        return CreateUserID;
    }

    public void setCreateUserID(String createUserID) {
        CreateUserID = createUserID;
    }

    public String getCreateUserName() {
        return CreateUserName;
    }

    public void setCreateUserName(String createUserName) {
        CreateUserName = createUserName;
    }

    public String getCreateUserAccout() {
        return CreateUserAccout;
    }

    public void setCreateUserAccout(String createUserAccout) {
        CreateUserAccout = createUserAccout;
    }

    public String getCreateUserPhotoTime() {
        return CreateUserPhotoTime;
    }

    public void setCreateUserPhotoTime(String createUserPhotoTime) {
        CreateUserPhotoTime = createUserPhotoTime;
    }

    public String getIsResolv() {
        return IsResolv;
    }

    public void setIsResolv(String isResolv) {
        IsResolv = isResolv;
    }

    public String getResolvDate() {
        return ResolvDate;
    }

    public void setResolvDate(String resolvDate) {
        ResolvDate = resolvDate;
    }

    public String getCreateUserPhoto() {
        return CreateUserPhoto;
    }

    public void setCreateUserPhoto(String createUserPhoto) {
        CreateUserPhoto = createUserPhoto;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(String createDate) {
        CreateDate = createDate;
    }

    public String getTypeID() {
        return TypeID;
    }

    public void setTypeID(String typeID) {
        TypeID = typeID;
    }

    @Override
    public String toString() {
        // Lists fifteen of the seventeen fields in declaration order, leaving out TypeID and
        // IsAnswer, and null fields print as the text null, e.g. with only QuestionID set to "5"
        // the result is "WenDaListMel [QuestionID=5, TypeName=null, ... , CreateDate=null]".
        return "WenDaListMel [QuestionID=" + QuestionID + ", TypeName="
                + TypeName + ", Title=" + Title + ", Content=" + Content
                + ", AnswerUserID=" + AnswerUserID + ", AnswerUserNames="
                + AnswerUserNames + ", IsPublic=" + IsPublic
                + ", CreateUserID=" + CreateUserID + ", CreateUserName="
                + CreateUserName + ", CreateUserAccout=" + CreateUserAccout
                + ", CreateUserPhotoTime=" + CreateUserPhotoTime
                + ", IsResolv=" + IsResolv + ", ResolvDate=" + ResolvDate
                + ", CreateUserPhoto=" + CreateUserPhoto + ", CreateDate="
                + CreateDate + "]";
    }

}
