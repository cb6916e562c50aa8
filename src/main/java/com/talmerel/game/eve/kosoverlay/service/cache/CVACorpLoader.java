package com.talmerel.game.eve.kosoverlay.service.cache;

import com.google.common.cache.CacheLoader;
import com.talmerel.game.eve.kosoverlay.service.dto.KOSResultContainerDTO;
import com.talmerel.game.eve.kosoverlay.service.rest.IRestClient;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CVACorpLoader extends CacheLoader<String, KOSResultContainerDTO> {
	private static final Logger m_logger = LoggerFactory.getLogger(CVACorpLoader.class);
	
	@Inject
	private IRestClient m_restClient;
	
	@Override
	public KOSResultContainerDTO load(String corpName) throws LoadingException {
		m_logger.debug("Loading Corp information for " + corpName);
		try {
			Map<String, List<String>> queryParams = new HashMap<String, List<String>>();
			queryParams.put("c", Arrays.asList("json"));
			queryParams.put("type", Arrays.asList("corp"));
			queryParams.put("max", Arrays.asList("1"));
			queryParams.put("offset", Arrays.asList("0"));
			queryParams.put("q", Arrays.asList(corpName));
		
			Map<String, String> headerParams = new HashMap<String, String>();
			headerParams.put("Accept", "application/json");

			KOSResultContainerDTO result = m_restClient.get("http://kos.cva-eve.org/api/", queryParams, headerParams, KOSResultContainerDTO.class);

			return result;
		} catch(Exception e) {
			throw new LoadingException("Unable to load Corp data for " + corpName, e);
		}
	}
}
