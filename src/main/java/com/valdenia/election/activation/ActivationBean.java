/*
 * Plain holder for the stored activation record: the activated flag as text, a mobile number, a
 * key, and the activation type that Activation branches on (1 unlocked, 2 key entry, others
 * blocked).
 */
package com.valdenia.election.activation;

public class ActivationBean {
	private String activated;
	private String mobno;
	private String key;
	private int activationType;

	public String getActivated() {
		return activated;
	}

	public void setActivated(String activated) {
		this.activated = activated;
	}

	public String getMobno() {
		return mobno;
	}

	public void setMobno(String mobno) {
		this.mobno = mobno;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getActivationType() {
		return activationType;
	}

	public void setActivationType(int activationType) {
		this.activationType = activationType;
	}
	
}
