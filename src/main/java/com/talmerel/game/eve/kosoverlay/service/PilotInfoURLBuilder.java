/*
 * Turns a pilot result into the link opened for pilot details. The configured URL pattern gets the
 * pilot's id and URL-encoded label. For boards flagged as needing a POST, the pattern is posted
 * and the redirect target is used instead. A failure after substitution is logged and yields null,
 * which the caller treats as no link.
 */
package com.talmerel.game.eve.kosoverlay.service;

import com.talmerel.game.eve.kosoverlay.configuration.IConfigManager;
import com.talmerel.game.eve.kosoverlay.service.dto.KOSPilotResultDTO;
import com.talmerel.game.eve.kosoverlay.service.rest.IRestClient;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.HashMap;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The pilotinfo.url setting with <eveid> and <name> replaced; boards that need a POST search are
 * asked for the page they redirect to.
 */
public class PilotInfoURLBuilder implements IPilotInfoURLBuilder {
	private static final Logger m_logger = LoggerFactory.getLogger(PilotInfoURLBuilder.class);
	
	@Inject
	private IConfigManager m_configManager;
	@Inject
	private IRestClient m_restClient;
	
	@Override
	public URI getURL(KOSPilotResultDTO pilotInfo) {
		if (pilotInfo == null) {
			return null;
		}
		// URLEncoder uses form encoding, so a label "Ab Cd" becomes "Ab+Cd"; a null id becomes the
		// text null.
		String url = m_configManager.getValue("pilotinfo.url", "https://zkillboard.com/character/<eveid>/")
				.replace("<eveid>", String.valueOf(pilotInfo.getEveId()))
				.replace("<name>", URLEncoder.encode(pilotInfo.getLabel(), StandardCharsets.UTF_8));
		try {
			if (Boolean.valueOf(m_configManager.getValue("pilotinfo.url.post.needed", "false"))) {
				// Posts with no headers and takes the Location of the unfollowed redirect; a reply
				// without one makes toString throw, which ends in the null return below.
				url = m_restClient.post(url, new HashMap<String, String>()).toString();
				if (Boolean.valueOf(m_configManager.getValue("pilotinfo.url.post.evekill.currentmonthlosses", "true"))) {
					LocalDate today = LocalDate.now();
					// The month is 1 to 12 with no padding, and this is appended only in the POST
					// case.
					url += "&view=losses&m=" + today.getMonthValue() + "&y=" + today.getYear();
				}
			}
			return new URI(url);
		} catch (Exception e) {
			m_logger.error("Unable to build the pilot info link for " + pilotInfo.getLabel(), e);
			return null;
		}
	}
}
