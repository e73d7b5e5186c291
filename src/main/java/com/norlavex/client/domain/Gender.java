/*
 * Two genders; valueOf maps MALE to "m" and FEMALE to "f".
 */
package com.norlavex.client.domain;

public enum Gender {
	MALE, FEMALE;
	
	public static String valueOf(Gender gender){
		String ret = null;
		switch(gender) {
		case MALE:
			ret = "m";
			break;
		case FEMALE:
			ret = "f";
			break;
		default:
			ret = "m";
			break;
		}
		return ret;
	}
}
