/*
 * Top-level object a KOS search answer is bound to, holding a code, a message, a count and the
 * list of typed results.
 */
package com.talmerel.game.eve.kosoverlay.service.dto;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * One answer of the KOS web service: a status code (100 when the search ran) and its results.
 */
@XmlRootElement
public class KOSResultContainerDTO {
	/**
	 * Stays 0 when the answer carries no code.
	 */
	private int m_code;
	private String m_message;
	private int m_total;
	/**
	 * Null, not empty, when the answer carries no results; its elements may be pilot, corp or
	 * alliance subclasses.
	 */
	private List<KOSResultDTO> m_results;
	
	public int getCode() {
		return m_code;
	}
	public void setCode(int code) {
		m_code = code;
	}
	public String getMessage() {
		return m_message;
	}
	public void setMessage(String message) {
		m_message = message;
	}
	public int getTotal() {
		return m_total;
	}
	public void setTotal(int total) {
		m_total = total;
	}
	public List<KOSResultDTO> getResults() {
		return m_results;
	}
	public void setResults(List<KOSResultDTO> results) {
		m_results = results;
	}
	
	@Override
	public String toString() {
		return new ToStringBuilder(this).append("code",m_code).append("message",m_message).append("total",m_total).append("results",m_results).toString();
	}
}
