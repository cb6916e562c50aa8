/*
 * An alliance in a KOS search answer: the shared result fields plus its ticker, bound by JAXB
 * through the getter/setter pair and printed in toString after the base fields.
 */
package com.talmerel.game.eve.kosoverlay.service.dto;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.apache.commons.lang3.builder.ToStringBuilder;

@XmlRootElement
@XmlType(name="alliance")
public class KOSAllianceResultDTO extends KOSResultDTO {
	private String m_ticker;
	
	public String getTicker() {
		return m_ticker;
	}
	public void setTicker(String ticker) {
		m_ticker = ticker;
	}
	
	@Override
	public String toString() {
		return new ToStringBuilder(this).appendSuper(super.toString()).append("ticker",m_ticker).toString();
	}
}
