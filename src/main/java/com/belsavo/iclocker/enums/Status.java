/*
 * Lists three review states: pending, approved and declined.
 */
package com.belsavo.iclocker.enums;

public enum Status {
	PENDING, APPROVED, DECLINED;
}
