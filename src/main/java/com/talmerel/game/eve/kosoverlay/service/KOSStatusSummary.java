package com.talmerel.game.eve.kosoverlay.service;

/**
 * The outcome of one pilot check: the status of the pilot, its corp and its alliance, and a short
 * reason for display.
 */
public class KOSStatusSummary {
	private KOSResultStatus m_pilotStatus = KOSResultStatus.UNKNOWN;
	private KOSResultStatus m_corpStatus = KOSResultStatus.UNKNOWN;
	private KOSResultStatus m_allianceStatus = KOSResultStatus.UNKNOWN;
	/**
	 * Null unless set. When set, it wins over all three statuses, and setting it back to null
	 * restores the combined status.
	 */
	private KOSResultStatus m_overrideStatus;
	/**
	 * Empty rather than null, so callers can append it without a null check.
	 */
	private String m_shortReason = "";
	private boolean m_warning;
	
	/**
	 * The override when set, otherwise whichever of the pilot, corp and alliance statuses overrules
	 * the others.
	 */
	public KOSResultStatus getStatus() {
		if (m_overrideStatus != null) {
			return m_overrideStatus;
		}
		// A later status replaces the current one only when it overrules it. Without an overrule,
		// the pilot beats the corp and the corp beats the alliance.
		KOSResultStatus status = m_pilotStatus;
		if (m_corpStatus.overrules(status)) {
			status = m_corpStatus;
		}
		if (m_allianceStatus.overrules(status)) {
			status = m_allianceStatus;
		}
		return status;
	}
	
	public void setPilotStatus(KOSResultStatus pilotStatus) {
		m_pilotStatus = pilotStatus;
	}
	public void setCorpStatus(KOSResultStatus corpStatus) {
		m_corpStatus = corpStatus;
	}
	public void setAllianceStatus(KOSResultStatus allianceStatus) {
		m_allianceStatus = allianceStatus;
	}
	public void setOverrideStatus(KOSResultStatus overrideStatus) {
		m_overrideStatus = overrideStatus;
	}
	public String getShortReason() {
		return m_shortReason;
	}
	public void setShortReason(String shortReason) {
		m_shortReason = shortReason;
	}
	public boolean isWarning() {
		return m_warning;
	}
	public void setWarning(boolean warning) {
		m_warning = warning;
	}
}
