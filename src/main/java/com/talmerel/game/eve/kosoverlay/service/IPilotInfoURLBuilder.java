/*
 * Builds a URI from a single pilot result DTO, one per call.
 */
package com.talmerel.game.eve.kosoverlay.service;

import com.talmerel.game.eve.kosoverlay.service.dto.KOSPilotResultDTO;

import java.net.URI;

public interface IPilotInfoURLBuilder {
	URI getURL(KOSPilotResultDTO pilotInfo);
}
