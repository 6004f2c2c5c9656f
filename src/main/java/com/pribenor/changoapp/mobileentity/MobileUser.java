/*
 * Keeps the account and profile of a user as a row of the ORMLite table "user", keyed by a userId
 * given by the caller. The constructor flattens the shared User entity and, when present, its user
 * detail into one flat set of columns, so profile, location and language names sit beside account
 * data. Most string setters store "" for null. The constructor does the same for user name, device
 * id, email and the three name columns, while fields it copies directly can stay null. The image
 * column holds raw bytes.
 */
package com.pribenor.changoapp.mobileentity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pribenor.changoapp.entity.User;

@DatabaseTable(tableName = "user")
public class MobileUser {

	/**
	 * Primary key supplied by the caller, not generated. The constructor copies it from User.
	 */
	@DatabaseField(id = true)
	private int userId;

	@DatabaseField
	private String userName;

	@DatabaseField(canBeNull = true)
	private String password;

	@DatabaseField(canBeNull = true)
	private String mobile;

	/**
	 * Stored as a boolean, while the admin deactivation flag below is kept as an int.
	 */
	@DatabaseField(canBeNull = true)
	private boolean isActivated;

	@DatabaseField(canBeNull = true)
	private double balance;

	@DatabaseField(canBeNull = true)
	private double pendingAmount;

	@DatabaseField(canBeNull = true)
	private String userType;

	/**
	 * The constructor writes 1 when the source reports admin deactivation and 0 otherwise. The
	 * setter takes any int as given.
	 */
	@DatabaseField(canBeNull = true)
	private int isAdminDeactivated;

	@DatabaseField(canBeNull = true)
	private String deviceId;

	@DatabaseField(canBeNull = true)
	private String securityQuestion;

	@DatabaseField(canBeNull = true)
	private String email;

	@DatabaseField(canBeNull = true)
	private String firstName;

	@DatabaseField(canBeNull = true)
	private String lastName;

	@DatabaseField(canBeNull = true)
	private String photoUrl;

	@DatabaseField(canBeNull = true)
	private int cityId;

	@DatabaseField(canBeNull = true)
	private int countryId;

	@DatabaseField(canBeNull = true)
	private int languageId;

	@DatabaseField(canBeNull = true)
	private String securityAnswer;

	@DatabaseField(canBeNull = true)
	private int securityQuetionId;

	@DatabaseField(canBeNull = true)
	private int userAccountId;

	@DatabaseField(canBeNull = true)
	private String gender;

	@DatabaseField(canBeNull = true)
	private String dob;

	@DatabaseField(canBeNull = true)
	private String cityName;

	@DatabaseField(canBeNull = true)
	private String countryName;

	@DatabaseField(canBeNull = true)
	private String languageName;

	/**
	 * Stored as a byte array column. The setter keeps the caller's array and the getter returns
	 * that same object, so changing the returned array changes this entity's data.
	 */
	@DatabaseField(dataType = DataType.BYTE_ARRAY)
	private byte[] image;

	/**
	 * No-arg constructor that ORMLite uses when it builds users read from the table.
	 */
	public MobileUser() {}

	public MobileUser(User user) {
		this.userId = user.getUserId();
		this.balance = user.getBalance();
		if (user.getUserName() != null)
			this.userName = user.getUserName();
		else
			this.userName = "";
		// Password, mobile and user type are copied as they are, so a null in the source stays
		// null here.
		this.password = user.getPassword();
		this.mobile = user.getMobile();
		this.isActivated = user.getIsActivated();
		this.pendingAmount = user.getPendingAmount();
		this.userType = user.getUserType();
		// Turns the source's boolean into the 1 or 0 kept in the int column, so true gives 1.
		this.isAdminDeactivated = user.isAdminDeactivated() ? 1 : 0;
		if (user.getDeviceId() != null)
			this.deviceId = user.getDeviceId();
		else
			this.deviceId = "";

		if (user.getEmail() != null)
			this.email = user.getEmail();
		else
			this.email = "";

		// Without a user detail, every field filled in this block keeps its default: null for
		// strings and 0 for the numeric ids.
		if (user.getUserDetail() != null) {
			// Name, photo, security answer, gender and dob are copied without the null-to-"" step
			// that the setters apply.
			this.firstName = user.getUserDetail().getFirstName();
			this.lastName = user.getUserDetail().getLastName();
			this.photoUrl = user.getUserDetail().getPhotoUrl();
			this.cityId = user.getUserDetail().getCityId();
			this.languageId = user.getUserDetail().getLanguageId();
			this.securityAnswer = user.getUserDetail().getSecurityAnswer();
			this.securityQuetionId = user.getUserDetail().getSecurityQuestionId();
			this.userAccountId = user.getUserDetail().getUserAccountId();
			this.gender = user.getUserDetail().getGender();
			this.dob = user.getUserDetail().getDob();

			// Only the three location and language names get "" in place of null in this block.
			if (user.getUserDetail().getCity() != null)
				this.cityName = user.getUserDetail().getCity();
			else
				this.cityName = "";

			if (user.getUserDetail().getCountry() != null)
				this.countryName = user.getUserDetail().getCountry();
			else
				this.countryName = "";

			if (user.getUserDetail().getLanguage() != null)
				this.languageName = user.getUserDetail().getLanguage();
			else
				this.languageName = "";

		}
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		// Like most string setters here, this one stores null as "", so the field never gets null
		// through this path.
		if (password == null)
			this.password = "";
		else
			this.password = password;

	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		if (mobile == null)
			this.mobile = "";
		else
			this.mobile = mobile;
	}

