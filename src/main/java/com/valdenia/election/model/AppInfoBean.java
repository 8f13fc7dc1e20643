/*
 * Plain mutable holder of app and election settings: string fields plus three boolean flags, each
 * with a getter and setter. No validation or defaults are applied, so unset strings stay null and
 * unset flags stay false. Every setter stores exactly the value it is given, and every getter
 * returns it unchanged.
 */
package com.valdenia.election.model;

public class AppInfoBean {

	/**
	 * All text values are kept as raw strings, with no parsing or trimming, so numeric or
	 * date-like content stays in whatever form the caller supplies.
	 */
	private String applicationid;
	private String electionname;
	private String electiontype;
	private String demo;
	private String prabhagname;
	private String prabhagno;
	private String registeredto;
	private String year;
	private String nishani;
	private String yadiType;
	private String bothmembers;

	private String mgat;
	private String m1gat;
	private String membername;
	private String mmembername1;
	private String cpuid;
	/**
	 * This primitive flag and the two below it start as false until a setter is called, unlike the
	 * String fields, which start as null.
	 */
	private boolean mobileSync;
	private boolean onlineBooths;
	private boolean mobileSyncCompleted;
	/**
	 * Stored as text; nothing here parses it or compares it with other times.
	 */
	private String lastUpdate;
	private String yadiInfo;

	/**
	 * Returns the stored reference as is, which is null if setYadiInfo was never called.
	 */
	public String getYadiInfo() {
		return yadiInfo;
	}

	public void setYadiInfo(String yadiInfo) {
		this.yadiInfo = yadiInfo;
	}

	public String getApplicationid() {
		return applicationid;
	}

	public void setApplicationid(String applicationid) {
		this.applicationid = applicationid;
	}

	public String getDemo() {
		return demo;
	}

	public void setDemo(String demo) {
		this.demo = demo;
	}

	public String getElectionname() {
		return electionname;
	}

	public void setElectionname(String electionname) {
		this.electionname = electionname;
	}

	public String getElectiontype() {
		return electiontype;
	}

	public void setElectiontype(String electiontype) {
		this.electiontype = electiontype;
	}

	public String getPrabhagname() {
		return prabhagname;
	}

	public void setPrabhagname(String prabhagname) {
		this.prabhagname = prabhagname;
	}

	public String getPrabhagno() {
		return prabhagno;
	}

	public void setPrabhagno(String prabhagno) {
		this.prabhagno = prabhagno;
	}

	public String getRegisteredto() {
		return registeredto;
	}

	public void setRegisteredto(String registeredto) {
		this.registeredto = registeredto;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getNishani() {
		return nishani;
	}

	public void setNishani(String nishani) {
		this.nishani = nishani;
	}

	public String getYadiType() {
		return yadiType;
	}

	public void setYadiType(String yadiType) {
		this.yadiType = yadiType;
	}

	public String getBothmembers() {
		return bothmembers;
	}

	public void setBothmembers(String bothmembers) {
		this.bothmembers = bothmembers;
	}

	public String getMgat() {
		return mgat;
	}

	public void setMgat(String mgat) {
		this.mgat = mgat;
	}

	public String getM1gat() {
		return m1gat;
	}

	public void setM1gat(String m1gat) {
		this.m1gat = m1gat;
	}

	public String getMembername() {
		return membername;
	}

	public void setMembername(String membername) {
		this.membername = membername;
	}

	public String getMmembername1() {
		return mmembername1;
	}

	public void setMmembername1(String mmembername1) {
		this.mmembername1 = mmembername1;
	}

	public String getCpuid() {
		return cpuid;
	}

	public void setCpuid(String cpuid) {
		this.cpuid = cpuid;
	}

	/**
	 * Boolean accessors use the "is" prefix and the other fields use "get", so code that looks up
	 * properties by accessor name must follow that split.
	 */
	public boolean isMobileSync() {
		return mobileSync;
	}

	public void setMobileSync(boolean mobileSync) {
		this.mobileSync = mobileSync;
	}

	public boolean isOnlineBooths() {
		return onlineBooths;
	}

	public void setOnlineBooths(boolean onlineBooths) {
		this.onlineBooths = onlineBooths;
	}

	public boolean isMobileSyncCompleted() {
		return mobileSyncCompleted;
	}

	/**
	 * Only stores the flag; it does not change mobileSync or any other field.
	 */
	public void setMobileSyncCompleted(boolean mobileSyncCompleted) {
		this.mobileSyncCompleted = mobileSyncCompleted;
	}

	public String getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(String lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

}
