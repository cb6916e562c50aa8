/*
 * Gives the current user's pilot name, corporation and alliance IDs, a standing for a given Eve
 * ID, and a standings test for a pilot result.
 */
package com.talmerel.game.eve.kosoverlay.service.user;

import com.talmerel.game.eve.kosoverlay.service.KOSResultStatus;
import com.talmerel.game.eve.kosoverlay.service.dto.KOSPilotResultDTO;

/**
 * Interface defining the current user context.
 */
public interface ICurrentUserContext {

    public String getPilotName();

    public Long getCorporationId();
    public Long getAllianceId();

    public KOSResultStatus getStanding(Long eveId);

    public boolean hasStandings(KOSPilotResultDTO p_pilotResultDTO);
}