	public boolean isActivated() {
		return isActivated;
	}

	public void setActivated(boolean isActivated) {
		this.isActivated = isActivated;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		if (userName == null)
			this.userName = "";
		else
			this.userName = userName;
	}

	public double getBalance() {
		return balance;
	}

	/**
	 * Balance and pending amount are plain doubles with no null or range handling.
	 */
	public void setBalance(double balance) {
		this.balance = balance;
	}

	public double getPendingAmount() {
		return pendingAmount;
	}

	public void setPendingAmount(double pendingAmount) {
		this.pendingAmount = pendingAmount;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		if (userType == null)
			this.userType = "";
		else
			this.userType = userType;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		if (email == null)
			this.email = "";
		else
			this.email = email;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		if (firstName == null)
			this.firstName = "";
		else
			this.firstName = firstName;

	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		if (lastName == null)
			this.lastName = "";
		else
			this.lastName = lastName;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		if (photoUrl == null)
			this.photoUrl = "";
		else
			this.photoUrl = photoUrl;
	}

	public int getCountryId() {
		return countryId;
	}

	public void setCountryId(int countryId) {
		this.countryId = countryId;
	}

	public int getLanguageId() {
		return languageId;
	}

	public void setLanguageId(int languageId) {
		this.languageId = languageId;
	}

	public String getSecurityAnswer() {
		return securityAnswer;
	}

	public void setSecurityAnswer(String securityAnswer) {
		if (securityAnswer == null)
			this.securityAnswer = "";
		else
			this.securityAnswer = securityAnswer;
	}

	public int getUserAccountId() {
		return userAccountId;
	}

	public void setUserAccountId(int userAccountId) {
		this.userAccountId = userAccountId;
	}

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public int getIsAdminDeactivated() {
		return isAdminDeactivated;
	}

	public void setIsAdminDeactivated(int isAdminDeactivated) {
		this.isAdminDeactivated = isAdminDeactivated;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		if (deviceId == null)
			this.deviceId = "";
		else
			this.deviceId = deviceId;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		if (gender == null)
			this.gender = "";
		else
			this.gender = gender;
	}

	public String getDob() {
		return dob;
	}

	public void setDob(String dob) {
		if (dob == null)
			this.dob = "";
		else
			this.dob = dob;
	}

	public int getSecurityQuetionId() {
		return securityQuetionId;
	}

	/**
	 * Writes securityQuetionId, the field that getSecurityQuetionId reads.
	 */
	public void setSecurityQustionId(int securityQuetionId) {
		this.securityQuetionId = securityQuetionId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		if (countryName == null)
			this.countryName = "";
		else
			this.countryName = countryName;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		if (cityName == null)
			this.cityName = "";
		else
			this.cityName = cityName;
	}

	public String getLanguageName() {
		return languageName;
	}

	public void setLanguageName(String languageName) {
		if (languageName == null)
			this.languageName = "";
		else
			this.languageName = languageName;
	}

	public String getSecurityQuestion() {
		return securityQuestion;
	}

	public void setSecurityQuestion(String securityQuestion) {
		if (securityQuestion == null)
			this.securityQuestion = "";
		else
			this.securityQuestion = securityQuestion;
	}

	public byte[] getImage() {
		return image;
	}

	public void setImage(byte[] image) {
		this.image = image;
	}

}
