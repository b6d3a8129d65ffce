/*
 * Catalogue of server error codes. Each code holds its code string, a message fit to show the user
 * and an internal description, and one helper rewrites a single known message.
 */
package com.brareno.android.tournament.webservices;

public enum ErrorCode {
	
	/**
	 * Each code string equals its constant name. Messages repeat across codes: RMS01001 and
	 * RMS01004 share one text, and RMS02001 to RMS02003 all read "Please try again.", so a message
	 * alone cannot identify its code.
	 */
	RMS01000 ("RMS01000", "System Error", "generic error code, this one should be dug into"),
	RMS01001 ("RMS01001", "Password is incorrect. Please try again.", "password didn't match the school's passcode"),
	RMS01002 ("RMS01002", "No content", "no school found for JunsId"),
	RMS01003 ("RMS01003", "This school you selected is not participating in ReplayIt.", "school isn't registered for ReplayIt"),
	RMS01004 ("RMS01004", "Password is incorrect. Please try again.", "password didn't match existing Examplecorp's account"),
	RMS01005 ("RMS01005", "We looked everywhere, but we've never seen that email address/password before. Please try again.", ""),
	RMS02000 ("RMS02000", "Missing parameter.", "missing parameter"),
	RMS02001 ("RMS02001", "Please try again.", ""),
	RMS02002 ("RMS02002", "Please try again.", ""),
	RMS02003 ("RMS02003", "Please try again.", "invalid or expired FB token"),
	RMS02004 ("RMS02004", "Email address is not valid", "email did not pass validation requirements"),
	RMS02005 ("RMS02005", "Your password must contain no spaces, be at least 6 characters long and a maximum of 50 characters, and must include at least one number.", "password did not pass validation requirements"),
	RMS02006 ("RMS02006", ".jpg is the only file format accepted.", "Invalid file format"),
	RMS03000 ("RMS03000", "An account already exists under this email address.", "Found another ReplayIt account with the same email"),
	RMS03001 ("RMS03001", "An account already exists with this Facebook account. Click log in with Facebook.", "Found another account using the FB ID supplied"),
	RMS03002 ("RMS03002", "This school you selected is not participating in ReplayIt.","No Info Found for the Selected School"),
	RMS03003 ("RMS03003", "Bummer! Your school is no longer participating in ReplayIt.", "School not Participating"),
	RMS03004 ("RMS03004", "Database error", "A database error occurred on the server."),
	RMS03006 ("RMS03006", "Oops! It looks like you entered a code that was invalid.", "Time Capsule code didn't work"),
	RMS03007 ("RMS03007", "You've already activated Time Capsule for this year.", "This user has already registered for time capsule for this school for this year."),
	RMS03100 ("RMS03100", "Email not sent. Please try again.", "School not Participating");
	
	/**
	 * Each value is fixed per constant by the constructor, and no setters exist.
	 */
	private String code;
	private String shortMessage;
	private String description;
	
	ErrorCode(String code, String shortMessage, String description) {
		this.code = code;
		this.shortMessage = shortMessage;
		this.description = description;
	}
	
	public String getCode() {
		return code;
	}
	
	public String getShortMessage() {
		return shortMessage;
	}
	
	public String getDescription() {
		return description;
	}
	
	/**
	 * Compares the message with RMS01002's short message "No content". On a match it returns a
	 * prompt to recheck e-mail and password; otherwise the input comes back unchanged. Example:
	 * "Missing parameter." is returned as is, and null also passes through because equals(null) is
	 * false.
	 */
	public static String substituteMessage(String message) {
		return RMS01002.getShortMessage().equals(message) ? "Please make sure that your e-mail and password are typed correctly." : message;
	}
	
}
