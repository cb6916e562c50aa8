/*
 * A pilot search result that adds the pilot's corp to the shared result fields and includes it in
 * toString.
 */
package com.talmerel.game.eve.kosoverlay.service.dto;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.apache.commons.lang3.builder.ToStringBuilder;

@XmlRootElement
@XmlType(name="pilot")
public class KOSPilotResultDTO extends KOSResultDTO {
	/**
	 * Null when the pilot has no corp; callers check for null before use.
	 */
	private KOSCorpResultDTO m_corp;
	
	public KOSCorpResultDTO getCorp() {
		return m_corp;
	}
	public void setCorp(KOSCorpResultDTO corp) {
		m_corp = corp;
	}
	
	@Override
	public String toString() {
		return new ToStringBuilder(this).appendSuper(super.toString()).append("corp",m_corp).toString();
	}
}
