/*
 * Runs a kill-on-sight check for one pilot by loading a CVA result container from an injected
 * cache keyed on the pilot name, then turning it into a status summary. A missing container, a
 * code other than 100, or a first result that is not of type pilot yields a summary overridden to
 * ERROR. A single result becomes the pilot DTO; otherwise, when the best-effort setting allows, a
 * pilot, corp and alliance DTO tree is built from the Eve API with KOS false. The inherited fields
 * m_pilotName, m_cvaResult and m_kosStatusSummary carry input and output, so the pilot name must
 * be set before doCheck runs, since it is the cache key.
 */
package com.talmerel.game.eve.kosoverlay.service.tasks;

import com.beimin.eveapi.parser.eve.CharacterInfoParser;
import com.beimin.eveapi.parser.eve.CharacterLookupParser;
import com.beimin.eveapi.response.eve.CharacterInfoResponse;
import com.google.common.cache.LoadingCache;
import com.talmerel.game.eve.kosoverlay.configuration.IConfigManager;
import com.talmerel.game.eve.kosoverlay.service.IStatusSummaryBuilder;
import com.talmerel.game.eve.kosoverlay.service.KOSResultStatus;
import com.talmerel.game.eve.kosoverlay.service.KOSStatusSummary;
import com.talmerel.game.eve.kosoverlay.service.dto.KOSAllianceResultDTO;
import com.talmerel.game.eve.kosoverlay.service.dto.KOSCorpResultDTO;
import com.talmerel.game.eve.kosoverlay.service.dto.KOSPilotResultDTO;
import com.talmerel.game.eve.kosoverlay.service.dto.KOSResultContainerDTO;

import java.util.concurrent.ExecutionException;

import javax.annotation.Resource;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * KOS Check task - calls CVA API to determine result.
 */
public class KOSCheckAPITask extends KOSCheckTask {

    private static final Logger m_logger = LoggerFactory.getLogger(KOSCheckAPITask.class);

    @Inject
    private IConfigManager m_configManager;

    @Inject
    private IStatusSummaryBuilder m_statusSummaryBuilder;

    @Resource (name = "pilotCVACache")
    private LoadingCache<String, KOSResultContainerDTO> m_pilotCVACache;

    @Override
    protected void doCheck() throws Exception {
        try {
            KOSResultContainerDTO result = null;
            try {
                // Checked loader failures arrive as ExecutionException and are only logged,
                // leaving result null so the ERROR branch below handles them; unchecked loader
                // failures are not caught here and reach the outer catch instead.
                result = m_pilotCVACache.get(m_pilotName);
            } catch (ExecutionException e) {
                m_logger.error("Unable to load Pilot data from CVA", e);
            }

            // Code 100 is the only accepted response code, and the type test reads only the first
            // entry, so a null or empty result list passes on to the else branch.
            if (result == null ||
                result.getCode() != 100 ||
                (result.getResults() != null && result.getResults().size() > 0 && !result.getResults().get(0).getType().equals("pilot"))) {
                m_logger.debug("Failing API check for : " + m_pilotName);
                KOSStatusSummary summary = new KOSStatusSummary();
                summary.setOverrideStatus(KOSResultStatus.ERROR);
                m_kosStatusSummary = summary;
            } else {
                if (m_logger.isDebugEnabled()) {
                    m_logger.debug("CVA Result DTO : " + result);
                }

                // Exactly one match is accepted as the CVA answer; an empty list or a list of size
                // 2 skips the cast and goes to best effort, and when that flag is off m_cvaResult
                // is not assigned here.
                if (result.getResults() != null && result.getResults().size() == 1) {
                    m_cvaResult = (KOSPilotResultDTO)(result.getResults().get(0));
                } else if (Boolean.valueOf(m_configManager.getValue("task.notfound.besteffort", "true"))) { //If nothing found and best effort flag is on, try and attempt one.

                    // This may assign null when the Eve API lookup fails, and that null is what
                    // the summary builder then receives.
                    m_cvaResult = buildPilotDTOViaEveAPI();
                }

                m_kosStatusSummary = m_statusSummaryBuilder.getKOSStatusSummary(m_cvaResult);
            }
        } catch (Throwable e) {
            // The error is logged with the pilot name and rethrown, so the caller still sees the
            // failure.
            m_logger.error("KOS API Check failed for " + m_pilotName, e);
            throw e;
        }
    }

    /**
     * Resolves the name to a character ID, fetches character info and builds a DTO tree whose
     * nodes each get icon error.png and KOS false; returns null on an error response, on a missing
     * character name, or on any throwable.
     */
    private KOSPilotResultDTO buildPilotDTOViaEveAPI() {

        m_logger.debug("Attempting Eve API Pilot resolution");
        KOSPilotResultDTO result = null;
        try {
            // Only the first ID returned for the name is used; an empty result makes next() throw,
            // which the catch below turns into a null return.
            Long characterId = CharacterLookupParser.getName2IdInstance().getResponse(m_pilotName).getAll().iterator().next().getCharacterID();

            CharacterInfoParser parser = new CharacterInfoParser();
            CharacterInfoResponse response = parser.getResponse(characterId);

            if (!response.hasError() && response.getCharacterName() != null) {
                KOSPilotResultDTO pilot = new KOSPilotResultDTO();
                pilot.setIcon("error.png");
                pilot.setEveId(response.getCharacterID());
                pilot.setLabel(m_pilotName);
                pilot.setKos(false);
                pilot.setType("pilot");

                // A corp node is attached only for a non-empty corporation name, and the alliance
                // node only inside it, so an alliance never appears without a corp.
                if (response.getCorporation() != null  && response.getCorporation().length() > 0) {
                    KOSCorpResultDTO corp = new KOSCorpResultDTO();
                    corp.setIcon("error.png");
                    corp.setLabel(response.getCorporation());
                    corp.setEveId(response.getCorporationID());
                    corp.setKos(false);
                    corp.setType("corp");
                    if (response.getAlliance() != null  && response.getAlliance().length() > 0) {
                        KOSAllianceResultDTO alliance = new KOSAllianceResultDTO();
                        alliance.setIcon("error.png");
                        alliance.setLabel(response.getAlliance());
                        alliance.setEveId(response.getAllianceID());
                        alliance.setKos(false);
                        alliance.setType("alliance");
                        corp.setAlliance(alliance);
                    }
                    pilot.setCorp(corp);
                }
                result = pilot;

                if (m_logger.isDebugEnabled()) {
                    m_logger.debug("CVA Result DTO : " + result);
                }
            } else {
                m_logger.error("Best effort for not found pilot " + m_pilotName +  " failed. Continuing.");
            }
        } catch (Throwable e) {
            // Catching Throwable keeps a failed fallback from failing the whole check; the stack
            // trace is logged only at debug level.
            m_logger.error("Best effort for not found pilot " + m_pilotName +  " failed. Continuing.");
            if (m_logger.isDebugEnabled()) {
                m_logger.debug("Stack - " + m_pilotName, e);
            }
        }

        return result;
    }
}
