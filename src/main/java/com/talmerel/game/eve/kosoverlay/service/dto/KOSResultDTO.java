/*
 * Fields every KOS search result shares, bound by JAXB through the public getters and setters. The
 * keys therefore come from property names (label, icon, kos, type), with eveid set by the
 * annotation below.
 */
package com.talmerel.game.eve.kosoverlay.service.dto;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * XmlSeeAlso registers the three subclasses with any JAXB context built for this class.
 */
@XmlRootElement
@XmlSeeAlso({KOSPilotResultDTO.class, KOSCorpResultDTO.class, KOSAllianceResultDTO.class})
public class KOSResultDTO {
	private String m_label;
	private String m_icon;
	// Boxed types keep an absent id or flag as null rather than 0 or false.
	private Long m_eveId;
	private Boolean m_kos;
	private String m_type;
	
	public String getLabel() {
		return m_label;
	}
	public void setLabel(String label) {
		m_label = label;
	}
	public String getIcon() {
		return m_icon;
	}
	public void setIcon(String icon) {
		m_icon = icon;
	}
	@XmlElement(name="eveid")
	public Long getEveId() {
		return m_eveId;
	}
	public void setEveId(Long eveId) {
		m_eveId = eveId;
	}
	public Boolean getKos() {
		return m_kos;
	}
	public void setKos(Boolean kos) {
		m_kos = kos;
	}
	public String getType() {
		return m_type;
	}
	public void setType(String type) {
		m_type = type;
	}
	
	@Override
	public String toString() {
		return new ToStringBuilder(this).append("label",m_label).append("icon",m_icon).append("eveId",m_eveId).append("kos",m_kos).append("type",m_type).toString();
	}
}
