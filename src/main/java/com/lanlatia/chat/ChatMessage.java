/*
 * Serializable value object for a single chat message. It holds the sender, the owning chat-list
 * id, content and content type, read and send flags, send time, the sender's address-book entry
 * and previousTimes. Accessors store and return fields with no validation, and toString joins
 * every field, addbook included, into one bracketed line for logging.
 */
package com.lanlatia.chat;

import com.lanlatia.addressbook.AddBookPo;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so any field change alters the computed one, and older
 * serialized copies can no longer be read.
 */
public class ChatMessage implements Serializable{

			private int ID;
		private String SENDID;
		/**
		 * Primitive int, so a message with no chat list set reports CHATLISTID 0 rather than null;
		 * ID and sendStatus behave the same way.
		 */
		private int CHATLISTID;
		private String SENDCONTENT;//信息内容
		private String CONTENTTYPE;
		private String MESSAGETYPE;
		private String SERVICE_SEND_IMAGE;
		private String ISREADER;//消息是否阅读
		private String SPARE_1;
		private String SPARE_2;
		private String SENDTIME;//发送时间
		private String ISEND;
		private String ISAITE;//是否@我
		private String fromUserId;
		/**
		 * Serialized with the message, so an assigned AddBookPo must itself be Serializable, or
		 * writing the object throws NotSerializableException.
		 */
		private AddBookPo addbook;
		private int sendStatus;
		private String RECEIVETYPE;
	
		public AddBookPo getAddbook() {
			return addbook;
		}

		public void setAddbook(AddBookPo addbook) {
			this.addbook = addbook;
		}

		public int getID() {
			return ID;
		}

		public void setID(int iD) {
			ID = iD;
		}

		public String getSENDID() {
			return SENDID;
		}

		public void setSENDID(String sENDID) {
			SENDID = sENDID;
		}

		public int getCHATLISTID() {
			return CHATLISTID;
		}

		public void setCHATLISTID(int cHATLISTID) {
			CHATLISTID = cHATLISTID;
		}

		public String getSENDCONTENT() {
			return SENDCONTENT;
		}

		public void setSENDCONTENT(String sENDCONTENT) {
			SENDCONTENT = sENDCONTENT;
		}

		public String getCONTENTTYPE() {
			return CONTENTTYPE;
		}

		public void setCONTENTTYPE(String cONTENTTYPE) {
			CONTENTTYPE = cONTENTTYPE;
		}

		public String getMESSAGETYPE() {
			return MESSAGETYPE;
		}

		public void setMESSAGETYPE(String mESSAGETYPE) {
			MESSAGETYPE = mESSAGETYPE;
		}

		public String getSERVICE_SEND_IMAGE() {
			return SERVICE_SEND_IMAGE;
		}

		public void setSERVICE_SEND_IMAGE(String sERVICE_SEND_IMAGE) {
			SERVICE_SEND_IMAGE = sERVICE_SEND_IMAGE;
		}

		public String getISREADER() {
			return ISREADER;
		}

		public void setISREADER(String iSREADER) {
			ISREADER = iSREADER;
		}

		public String getSPARE_1() {
			return SPARE_1;
		}

		public void setSPARE_1(String sPARE_1) {
			SPARE_1 = sPARE_1;
		}

		public String getSPARE_2() {
			return SPARE_2;
		}

		public void setSPARE_2(String sPARE_2) {
			SPARE_2 = sPARE_2;
		}

		public String getSENDTIME() {
			return SENDTIME;
		}

		public void setSENDTIME(String sENDTIME) {
			SENDTIME = sENDTIME;
		}

		public String getISEND() {
			return ISEND;
		}

		public void setISEND(String iSEND) {
			ISEND = iSEND;
		}

		public String getFromUserId() {
			return fromUserId;
		}

		public void setFromUserId(String fromUserId) {
			this.fromUserId = fromUserId;
		}
		public String getISAITE() {
			return ISAITE;
		}

		public void setISAITE(String iSAITE) {
			ISAITE = iSAITE;
		}
		public String getRECEIVETYPE() {
			return RECEIVETYPE;
		}

		public void setRECEIVETYPE(String rECEIVETYPE) {
			RECEIVETYPE = rECEIVETYPE;
		}
		
		public int getSendStatus() {
			return sendStatus;
		}

		public void setSendStatus(int sendStatus) {
			this.sendStatus = sendStatus;
		}
		/**
		 * Declared after the other members, but it is serialized and printed by toString like any
		 * other field.
		 */
		private String previousTimes;

		public String getPreviousTimes() {
			return previousTimes;
		}

		public void setPreviousTimes(String previousTimes) {
			this.previousTimes = previousTimes;
		}
		@Override
		public String toString() {
			// String concatenation prints "null" for unset fields and calls addbook's own toString
			// when it is set; content is printed in full, so long messages give long lines.
			return "ChatMessage [ID=" + ID + ", SENDID=" + SENDID + ", CHATLISTID=" + CHATLISTID + ", SENDCONTENT="
					+ SENDCONTENT + ", CONTENTTYPE=" + CONTENTTYPE + ", MESSAGETYPE=" + MESSAGETYPE
					+ ", SERVICE_SEND_IMAGE=" + SERVICE_SEND_IMAGE + ", ISREADER=" + ISREADER + ", SPARE_1=" + SPARE_1
					+ ", SPARE_2=" + SPARE_2 + ", SENDTIME=" + SENDTIME + ", ISEND=" + ISEND + ", ISAITE=" + ISAITE
					+ ", fromUserId=" + fromUserId + ", addbook=" + addbook + ", sendStatus=" + sendStatus
					+ ", RECEIVETYPE=" + RECEIVETYPE + ", previousTimes=" + previousTimes + "]";
		}

	
		
}
