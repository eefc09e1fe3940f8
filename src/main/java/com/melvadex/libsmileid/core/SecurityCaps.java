/*
 * Holds two flags saying whether AES and RSA are available. Both start false unless set through
 * the two-argument constructor or the setters.
 */
package com.melvadex.libsmileid.core;

class SecurityCaps {
	private boolean AESCapable = false;
	private boolean RSACapable = false;

	SecurityCaps() {
	}

	SecurityCaps(boolean pAESCapable, boolean pRSACapable) {
		AESCapable = pAESCapable;
		RSACapable = pRSACapable;
	}

	boolean isAESCapable() {
		return AESCapable;
	}

	void setAESCapable(boolean aESCapable) {
		AESCapable = aESCapable;
	}

	boolean isRSACapable() {
		return RSACapable;
	}

	void setRSACapable(boolean rSACapable) {
		RSACapable = rSACapable;
	}



}
