package com.valdenia.election.ws;

/**
 * One named parameter of a sync web service call.
 */
public class WSParameters {

	private String name;
	private String value;

	public WSParameters(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
