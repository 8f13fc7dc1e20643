/*
 * Holds the core fields of one voter record as strings, each with a plain getter and setter.
 * VoterBean extends it with further fields. Nothing here validates values or links one field to
 * another.
 */
package com.valdenia.election.model;

public class BaseVoterBean {

	// base voter data
	private String id;
	private String srNo;
	private String surname;
	private String name;
	private String fatherHusbandName;
	private String dubar;
	private String mrut;
	private String prabhavshali;
	private String color;
	private String village;
	private String cast;
	private String castid;
	/**
	 * VoterBean overrides both accessors for this field with its own field of the same name. On a
	 * VoterBean instance, those calls never reach this one.
	 */
	private String yadino;

	public String getYadino() {
		return yadino;
	}

	public void setYadino(String yadino) {
		this.yadino = yadino;
	}

	/**
	 * Returns the id as the caller set it, or null if it was never set.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSrNo() {
		return srNo;
	}

	public void setSrNo(String srNo) {
		this.srNo = srNo;
	}

	public String getSurname() {
		return surname;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFatherHusbandName() {
		return fatherHusbandName;
	}

	public void setFatherHusbandName(String fatherHusbandName) {
		this.fatherHusbandName = fatherHusbandName;
	}

	public String getDubar() {
		return dubar;
	}

	public void setDubar(String dubar) {
		this.dubar = dubar;
	}

	public String getMrut() {
		return mrut;
	}

	public void setMrut(String mrut) {
		this.mrut = mrut;
	}

	public String getPrabhavshali() {
		return prabhavshali;
	}

	public void setPrabhavshali(String prabhavshali) {
		this.prabhavshali = prabhavshali;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getVillage() {
		return village;
	}

	public void setVillage(String village) {
		this.village = village;
	}

	public String getCast() {
		return cast;
	}

	public void setCast(String cast) {
		this.cast = cast;
	}

	/**
	 * Kept separately from cast, and neither value is checked against the other.
	 */
	public String getCastid() {
		return castid;
	}

	public void setCastid(String castid) {
		this.castid = castid;
	}

}
