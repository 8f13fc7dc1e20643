/*
 * Extends BaseVoterBean with the remaining per-voter fields, such as contact, booth and voting
 * status. It declares its own yadino field and overrides the inherited accessors to use it, so the
 * base class's yadino stays untouched through those methods.
 */
package com.valdenia.election.model;

public class VoterBean extends BaseVoterBean {

	// non base voter data
	private String sex;
	private String age;
	private String address;
	private String vcardid;
	private String houseNo;
	/**
	 * Shadows the field of the same name in BaseVoterBean, and the overrides below read and write
	 * only this one.
	 */
	private String yadino;
	private String mobno;
	private String familyid;
	private String boothid;
	private String boothAddress;
	/**
	 * Kept as a string; nothing here restricts it to particular values.
	 */
	private String voted;
	private String assemblyno;

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getVcardid() {
		return vcardid;
	}

	public void setVcardid(String vcardid) {
		this.vcardid = vcardid;
	}

	public String getHouseNo() {
		return houseNo;
	}

	public void setHouseNo(String houseNo) {
		this.houseNo = houseNo;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * Inherited code that calls getYadino on a VoterBean gets this field through dynamic dispatch.
	 */
	@Override
	public String getYadino() {
		return yadino;
	}

	@Override
	public void setYadino(String yadino) {
		this.yadino = yadino;
	}

	public String getMobno() {
		return mobno;
	}

	public void setMobno(String mobno) {
		this.mobno = mobno;
	}

	public String getFamilyid() {
		return familyid;
	}

	public void setFamilyid(String familyid) {
		this.familyid = familyid;
	}

	public String getBoothid() {
		return boothid;
	}

	public void setBoothid(String boothid) {
		this.boothid = boothid;
	}

	public String getBoothAddress() {
		return boothAddress;
	}

	public void setBoothAddress(String boothAddress) {
		this.boothAddress = boothAddress;
	}

	public String getVoted() {
		return voted;
	}

	public void setVoted(String voted) {
		this.voted = voted;
	}

	public String getAssemblyno() {
		return assemblyno;
	}

	public void setAssemblyno(String assemblyno) {
		this.assemblyno = assemblyno;
	}

}
