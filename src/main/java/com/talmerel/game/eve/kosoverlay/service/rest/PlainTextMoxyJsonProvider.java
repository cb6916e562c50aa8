/*
 * Widens Jersey's MOXy JSON provider so that bodies labelled text/plain are also handled as JSON,
 * alongside every media type the parent already accepts.
 */
package com.talmerel.game.eve.kosoverlay.service.rest;

import javax.inject.Singleton;
import javax.ws.rs.core.MediaType;

import org.glassfish.jersey.moxy.json.internal.ConfigurableMoxyJsonProvider;

@Singleton
public class PlainTextMoxyJsonProvider extends ConfigurableMoxyJsonProvider {
    @Override
    protected boolean supportsMediaType(MediaType mediaType) {
        return MediaType.TEXT_PLAIN_TYPE.isCompatible(mediaType) || super.supportsMediaType(mediaType);
    }
}
