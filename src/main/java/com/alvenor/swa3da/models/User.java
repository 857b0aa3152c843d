/*
 * Holds a member's id, first and last names, email and profile picture. The four-argument
 * constructor leaves email null, and the five-argument one chains to it and then sets email.
 */
package com.alvenor.swa3da.models;

public class User {

	private long userId;
	private String firstName;
	private String lastName;
	private String email;
	private String profilePic;

	public User(long userId, String firstName, String lastName, String email, String profilePic) {
		this(userId, firstName, lastName, profilePic);
		this.email = email;
	}

	public User(long userId, String firstName, String lastName, String profilePic) {
		this.userId = userId;
		this.firstName = firstName;
		this.lastName = lastName;
		this.profilePic = profilePic;
	}

	public long getUserId() {
		return userId;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getEmail() {
		return email;
	}

	public String getProfilePic() {
		return profilePic;
	}
}
