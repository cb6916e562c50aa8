/*
 * Declares a typed GET that maps a response onto a given class, and a header-only POST returning a
 * URI; both raise RestClientException.
 */
package com.talmerel.game.eve.kosoverlay.service.rest;

import java.net.URI;
import java.util.List;
import java.util.Map;

public interface IRestClient {
    public <T> T get(String p_path, Map<String, List<String>> p_queryParams, Map<String, String> p_headers, Class<T> p_clazz) throws RestClientException;

    public URI post(String p_url, Map<String, String> p_headers) throws  RestClientException;
}
