/*
 * Thin wrapper over one Jersey client. get builds a query from the parameter lists and reads the
 * body into the given class; post sends an empty text body without following redirects and returns
 * the Location header. Both go through call, which adds headers, sends, and turns transport errors
 * and statuses outside 200 to 399 into RestClientException.
 */
package com.talmerel.game.eve.kosoverlay.service.rest;

import java.net.URI;
import java.util.List;
import java.util.Map;

import javax.ws.rs.ProcessingException;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.client.ClientProperties;

/**
 * Jersey client that also reads JSON bodies labelled text/plain.
 */
public class RestClient implements IRestClient {

    private final Client m_client = ClientBuilder.newClient().register(PlainTextMoxyJsonProvider.class);

    @Override
    public <T> T get(String p_path, Map<String, List<String>> p_queryParams, Map<String, String> p_headers, Class<T> p_clazz) throws RestClientException {
        WebTarget target = m_client.target(p_path);
        for (Map.Entry<String, List<String>> param : p_queryParams.entrySet()) {
            // Each key's list becomes repeated parameters, so type=[unit] gives ?type=unit and two
            // values give the key twice.
            target = target.queryParam(param.getKey(), param.getValue().toArray());
        }
        try {
            // A body the registered providers cannot read surfaces here as ProcessingException.
            return call(target, p_headers, null).readEntity(p_clazz);
        } catch (ProcessingException e) {
            throw new RestClientException("Unable to read " + p_path, e);
        }
    }

    @Override
    public URI post(String p_url, Map<String, String> p_headers) throws RestClientException {
        // Redirects are off so the 3xx reply itself comes back and its Location can be read.
        WebTarget target = m_client.target(p_url).property(ClientProperties.FOLLOW_REDIRECTS, Boolean.FALSE);
        return call(target, p_headers, Entity.text("")).getLocation();
    }

    /**
     * Sends a GET, or a POST when an entity is given; a failed call or a status that is neither
     * 2xx nor 3xx is a RestClientException.
     */
    private Response call(WebTarget p_target, Map<String, String> p_headers, Entity<?> p_entity) throws RestClientException {
        Invocation.Builder request = p_target.request();
        for (Map.Entry<String, String> header : p_headers.entrySet()) {
            request = request.header(header.getKey(), header.getValue());
        }
        Response response;
        try {
            response = p_entity == null ? request.get() : request.post(p_entity);
        } catch (ProcessingException e) {
            throw new RestClientException("Call to " + p_target.getUri() + " failed", e);
        }
        // Accepts 200 to 399, so a 302 passes on to post, while a 404 is closed to free the
        // connection before the throw.
        if (response.getStatus() < 200 || response.getStatus() >= 400) {
            response.close();
            throw new RestClientException("Call to " + p_target.getUri() + " answered " + response.getStatus(), null);
        }
        return response;
    }
}
