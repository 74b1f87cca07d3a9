/*
 * Holds one person on a booking: either the booking contact, or a passenger with a birth date and
 * identity papers. fromJson fills it from either of two key sets, trying a prefixed key first and
 * a lowercase key as fallback. The type field separates the contact (0) from the passenger kinds
 * (1, 2 and 3). Small helpers turn gender and title into numeric codes and join the names for
 * display. Instances cross an Android Parcel, so the Parcel constructor and writeToParcel must
 * keep the same field order.
 */
package com.alsavo.airpaz.common;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Contact implements Parcelable {
	
	/**
	 * Stays -1 when no id was parsed or set.
	 */
	private int id = -1;
	/**
	 * Defaults to 1; fromJson uses 0 for the booking contact and 1, 2 or 3 for passengers.
	 */
	private int type = 1;
	private String firstName = "";
	private String lastName = "";
	/**
	 * Date fields default to "0000-00-00" when no value is known.
	 */
	private String dob = "0000-00-00";
	private String gender = "";
	private String title = "";
	private String email = "";
	private String country = "";
	private String mobile = "";
	private String nationality = "";
	private String idCardNumber = "";
	private String idCardExpiry = "0000-00-00";
	private String idCardIssuingCountry = "";
	private String passportNumber = "";
	private String passportIssuingCountry = "";
	private String passportExpiry = "0000-00-00";
	
	public Contact() {
		
	}
	
	/**
	 * Sets only the type; every other field keeps its default.
	 */
	public Contact(int type) {
		setType(type);
	}
	
	/**
	 * With passenger false, only the contact fields are read and type becomes 0. Otherwise the
	 * passenger fields are read, and email, mobile and country keep their defaults.
	 */
	public static Contact fromJson(JSONObject obj, boolean passenger) {
		Contact contact = new Contact();
		
		if (!passenger) {
			contact.setType(0);
			// Each value tries the prefixed key, then the lowercase one, then a default: {"id": 7}
			// without CustID gives 7, and with neither key the result is -1.
			contact.setId(obj.optInt("CustID", obj.optInt("id", -1)));
			
			contact.setTitle(obj.optString("CustTitle", obj.optString("title", "")));
			contact.setFirstName(obj.optString("CustFirstName", obj.optString("firstname", "")));
			contact.setLastName(obj.optString("CustLastName", obj.optString("lastname", "")));
			contact.setCountry(obj.optString("CustCountry", obj.optString("country", "")));
			
			contact.setMobile(obj.optString("CustMobile", obj.optString("mobile", "")));
			contact.setEmail(obj.optString("CustEmail", obj.optString("email", "")));
		} else {
			// An explicit type string wins: "Adult" gives 1, "Child" gives 2, and any other
			// non-empty text gives 3.
			if (!obj.optString("type", "").equals("")) {
				String type = obj.optString("type");
				
				if (type.equals("Adult")) {
					contact.setType(1);
				} else if (type.equals("Child")) {
					contact.setType(2);
				} else {
					contact.setType(3);
				}
			} else {
				// Without a type, the title decides: "Child" gives 2, "Infant" gives 3, and
				// anything else, including an empty title, gives 1.
				if (obj.optString("DtlCustPsgTitle", obj.optString("title", "")).equals("Child")) {
					contact.setType(2);
				} else if (obj.optString("DtlCustPsgTitle", obj.optString("title", "")).equals("Infant")) {
					contact.setType(3);
				} else {
					contact.setType(1);
				}
			}
			contact.setGender(obj.optString("DtlCustPsgGender", obj.optString("gender", "")));
			contact.setTitle(obj.optString("DtlCustPsgTitle", obj.optString("title", "")));
			contact.setId(obj.optInt("DtlCustPsgID", obj.optInt("id", -1)));
			// The birth date has three keys, so birthdate is used only when both DtlCustPsgDoB and
			// dob are absent.
			contact.setDob(obj.optString("DtlCustPsgDoB", obj.optString("dob", obj.optString("birthdate", "0000-00-00"))));
			contact.setFirstName(obj.optString("DtlCustPsgFirstName", obj.optString("firstname", "")));
			contact.setLastName(obj.optString("DtlCustPsgLastName", obj.optString("lastname", "")));
			contact.setNationality(obj.optString("DtlCustPsgNationality", obj.optString("nationality", "")));
			contact.setIdCardNumber(obj.optString("DtlCustPsgIDCardNumber", obj.optString("idcardno", obj.optString("idcardnumber", ""))));
			contact.setIdCardExpiry(obj.optString("DtlCustPsgIDCardExpiryDate", obj.optString("idcardexp", obj.optString("idcardexpirydate", "0000-00-00"))));
			contact.setIdCardIssuingCountry(obj.optString("DtlCustPsgIDCardIssuingCountry", obj.optString("idcardcountry", "")));
			contact.setPassportNumber(obj.optString("DtlCustPsgPassNumber", obj.optString("passno", obj.optString("passportnumber", ""))));
			contact.setPassportIssuingCountry(obj.optString("DtlCustPsgPassIssuingCountry", obj.optString("passcountry", obj.optString("passportcountry", ""))));
			contact.setPassportExpiry(obj.optString("DtlCustPsgPassExpiryDate", obj.optString("passexp", obj.optString("passportexpirydate", "0000-00-00"))));
		}
		
		return contact;
	}
	
	public String getDob() {
		return dob;
	}
	
	/**
	 * Reads two ints and then fifteen strings, mirroring writeToParcel exactly, so a change to one
	 * must be matched in the other.
	 */
	public Contact(Parcel source) {
		id = source.readInt();
		type = source.readInt();
		firstName = source.readString();
		lastName = source.readString();
		dob = source.readString();
		gender = source.readString();
		title = source.readString();
		email = source.readString();
		country = source.readString();
		mobile = source.readString();
		nationality = source.readString();
		idCardNumber = source.readString();
		idCardExpiry = source.readString();
		idCardIssuingCountry = source.readString();
		passportNumber = source.readString();
		passportIssuingCountry = source.readString();
		passportExpiry = source.readString();
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public void setDob(String dob) {
		this.dob = dob;
	}
	
	public int getType() {
		return type;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public void setCountry(String country) {
		// Ignores null and the literal text "null", keeping the previous value, which is empty
		// unless set before; the same holds for nationality and both issuing countries.
		if (country != null && !country.equals("null")) {
			this.country = country;
		}
	}
	
	public String getCountry() {
		return country;
	}
	
	public void setEmail(String email) {
		this.email = email;
	}
	
	public String getEmail() {
		return email;
	}
	
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public String getFirstName() {
		return firstName;
	}
	
	public void setGender(String gender) {
		this.gender = gender;
	}
	
	public String getDisplayName() {
		// Only outer whitespace is trimmed, so last name L and first name F give "L, F", while two
		// empty names give ",".
		return (lastName + ", " + firstName).trim();
	}
	
	public void setIdCardNumber(String idCardNumber) {
		this.idCardNumber = idCardNumber;
	}
	
	public String getFullName() {
		// A missing part leaves no stray space: an empty last name turns "F " into "F".
		return (firstName + " " + lastName).trim();
	}
	
	public void setIdCardIssuingCountry(String idCardIssuingCountry) {
		if (idCardIssuingCountry != null && !idCardIssuingCountry.equals("null")) {
			this.idCardIssuingCountry = idCardIssuingCountry;
		}
	}
	
	public String getGender() {
		return gender;
	}
	
	public void setIdCardExpiry(String idCardExpiry) {
		this.idCardExpiry = idCardExpiry;
	}
	
	public int getGenderCode() {
		// Matches exactly and case-sensitively: "Male" gives 0, "Female" gives 1, and any other
		// text, including empty, gives -1.
		return gender.equals("Male") ? 0 : (gender.equals("Female") ? 1 : -1);
	}
	
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	
	public int getId() {
		return id;
	}
	
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	
	public String getIdCardNumber() {
		return idCardNumber;
	}
	
	public void setNationality(String nationality) {
		if (nationality != null && !nationality.equals("null")) {
			this.nationality = nationality;
		}
	}
	
	public String getIdCardIssuingCountry() {
		return idCardIssuingCountry;
	}
	
	public void setPassportNumber(String passportNumber) {
		this.passportNumber = passportNumber;
	}
	
	public String getLastName() {
		return lastName;
	}
	
	public void setPassportIssuingCountry(String passportIssuingCountry) {
		if (passportIssuingCountry != null && !passportIssuingCountry.equals("null")) {
			this.passportIssuingCountry = passportIssuingCountry;
		}
	}
	
	public String getMobile() {
		return mobile;
	}
	
	public void setPassportExpiry(String passportExpiry) {
		this.passportExpiry = passportExpiry;
	}
	
	public String getNationality() {
		return nationality;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getPassportNumber() {
		return passportNumber;
	}
	
	public String getPassportIssuingCountry() {
		return passportIssuingCountry;
	}
	
	public String getPassportExpiry() {
		return passportExpiry;
	}
	
	public String getTitle() {
		return title;
	}
	
	public int getTitleCode() {
		// Matches exactly: "Mr" gives 0, "Mrs" 1 and "Ms" 2, while "MR" or an empty title gives
		// -1.
		return title.equals("Mr") ? 0 : (title.equals("Mrs") ? 1 : (title.equals("Ms") ? 2 : -1));
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(type);
		dest.writeString(firstName);
		dest.writeString(lastName);
		dest.writeString(dob);
		dest.writeString(gender);
		dest.writeString(title);
		dest.writeString(email);
		dest.writeString(country);
		dest.writeString(mobile);
		dest.writeString(nationality);
		dest.writeString(idCardNumber);
		dest.writeString(idCardExpiry);
		dest.writeString(idCardIssuingCountry);
		dest.writeString(passportNumber);
		dest.writeString(passportIssuingCountry);
		dest.writeString(passportExpiry);
	}

	public static final Parcelable.Creator CREATOR = new ContactCreator();
	
}
