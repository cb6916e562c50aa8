/*
 * Ranks KOS outcomes by a fixed weight so one result can overrule another; ERROR has the highest
 * weight and UNKNOWN the lowest.
 */
package com.talmerel.game.eve.kosoverlay.service;

public enum KOSResultStatus {
	UNKNOWN(0),
	NEUTRAL(1),
	BLUE_5(2),
	BLUE_10(3),
	BLUE_SAME_ALLIANCE(4),
	BLUE_SAME_PILOT_OR_CORP(5),
	KOS_5(6),
	KOS_10(7),
	KOS_CVA(8),
	ERROR(99);
	
	private int m_weight;
	
	private KOSResultStatus(int weight) {
		m_weight = weight;
	}
	
	public static boolean isKOS(KOSResultStatus status) {
		return (status == KOS_CVA || status == KOS_5 || status == KOS_10);
	}
	
	public static boolean isBlue(KOSResultStatus status) {
		return (status == BLUE_10 || status == BLUE_5);
	}
	
	/**
	 * The comparison is strict, so a status never overrules an equal one.
	 */
	public boolean overrules(KOSResultStatus status) {
		return m_weight > status.m_weight;
	}
}
