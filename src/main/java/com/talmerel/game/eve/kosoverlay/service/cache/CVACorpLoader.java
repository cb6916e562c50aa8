/*
 * Loads corp search results from the CVA KOS web API for a Guava cache, sending one request per
 * corp name. load sets the corp-type filter and the one-result limit. search adds the format,
 * offset, name and JSON Accept header used by every search.
 */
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
		Map<String, List<String>> queryParams = new HashMap<String, List<String>>();
		queryParams.put("type", Arrays.asList("corp"));
		queryParams.put("max", Arrays.asList("1"));
		return search(queryParams, corpName, "Corp");
	}
	
	/**
	 * Asks the KOS service for the given name with the given search parameters.
	 */
	protected KOSResultContainerDTO search(Map<String, List<String>> queryParams, String name, String kind) throws LoadingException {
		try {
			// These puts modify the caller's map, so a map passed in is changed by the call.
			queryParams.put("c", Arrays.asList("json"));
			queryParams.put("offset", Arrays.asList("0"));
			queryParams.put("q", Arrays.asList(name));
		
			Map<String, String> headerParams = new HashMap<String, String>();
			headerParams.put("Accept", "application/json");

			return m_restClient.get("http://kos.cva-eve.org/api/", queryParams, headerParams, KOSResultContainerDTO.class);
		} catch(Exception e) {
			// Any failure, including a REST error, is wrapped with the kind and name, for example
			// "Unable to load Corp data for X".
			throw new LoadingException("Unable to load " + kind + " data for " + name, e);
		}
	}
}
