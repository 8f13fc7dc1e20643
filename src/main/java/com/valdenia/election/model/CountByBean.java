/*
 * Holds one grouped count row: a name and value pair, the number of voters in that group, and an
 * assembly number.
 */
package com.valdenia.election.model;

public class CountByBean {

	private String name;
	private String value;
	/**
	 * Primitive int, so it reads 0 until setVoterCount is called.
	 */
	private int voterCount;
	private String assemblyno;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getVoterCount() {
		return voterCount;
	}

	public void setVoterCount(int voterCount) {
		this.voterCount = voterCount;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAssemblyno() {
		return assemblyno;
	}

	public void setAssemblyno(String assemblyno) {
		this.assemblyno = assemblyno;
	}

}
