/*
 * Holds the training-platform user that GengDuoFragment's login builds from the reply's Result
 * JSON with Gson and saves through PreferenceUtils. Account and password are set afterwards from
 * the stored credentials, together with remember-password set to true. Unlike the announcement
 * models it is not Serializable.
 */
package com.bradatro.eforp.models;

/**
 * 培训平台用户（字段名同服务器 JSON）
 */
public class HS_User {

	/**
	 * Filled by login from the user name used to sign in, not from the reply.
	 */
	private String Account;
	private String Password;
	private String ID;
	private String Name;
	private String HeadImage;
	private String Sex;
	private String SexName;
	private String AccountType;
	private String CompanyID;
	private String AccountTypeName;
	private String CompanyIdentity;
	private String CompanyName;
	private String Phone;
	private String Email;
	/**
	 * "0" or an empty value sends login type 2 to the measurement screen with ID "-1". Any other
	 * value opens the course test for that level.
	 */
	private String ExamLevelID;
	/**
	 * These two lowercase fields sit beside the capitalized server fields. Login sets
	 * remeberPassword to true and leaves typeTourists untouched.
	 */
	private boolean typeTourists;
	private boolean remeberPassword;

	public String getAccount() {
		return Account;
	}

	public void setAccount(String Account) {
		this.Account = Account;
	}

	public String getPassword() {
		return Password;
	}

	public void setPassword(String Password) {
		this.Password = Password;
	}

	public String getID() {
		return ID;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public String getName() {
		return Name;
	}

	public void setName(String Name) {
		this.Name = Name;
	}

	public String getHeadImage() {
		return HeadImage;
	}

	public void setHeadImage(String HeadImage) {
		this.HeadImage = HeadImage;
	}

	public String getSex() {
		return Sex;
	}

	public void setSex(String Sex) {
		this.Sex = Sex;
	}

	public String getSexName() {
		return SexName;
	}

	public void setSexName(String SexName) {
		this.SexName = SexName;
	}

	public String getAccountType() {
		return AccountType;
	}

	public void setAccountType(String AccountType) {
		this.AccountType = AccountType;
	}

	public String getCompanyID() {
		return CompanyID;
	}

	public void setCompanyID(String CompanyID) {
		this.CompanyID = CompanyID;
	}

	public String getAccountTypeName() {
		return AccountTypeName;
	}

	public void setAccountTypeName(String AccountTypeName) {
		this.AccountTypeName = AccountTypeName;
	}

	public String getCompanyIdentity() {
		return CompanyIdentity;
	}

	public void setCompanyIdentity(String CompanyIdentity) {
		this.CompanyIdentity = CompanyIdentity;
	}

	public String getCompanyName() {
		return CompanyName;
	}

	public void setCompanyName(String CompanyName) {
		this.CompanyName = CompanyName;
	}

	public String getPhone() {
		return Phone;
	}

	public void setPhone(String Phone) {
		this.Phone = Phone;
	}

	public String getEmail() {
		return Email;
	}

	public void setEmail(String Email) {
		this.Email = Email;
	}

	public String getExamLevelID() {
		return ExamLevelID;
	}

	public void setExamLevelID(String ExamLevelID) {
		this.ExamLevelID = ExamLevelID;
	}

	public boolean isTypeTourists() {
		return typeTourists;
	}

	public void setTypeTourists(boolean typeTourists) {
		this.typeTourists = typeTourists;
	}

	public boolean isRemeberPassword() {
		return remeberPassword;
	}

	public void setRemeberPassword(boolean remeberPassword) {
		this.remeberPassword = remeberPassword;
	}
}
