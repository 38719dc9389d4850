package de.prirarex.fbgeichstaett;

/**
 * Contact data for a forest owner. Every field is a string and starts as null.
 */
public class ForestOwnerContact {
	private String regionCode = null;
	private String legacyKey = null;
	private String memberNo = null;
	private String city = null;
	private String fax = null;
	private String surname = null;
	private String firstName = null;
	private String phone = null;
	private String altPhone = null;	
	private String mobile = null;
	private String email = null;
	
	
	public String getAltPhone() {
		return altPhone;
	}

	/**
	 * Gives the same value as getKey(). A null part is concatenated as "null", so region unset
	 * with member "42" gives "null_42".
	 */
	public String getCompositeKey(){
		return regionCode+"_"+memberNo;
	}

	
	
	public String getMobile() {
		return mobile;
	}

	public String getEmail() {
		return email;
	}

	public String getMemberNo() {
		return memberNo;
	}

	public String getRegionCode() {
		return regionCode;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getSurname() {
		return surname;
	}

	public String getFax() {
		return fax;
	}

	public String getPhone() {
		return phone;
	}

	public String getLegacyKey() {
		return legacyKey;
	}

	public String getCity() {
		return city;
	}

	
	
	
	public void setAltPhone(String altPhone) {
		this.altPhone = altPhone;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setMemberNo(String memberNo) {
		this.memberNo = memberNo;
	}

	public void setRegionCode(String regionCode) {
		this.regionCode = regionCode;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setCity(String city) {
		this.city = city;
	}


	
	public String getKey(){
		return getRegionCode()+"_"+ getMemberNo();
	}
	
	/**
	 * Uses the region key when NumberUtils.isDecimal rejects the region code. Otherwise it returns
	 * the member number, "_tel" and the phone.
	 */
	@Override
	public String toString() {
		if (!NumberUtils.isDecimal(this.getRegionCode())) {
			return getKey();
		} else {
			return getMemberNo()+"_tel"+getPhone();
		}
	}
	
	/**
	 * Decides by the parsed value of the region code instead of isDecimal, so it can pick a
	 * different form than toString for the same contact.
	 */
	public String getDisplayName(){
		if (NumberUtils.parseDouble(this.getRegionCode())!= 0) {
			return getKey();
		} else {
			return getMemberNo()+"_tel"+getPhone();
		}
	}
	
	public String getPhoneLabel(){
		return  "Tel: "+getPhone();
	}
}
