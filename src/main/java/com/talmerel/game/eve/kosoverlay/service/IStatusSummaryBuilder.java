/*
 * Derives a KOSStatusSummary from a single pilot result DTO.
 */
package com.talmerel.game.eve.kosoverlay.service;

import com.talmerel.game.eve.kosoverlay.service.dto.KOSPilotResultDTO;

public interface IStatusSummaryBuilder {
	KOSStatusSummary getKOSStatusSummary(KOSPilotResultDTO result);
}
