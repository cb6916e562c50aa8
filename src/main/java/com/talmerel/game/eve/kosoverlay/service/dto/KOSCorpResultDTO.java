/*
 * A corporation in a KOS search answer, adding a ticker, an NPC flag and the nested alliance to
 * the shared result fields.
 */
package com.talmerel.game.eve.kosoverlay.service.dto;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.apache.commons.lang3.builder.ToStringBuilder;

@XmlRootElement
@XmlType(name="corp")
public class KOSCorpResultDTO extends KOSResultDTO {
	private String m_ticker;
	private Boolean m_npc;
	/**
	 * Null when the corp has no alliance; the overlay and the standings check test for that before
	 * reading it.
	 */
	private KOSAllianceResultDTO m_alliance;
	
	public String getTicker() {
		return m_ticker;
	}
	public void setTicker(String ticker) {
		m_ticker = ticker;
	}
	public Boolean getNpc() {
		return m_npc;
	}
	public void setNpc(Boolean npc) {
		m_npc = npc;
	}
	public KOSAllianceResultDTO getAlliance() {
		return m_alliance;
	}
	public void setAlliance(KOSAllianceResultDTO alliance) {
		m_alliance = alliance;
	}
	
	@Override
	public String toString() {
		return new ToStringBuilder(this).appendSuper(super.toString()).append("ticker",m_ticker).append("npc",m_npc).append("alliance",m_alliance).toString();
	}
}
