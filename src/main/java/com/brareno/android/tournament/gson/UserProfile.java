package com.brareno.android.tournament.gson;

import android.support.annotation.Nullable;

import com.brareno.android.tournament.webservices.Response;

import java.util.ArrayList;

/**
 * User Profile attributes
 * 
 */
public class UserProfile implements Response {

	/**
	 * Fields are set only by deserialization; there are no setters.
	 */
	public class ProfileImage {
		private String url;
		private String image_type;
	}

	private static final String SQUARE = "crop";
	private static final String ORIGINAL = "original";
	/**
	 * Stays null when the payload has no images; both getters return null in that case.
	 */
	private ArrayList<ProfileImage> profile_images;

	/***
	 * User profile data type
	 */
	public UserProfile user;
	/***
	 * User profile id
	 */
	public int id;
	/***
	 * User profile type
	 */
	public String type;
	/***
	 * User profile first name
	 */
	public String first_name;
	/***
	 * User profile last name
	 */
	public String last_name;
	/***
	 * User profile user name
	 */
	public String user_name;
	/***
	 * User profile email addresses
	 */
	public ArrayList<EmailAddress> email_addresses;

	@Nullable
	public String getSquareProfileImage() {
		String url = null;
		if (profile_images != null) {
			for (ProfileImage image : profile_images) {
				// An image with a null image_type throws here before a later match is reached;
				// only the first "crop" image is used.
				if (image.image_type.equals(SQUARE)) {
					url = image.url;
					break;
				}
			}
		}
		return url;
	}

	@Nullable
	public String getLargeProfileImage() {
		String url = null;
		if (profile_images != null) {
			for (ProfileImage image : profile_images) {
				// Only the first image of type "original" is used.
				if (image.image_type.equals(ORIGINAL)) {
					url = image.url;
					break;
				}
			}
		}
		return url;
	}
}
