package de.prirarex.fbgeichstaett;

/**
 * Contact data for a forest owner. Every field is a string and starts as null.
 */
public class ForestOwnerContact {
	private String wbNr = null;
	private String title = null;
	private String lastName = null;
	private String firstName = null;
	private String street = null;
	private String postalCode = null;
	private String city = null;
	private String phone = null;
	private String role = null;	
	private String email = null;
	private String remark = null;
	
	
	public String getRole() {
		return role;
	}

	/**
	 * Gives the same value as getKey(). A null part is concatenated as "null", so WbNr unset
	 * with name "Huber" gives "null_Huber".
	 */
	public String getCompositeKey(){
		return wbNr+"_"+lastName;
	}

	
	
	public String getEmail() {
		return email;
	}

	public String getRemark() {
		return remark;
	}

	public String getLastName() {
		return lastName;
	}

	public String getWbNr() {
		return wbNr;
	}

	public String getCity() {
		return city;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public String getStreet() {
		return street;
	}

	public String getPhone() {
		return phone;
	}

	public String getTitle() {
		return title;
	}

	public String getFirstName() {
		return firstName;
	}

	
	
	
	public void setRole(String role) {
		this.role = role;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setWbNr(String wbNr) {
		this.wbNr = wbNr;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}


	
	public String getKey(){
		return getWbNr()+"_"+ getLastName();
	}
	
	/**
	 * Uses the key when NumberUtils.isDecimal rejects the WbNr. Otherwise it returns the name,
	 * "_tel" and the phone.
	 */
	@Override
	public String toString() {
		if (!NumberUtils.isDecimal(this.getWbNr())) {
			return getKey();
		} else {
			return getLastName()+"_tel"+getPhone();
		}
	}
	
	/**
	 * Decides by the parsed value of the WbNr instead of isDecimal, so it can pick a
	 * different form than toString for the same contact.
	 */
	public String getDisplayName(){
		if (NumberUtils.parseDouble(this.getWbNr())!= 0) {
			return getKey();
		} else {
			return getLastName()+"_tel"+getPhone();
		}
	}
	
	public String getPhoneLabel(){
		return  "Tel: "+getPhone();
	}
}
