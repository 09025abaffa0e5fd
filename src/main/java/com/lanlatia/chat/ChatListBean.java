/*
 * Serializable record for one row of a chat list. It holds the conversation partner's id, name,
 * type and avatars, and the latest message's content, time, sender and read flag. It can also hold
 * a nested ChatMessage in cmBean. Members are plain getters and setters with no checks, so any
 * String field may be null. Several fields share names with ChatMessage fields, but nothing here
 * copies values between the row and cmBean, so each side is set on its own.
 */
package com.lanlatia.chat;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class structure; adding,
 * removing or retyping a field changes it, and copies serialized before the change then fail to
 * deserialize.
 */
public class ChatListBean implements Serializable {

    private int ID;
    private String USERID;
    private String RECEIVEID;
    private String RECEIVETYPE;
    private String LOCAL_RECEIVE_IMAGE;// 好友头像 本地
    private String SERVICE_RECEIVE_IMAGE;// 好友头像 服务器
    private String RECEIVENAME;// 好友名
    /**
     * SPARE_1 to SPARE_3 are spare String slots that nothing in this class reads or interprets.
     */
    private String SPARE_1;
    private String SPARE_2;
    private String SPARE_3;
    private String createuserid;
    /**
     * Serialized together with the row; ChatMessage implements Serializable, and its addbook
     * field, when set, must be serializable too or writing fails.
     */
    private ChatMessage cmBean;
    private String CONTENTTYPE;
    private String SENDTIME;
    private String SENDCONTENT;// 最近一条会话内容
    private String SENDID;
    private String MESSAGETYPE;
    /**
     * The read state is kept as text, not a boolean, so checks must compare against the exact
     * strings the producer stores.
     */
    private String ISREADER;
    private String GUID;
    private String SERVICE_SEND_IMAGE;// 发送消息的头像

    /**
     * Primitive int, so it reads 0 when never set and cannot be null, unlike the String fields.
     */
    private int sendStatus;

    public int getID ()
    {
        return ID;
    }

    public void setID (int iD)
    {
        ID = iD;
    }

    public String getUSERID ()
    {
        return USERID;
    }

    public void setUSERID (String uSERID)
    {
        USERID = uSERID;
    }

    public String getRECEIVEID ()
    {
        return RECEIVEID;
    }

    public void setRECEIVEID (String rECEIVEID)
    {
        RECEIVEID = rECEIVEID;
    }

    public String getRECEIVETYPE ()
    {
        return RECEIVETYPE;
    }

    public void setRECEIVETYPE (String rECEIVETYPE)
    {
        RECEIVETYPE = rECEIVETYPE;
    }

    public String getLOCAL_RECEIVE_IMAGE ()
    {
        return LOCAL_RECEIVE_IMAGE;
    }

    public void setLOCAL_RECEIVE_IMAGE (String lOCAL_RECEIVE_IMAGE)
    {
        LOCAL_RECEIVE_IMAGE = lOCAL_RECEIVE_IMAGE;
    }

    public String getSERVICE_RECEIVE_IMAGE ()
    {
        return SERVICE_RECEIVE_IMAGE;
    }

    public void setSERVICE_RECEIVE_IMAGE (String sERVICE_RECEIVE_IMAGE)
    {
        SERVICE_RECEIVE_IMAGE = sERVICE_RECEIVE_IMAGE;
    }

    public String getRECEIVENAME ()
    {
        return RECEIVENAME;
    }

    public void setRECEIVENAME (String rECEIVENAME)
    {
        RECEIVENAME = rECEIVENAME;
    }

    public String getSPARE_1 ()
    {
        return SPARE_1;
    }

    public void setSPARE_1 (String sPARE_1)
    {
        SPARE_1 = sPARE_1;
    }

    public String getSPARE_2 ()
    {
        return SPARE_2;
    }

    public void setSPARE_2 (String sPARE_2)
    {
        SPARE_2 = sPARE_2;
    }

    public String getSPARE_3 ()
    {
        return SPARE_3;
    }

    public void setSPARE_3 (String sPARE_3)
    {
        SPARE_3 = sPARE_3;
    }

    public ChatMessage getCmBean ()
    {
        return cmBean;
    }

    public void setCmBean (ChatMessage cmBean)
    {
        this.cmBean = cmBean;
    }

    public String getSERVICE_SEND_IMAGE ()
    {
        return SERVICE_SEND_IMAGE;
    }

    public void setSERVICE_SEND_IMAGE (String sERVICE_SEND_IMAGE)
    {
        SERVICE_SEND_IMAGE = sERVICE_SEND_IMAGE;
    }

    public String getISAITE ()
    {
        return ISAITE;
    }

    public void setISAITE (String iSAITE)
    {
        ISAITE = iSAITE;
    }

    /**
     * Declared after its accessors; like ISREADER it is a String flag, and this class defines no
     * allowed values for it.
     */
    private String ISAITE;

    public String getCONTENTTYPE ()
    {
        return CONTENTTYPE;
    }

    public void setCONTENTTYPE (String cONTENTTYPE)
    {
        CONTENTTYPE = cONTENTTYPE;
    }

    public String getSENDTIME ()
    {
        return SENDTIME;
    }

    public void setSENDTIME (String sENDTIME)
    {
        SENDTIME = sENDTIME;
    }

    public String getSENDCONTENT ()
    {
        return SENDCONTENT;
    }

    public void setSENDCONTENT (String sENDCONTENT)
    {
        SENDCONTENT = sENDCONTENT;
    }

    public String getSENDID ()
    {
        return SENDID;
    }

    public void setSENDID (String sENDID)
    {
        SENDID = sENDID;
    }

    public String getMESSAGETYPE ()
    {
        return MESSAGETYPE;
    }

    public void setMESSAGETYPE (String mESSAGETYPE)
    {
        MESSAGETYPE = mESSAGETYPE;
    }

    public String getISREADER ()
    {
        return ISREADER;
    }

    public void setISREADER (String iSREADER)
    {
        ISREADER = iSREADER;
    }

    public String getGUID ()
    {
        return GUID;
    }

    public void setGUID (String gUID)
    {
        GUID = gUID;
    }

    public int getSendStatus ()
    {
        return sendStatus;
    }

    public void setSendStatus (int sendStatus)
    {
        this.sendStatus = sendStatus;
    }

    public String getCreateuserid ()
    {
        return createuserid;
    }

    public void setCreateuserid (String createuserid)
    {
        this.createuserid = createuserid;
    }

}
