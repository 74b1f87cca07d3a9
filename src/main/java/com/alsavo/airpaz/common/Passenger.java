package com.alsavo.airpaz.common;

/**
 * Holds one traveller's details with no setters. age is a boxed Integer returned as given, so a
 * null passed in comes back null and fails if unboxed.
 */
public class Passenger {

	private String id;
	private String firstName;
	private boolean adult;
	private String lastName;
	private String phone;
	private Integer age;
	private String nationality;

	public Passenger(
			String id, 
			String firstName, 
			boolean adult,
			String lastName, 
			String phone, 
			Integer age, 
			String nationality
	) {
		this.id = id;
		this.firstName = firstName;
		this.adult = adult;
		this.lastName = lastName;
		this.phone = phone;
		this.age = age;
		this.nationality = nationality;
	}

	public String getId() {
		return this.id;
	}

	public String getPhone() {
		return this.phone;
	}

	public String getNationality() {
		return this.nationality;
	}

	public Integer getAge() {
		return this.age;
	}

	public int getDecimalPos() {
		return this.age.intValue();
	}

	public boolean isAdult() {
		return this.adult;
	}

	public String getFirstName() {
		return this.firstName;
	}

	public String getLastName() {
		return this.lastName;
	}
}
