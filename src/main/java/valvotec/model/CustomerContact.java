/*
 * Wide holder for a customer contact or account. It covers personal name parts, three phones, two
 * faxes, email and web, tax and identity numbers, ownership, insert and update audit strings,
 * classification codes, and address and region fields. Most fields are plain strings and are
 * stored as given. The last few getters are aliases over the person, name, email and first phone
 * fields.
 */
package valvotec.model;

public class CustomerContact {
	private String id;
	/**
	 * name is separate from personName and personSurname; getDisplayName returns name alone.
	 */
	private String name;
	private String personTitle;
	private String personName;
	private String personSurname;
	private String phoneNumber1;
	private String phoneNumber2;
	private String phoneNumber3;                      // TEL 3
	private String faxNumber1;                      // FAX 1
	private String faxNumber2;                      // FAX 2
	private String email;                           // EMAIL
	private String web;
	private String description;
	private String taxNumber;
	private String type;
	private String accountType;
	private String company;
	private String ownerCompany;
	private String ownerDepartment;
	/**
	 * Update and insert dates are held as strings, not Date objects, so any parsing is up to
	 * callers.
	 */
	private String updateUser;
	private String updateDate;
	/**
	 * Identity number kept as text, so leading zeros are kept.
	 */
	private String identificationNumber;
	private String insertDate;
	private String insertUser;
	/**
	 * Insert year is a string too; setInsertYear stores whatever text it is given.
	 */
	private String insertYear;
	private String statusName;
	private String tradeName;
	private String taxDepartment;

	private String recordId;
	private String category;
	private String sector;
	/**
	 * Exchange rate is held as a string, unlike the double in Currency, so callers must parse it
	 * before any arithmetic.
	 */
	private String exchangeRate;
	private String currency;
	private String customerRecommender;
	private String customerResource;
	private String director;
	private String address;
	private String zipCode;
	private String region;
	private String city;
	private String district;
	private String biography;
	private String country;
	private String gender;
	private String regionType;
	private String recordType;
	private String accountGroup;
	private String accountTypeName;
	/**
	 * code is kept apart from id; setCode and setId write separate fields.
	 */
	private String code;
	private String county;
	private String accountKind;

	public void setId(String id) {
		this.id = id;
	}

	public void setIdentificationNumber(String identificationNumber) {
		this.identificationNumber = identificationNumber;
	}

	public void setInsertYear(String insertYear) {
		this.insertYear = insertYear;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPersonName(String personName) {
		this.personName = personName;
	}

	public void setPersonSurname(String personSurname) {
		this.personSurname = personSurname;
	}

	public void setPersonTitle(String personTitle) {
		this.personTitle = personTitle;
	}

	public void setPhoneNumber1(String phoneNumber1) {
		this.phoneNumber1 = phoneNumber1;
	}

	public void setRecordType(String recordType) {
		this.recordType = recordType;
	}

	public String getCity() {
		return city;
	}

	public String getCode() {
		return code;
	}

	public String getCountry() {
		return country;
	}

	public String getCounty() {
		return county;
	}

	public String getDescription() {
		return description;
	}

	public String getEmail() {
		return email;
	}

	public String getFaxNumber1() {
		return faxNumber1;
	}

	public String getFaxNumber2() {
		return faxNumber2;
	}

	public String getGender() {
		return gender;
	}

	public String getId() {
		return id;
	}

	public String getIdentificationNumber() {
		return identificationNumber;
	}

	public String getName() {
		return name;
	}

	public String getPersonName() {
		return personName;
	}

	public String getPersonSurname() {
		return personSurname;
	}

	public String getPersonTitle() {
		return personTitle;
	}

	public String getPhoneNumber1() {
		return phoneNumber1;
	}

	public String getPhoneNumber2() {
		return phoneNumber2;
	}

	public String getPhoneNumber3() {
		return phoneNumber3;
	}

	public String getRegionType() {
		return regionType;
	}

	public String getWeb() {
		return web;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * getSurname and getTitle return personSurname and personTitle, the person's fields rather
	 * than tradeName or name.
	 */
	public String getSurname() {
		return getPersonSurname();
	}

	public String getTitle() {
		return getPersonTitle();
	}

	/**
	 * Display name is the name field, with no fallback to personName when name is null.
	 */
	public String getDisplayName() {
		return getName();
	}

	/**
	 * Mail is the email field under another name.
	 */
	public String getMail() {
		return getEmail();
	}

	/**
	 * Phone returns phoneNumber1 only, even when it is null and phoneNumber2 or phoneNumber3 is
	 * set.
	 */
	public String getPhone() {
		return getPhoneNumber1();
	}

}
