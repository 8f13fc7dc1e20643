/*
 * Holds one surname with a count stored as a double; both start unset, null and 0.
 */
package com.valdenia.election.model;

public class SurNameCountBean {

	private String surName;
	private double count;

	public String getSurName() {
		return surName;
	}

	public void setSurName(String surName) {
		this.surName = surName;
	}

	public double getCount() {
		return count;
	}

	public void setCount(double count) {
		this.count = count;
	}

}
