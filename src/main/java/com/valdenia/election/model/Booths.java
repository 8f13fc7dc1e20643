/*
 * Data holder for one booth: id, village, booth number and assembly number as strings, plus the
 * int yaditype.
 */
package com.valdenia.election.model;

public class Booths {

	private String id;
	private String village;
	private String boothno;
	private String assemblyno;
	/**
	 * Being an int, it reads 0 until set.
	 */
	private int yaditype;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getVillage() {
		return village;
	}

	public void setVillage(String village) {
		this.village = village;
	}

	public String getBoothno() {
		return boothno;
	}

	public void setBoothno(String boothno) {
		this.boothno = boothno;
	}

	public String getAssemblyno() {
		return assemblyno;
	}

	public void setAssemblyno(String assemblyno) {
		this.assemblyno = assemblyno;
	}

	public int getYaditype() {
		return yaditype;
	}

	public void setYaditype(int yaditype) {
		this.yaditype = yaditype;
	}

}
