package com.talmerel.game.eve.kosoverlay.service.cache;

import com.talmerel.game.eve.kosoverlay.service.dto.KOSResultContainerDTO;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads the KOS service's pilot search; with no maximum, several matches come back as several
 * results.
 */
public class CVAPilotLoader extends CVACorpLoader {
	private static final Logger m_logger = LoggerFactory.getLogger(CVAPilotLoader.class);
	
	@Override
	public KOSResultContainerDTO load(String pilotName) throws LoadingException {
		m_logger.debug("Loading Pilot information for " + pilotName);
		Map<String, List<String>> queryParams = new HashMap<String, List<String>>();
		// type=unit is the query parameter this loader adds to the inherited search.
		queryParams.put("type", Arrays.asList("unit"));
		return search(queryParams, pilotName, "Pilot");
	}
}
