/*
 * Builds a KOS summary for one pilot by running checks in a fixed order and stopping at the first
 * check that returns a short reason. CVA flags on the pilot, corp and alliance come first. If none
 * is KOS and the corp is NPC or of unknown NPC status, the employment history is searched for a
 * non-NPC corp. Next comes a match with the current user's own pilot, corp or alliance, and last
 * the user's standings. Every check writes into the same summary, so a later check can overwrite
 * statuses that an earlier, reasonless check set.
 */
package com.talmerel.game.eve.kosoverlay.service;

import com.beimin.eveapi.exception.ApiException;
import com.beimin.eveapi.model.eve.CharacterEmployment;
import com.beimin.eveapi.model.eve.CharacterLookup;
import com.beimin.eveapi.parser.eve.CharacterInfoParser;
import com.beimin.eveapi.parser.eve.CharacterLookupParser;
import com.beimin.eveapi.response.eve.CharacterInfoResponse;
import com.beimin.eveapi.response.eve.CharacterLookupResponse;
import com.google.common.cache.LoadingCache;
import com.talmerel.game.eve.kosoverlay.service.dto.KOSCorpResultDTO;
import com.talmerel.game.eve.kosoverlay.service.dto.KOSPilotResultDTO;
import com.talmerel.game.eve.kosoverlay.service.dto.KOSResultContainerDTO;
import com.talmerel.game.eve.kosoverlay.service.dto.KOSResultDTO;
import com.talmerel.game.eve.kosoverlay.service.user.ICurrentUserContext;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import javax.annotation.Resource;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StatusSummaryBuilder implements IStatusSummaryBuilder {
	private static final Logger m_logger = LoggerFactory.getLogger(StatusSummaryBuilder.class);
	
	/**
	 * Shared short reason for the same pilot/corp/alliance check and the standings check.
	 */
	private static final String STANDINGS_SHORT_SUMMARY = "(S)";
	
	@Inject
	private ICurrentUserContext m_userContext;
	
	/**
	 * Keyed by corp name rather than ID.
	 */
	@Resource(name="corpCVACache")
	private LoadingCache<String, KOSResultContainerDTO> m_corpCVACache;
	
	/**
	 * A null pilot yields an empty summary with no short reason. For example, when CVA marks the
	 * corp KOS, the own-corp and standings checks never run.
	 */
	@Override
	public KOSStatusSummary getKOSStatusSummary(KOSPilotResultDTO pilot) {
		KOSStatusSummary kosStatusSummary = new KOSStatusSummary();
		String shortReason = null;
		if (pilot != null) {
			shortReason = processCVAResults(pilot, kosStatusSummary);
			// getNpc() is a Boolean, and null counts as NPC here. The history lookup therefore
			// runs only for NPC or unclassified corps, never for a known player corp.
			if (pilot.getCorp() != null && (pilot.getCorp().getNpc() == null || pilot.getCorp().getNpc()) && shortReason == null) {
				shortReason = checkLastCorp(pilot, kosStatusSummary);
			}
			if (shortReason == null) {
				shortReason = checkSamePilotCorpAlliance(pilot, kosStatusSummary);
			}

			if (shortReason == null) {
				shortReason = checkStandings(pilot, kosStatusSummary);
			}
		}
		
		if (shortReason != null) {
			kosStatusSummary.setShortReason(shortReason);
		}
		
		return kosStatusSummary;
	}
	
	/**
	 * Sets NEUTRAL or KOS_CVA for each level present and picks the reason by priority: alliance,
	 * then corp, then pilot. Example: a non-KOS alliance, a KOS corp with ticker ABC and a KOS
	 * pilot give (C:ABC), with all three statuses set. A missing ticker shows as N/A.
	 */
	private String processCVAResults(KOSPilotResultDTO pilot, KOSStatusSummary kosStatusSummary) {
		String shortReason = null;
		
		if (pilot.getCorp() != null && pilot.getCorp().getAlliance() != null) {
			if (pilot.getCorp().getAlliance().getKos() == false) {
				kosStatusSummary.setAllianceStatus(KOSResultStatus.NEUTRAL);
			} else {
				kosStatusSummary.setAllianceStatus(KOSResultStatus.KOS_CVA);
				shortReason = "(A:" + (pilot.getCorp().getAlliance().getTicker() == null ? "N/A" : pilot.getCorp().getAlliance().getTicker()) + ")";
			}
		}
		
		if (pilot.getCorp() != null) {
			if (pilot.getCorp().getKos() == false) {
				kosStatusSummary.setCorpStatus(KOSResultStatus.NEUTRAL);
			} else {
				kosStatusSummary.setCorpStatus(KOSResultStatus.KOS_CVA);
				if (shortReason == null) {
					shortReason = "(C:" + (pilot.getCorp().getTicker() == null ? "N/A" : pilot.getCorp().getTicker()) + ")";
				}
			}
		}

		// The pilot level is checked even when there is no corp.
		if (pilot.getKos() == false) {
			kosStatusSummary.setPilotStatus(KOSResultStatus.NEUTRAL);
		} else {
			kosStatusSummary.setPilotStatus(KOSResultStatus.KOS_CVA);
			if (shortReason == null) {
				shortReason = "(P)";
			}
		}
		
		if (m_logger.isDebugEnabled() && shortReason != null) {
			m_logger.debug("Result from CVA");
		}
		
		return shortReason;
	}
	
	/**
	 * Walks the pilot's employment history, turning each corp ID into a name and looking that name
	 * up in the cache, until it finds a corp flagged non-NPC. Only that corp's flag sets the pilot
	 * status, plus an (LC:ticker) reason if it is KOS. An API failure ends the walk and marks the
	 * summary with a warning instead of failing.
	 */
	private String checkLastCorp(KOSPilotResultDTO pilot, KOSStatusSummary kosStatusSummary) {
		String shortReason = null;
		try {
			CharacterInfoParser infoParser = new CharacterInfoParser();
			CharacterInfoResponse infoResponse = infoParser.getResponse(pilot.getEveId());
			boolean foundNonNPC = false;
			Iterator<CharacterEmployment> iterator = infoResponse.getEmploymentHistory().iterator();
			CharacterLookupParser nameParser = CharacterLookupParser.getId2NameInstance();
			
			while (iterator.hasNext() && !foundNonNPC) {
				CharacterEmployment employment = iterator.next();
				// Skip the current corp when its NPC status is known
				if (!pilot.getCorp().getEveId().equals(employment.getCorporationID()) || pilot.getCorp().getNpc() == null) {
					CharacterLookupResponse nameResponse = nameParser.getResponse(new long[] {employment.getCorporationID()});
					Set<CharacterLookup> names = nameResponse.getAll();
					if (names != null && names.size() > 0) {
						String corpName = names.iterator().next().getName();
						
						KOSResultContainerDTO result = null;
						try {
							// A load failure is only logged and leaves result null, so this entry
							// is skipped and the walk goes on.
							result = m_corpCVACache.get(corpName);
						} catch (ExecutionException e) {
							m_logger.error("Unable to load Corp data from CVA", e);
						}
						// The entry is accepted only when the response code is 100 and the first
						// result has type corp; anything else is skipped.
						if (result != null && result.getCode() == 100 &&
							result.getResults() != null && result.getResults().size() > 0 && result.getResults().get(0).getType().equals("corp")) {
							KOSCorpResultDTO corpResultDTO = (KOSCorpResultDTO)result.getResults().get(0);
							// Skip NPC corps
							if (!corpResultDTO.getNpc()) {
								// Ends the loop, so no further history entries are looked at.
								foundNonNPC = true;
								if (corpResultDTO.getKos() == false) {
									kosStatusSummary.setPilotStatus(KOSResultStatus.NEUTRAL);
								} else {
									kosStatusSummary.setPilotStatus(KOSResultStatus.KOS_CVA);
									shortReason = "(LC:" + corpResultDTO.getTicker() + ")";
								}
							}
						}
					}
				}
			}
		} catch (ApiException e) {
			m_logger.error("Unable to perform last corp check", e);
			kosStatusSummary.setWarning(true);
		}
		if (m_logger.isDebugEnabled() && shortReason != null) {
			m_logger.debug("Result from CVA Last Corp");
		}
		return shortReason;
	}
	
	/**
	 * Compares the pilot with the current user by name, then corp ID, then alliance ID, and the
	 * first match wins. The user's own pilot gets BLUE_SAME_PILOT_OR_CORP on pilot and corp. A
	 * corp mate gets BLUE_10 on the pilot, and an alliance mate gets BLUE_10 on pilot and corp.
	 * The alliance level is always BLUE_SAME_ALLIANCE.
	 */
	private String checkSamePilotCorpAlliance(KOSPilotResultDTO pilot, KOSStatusSummary kosStatusSummary) {
		String shortReason = null;
		if (pilot.getLabel().equals(m_userContext.getPilotName())) {
			kosStatusSummary.setPilotStatus(KOSResultStatus.BLUE_SAME_PILOT_OR_CORP);
			kosStatusSummary.setCorpStatus(KOSResultStatus.BLUE_SAME_PILOT_OR_CORP);
			kosStatusSummary.setAllianceStatus(KOSResultStatus.BLUE_SAME_ALLIANCE);
			shortReason = STANDINGS_SHORT_SUMMARY;
		} else if (pilot.getCorp() != null) {
			if (pilot.getCorp().getEveId().equals(m_userContext.getCorporationId())) {
				kosStatusSummary.setPilotStatus(KOSResultStatus.BLUE_10);
				kosStatusSummary.setCorpStatus(KOSResultStatus.BLUE_SAME_PILOT_OR_CORP);
				kosStatusSummary.setAllianceStatus(KOSResultStatus.BLUE_SAME_ALLIANCE);
				shortReason = STANDINGS_SHORT_SUMMARY;
			} else if (pilot.getCorp().getAlliance() != null && pilot.getCorp().getAlliance().getEveId().equals(m_userContext.getAllianceId())) {
				kosStatusSummary.setPilotStatus(KOSResultStatus.BLUE_10);
				kosStatusSummary.setCorpStatus(KOSResultStatus.BLUE_10);
				kosStatusSummary.setAllianceStatus(KOSResultStatus.BLUE_SAME_ALLIANCE);
				shortReason = STANDINGS_SHORT_SUMMARY;
			}
		}
		if (m_logger.isDebugEnabled() && shortReason != null) {
			m_logger.debug("Result from Same Pilot/Corp/Alliance");
		}
		return shortReason;
	}
	
	/**
	 * Looks up the user's standing for the pilot, corp and alliance IDs separately. Each non-null
	 * standing replaces that level's status, and any hit gives (S).
	 */
	private String checkStandings(KOSPilotResultDTO pilot, KOSStatusSummary kosStatusSummary) {
		String shortReason = null;
		KOSResultStatus status = m_userContext.getStanding(pilot.getEveId());
		if (status != null) {
			kosStatusSummary.setPilotStatus(status);
			shortReason = STANDINGS_SHORT_SUMMARY;
		}
		if (pilot.getCorp() != null) {
			status = m_userContext.getStanding(pilot.getCorp().getEveId());
			if (status != null) {
				kosStatusSummary.setCorpStatus(status);
				shortReason = STANDINGS_SHORT_SUMMARY;
			}
			if (pilot.getCorp().getAlliance() != null) {
				status = m_userContext.getStanding(pilot.getCorp().getAlliance().getEveId());
				if (status != null) {
					kosStatusSummary.setAllianceStatus(status);
					shortReason = STANDINGS_SHORT_SUMMARY;
				}
			}
		}
		if (m_logger.isDebugEnabled() && shortReason != null) {
			m_logger.debug("Result from Standings");
		}
		return shortReason;
	}
}
