/*
 * Tracks who the user is and how their contacts stand, rebuilt from settings at start and on every
 * config change. A reload resolves the configured pilot name to an id through the game's API and
 * reads corp and alliance from its character info. With a key and verification code it also fills
 * a map from contact id to a KOS or blue status. Readers then ask by id, or ask whether any of a
 * result's pilot, corp or alliance ids is in that map.
 */
package com.talmerel.game.eve.kosoverlay.service.user;

import com.beimin.eveapi.exception.ApiException;
import com.beimin.eveapi.model.shared.Contact;
import com.beimin.eveapi.model.shared.ContactList;
import com.beimin.eveapi.parser.ApiAuthorization;
import com.beimin.eveapi.parser.eve.CharacterInfoParser;
import com.beimin.eveapi.parser.eve.CharacterLookupParser;
import com.beimin.eveapi.parser.pilot.ContactListParser;
import com.beimin.eveapi.response.eve.CharacterInfoResponse;
import com.beimin.eveapi.response.pilot.ContactListResponse;
import com.talmerel.game.eve.kosoverlay.configuration.IConfigChangeListener;
import com.talmerel.game.eve.kosoverlay.configuration.IConfigManager;
import com.talmerel.game.eve.kosoverlay.service.KOSResultStatus;
import com.talmerel.game.eve.kosoverlay.service.dto.KOSPilotResultDTO;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The user's pilot, corp and alliance, and the standings of the pilot's contact lists, from the
 * api.* settings.
 */
public class CurrentUserContext implements ICurrentUserContext, IConfigChangeListener {

    private static final Logger m_logger = LoggerFactory.getLogger(CurrentUserContext.class);

    /** Personal contacts first, so they win over the corp's and the alliance's. */
    private static final String[] CONTACT_LISTS = {"contactList", "corporateContactList", "allianceContactList"};

    @Inject
    private IConfigManager m_configManager;

    private volatile String m_pilotName;
    private volatile Long m_corporationId;
    private volatile Long m_allianceId;
    /**
     * Replaced, never edited, once a reload completes, so a reader sees either the old map or the
     * full new one; volatile publishes the new reference to other threads.
     */
    private volatile Map<Long, KOSResultStatus> m_standings = new HashMap<Long, KOSResultStatus>();

    /**
     * Reloads everything from the settings and the game's API; a failure is logged and leaves no
     * standings.
     */
    @PostConstruct
    @Override
    public void notifyConfigChange() {
        m_pilotName = m_configManager.getValue("api.charactername");
        // Cleared first so a pilot that cannot be resolved keeps no corp or alliance from the
        // previous settings.
        m_corporationId = null;
        m_allianceId = null;
        Map<Long, KOSResultStatus> standings = new HashMap<Long, KOSResultStatus>();
        try {
            if (m_pilotName != null) {
                // Takes the first id the lookup returns; an empty answer throws here and ends in
                // the catch below.
                long characterId = CharacterLookupParser.getName2IdInstance().getResponse(m_pilotName).getAll().iterator().next().getCharacterID();
                CharacterInfoResponse info = new CharacterInfoParser().getResponse(characterId);
                // Turns an API error reply into an exception so it follows the same logged,
                // no-standings path.
                if (info.hasError()) {
                    throw new ApiException("No character information: " + info.getError());
                }
                m_corporationId = info.getCorporationID();
                m_allianceId = info.getAllianceID();

                String keyId = m_configManager.getValue("api.keyid");
                String vCode = m_configManager.getValue("api.vcode");
                // Standings need both key settings; without them only the pilot, corp and alliance
                // are known.
                if (keyId != null && vCode != null) {
                    loadStandings(new ApiAuthorization(Integer.parseInt(keyId), characterId, vCode), standings);
                }
            }
        } catch (Exception e) {
            m_logger.error("Unable to load the current user's context for " + m_pilotName, e);
            // Drops any contacts gathered before the failure; corp and alliance ids already read
            // stay set.
            standings.clear();
        }
        m_standings = standings;
    }

    private static void loadStandings(ApiAuthorization p_auth, Map<Long, KOSResultStatus> p_standings) throws ApiException {
        ContactListResponse contacts = new ContactListParser().getResponse(p_auth);
        if (contacts.hasError()) {
            throw new ApiException("No contact list: " + contacts.getError());
        }
        // putIfAbsent keeps the first list's entry, e.g. a contact at +10 personally and -10 for
        // the alliance stays BLUE_10.
        for (String listName : CONTACT_LISTS) {
            ContactList list = contacts.get(listName);
            if (list != null) {
                for (Contact contact : list) {
                    KOSResultStatus status = toStatus(contact.getStanding());
                    if (status != null) {
                        p_standings.putIfAbsent(Long.valueOf(contact.getContactID()), status);
                    }
                }
            }
        }
    }

    /**
     * Buckets a standing: above 5 is BLUE_10, above 0 up to 5 is BLUE_5, below -5 is KOS_10, below
     * 0 down to -5 is KOS_5, and exactly 0 gives null, so neutral contacts never enter the map.
     */
    private static KOSResultStatus toStatus(double p_standing) {
        if (p_standing > 5) {
            return KOSResultStatus.BLUE_10;
        } else if (p_standing > 0) {
            return KOSResultStatus.BLUE_5;
        } else if (p_standing < -5) {
            return KOSResultStatus.KOS_10;
        } else if (p_standing < 0) {
            return KOSResultStatus.KOS_5;
        }
        return null;
    }

    @Override
    public String getPilotName() {
        return m_pilotName;
    }

    @Override
    public Long getCorporationId() {
        return m_corporationId;
    }

    @Override
    public Long getAllianceId() {
        return m_allianceId;
    }

    @Override
    public KOSResultStatus getStanding(Long eveId) {
        return m_standings.get(eveId);
    }

    @Override
    public boolean hasStandings(KOSPilotResultDTO p_pilotResultDTO) {
        if (p_pilotResultDTO == null) {
            return false;
        }
        // True when any of pilot, corp or alliance has a standing of either sign; a null id finds
        // nothing, since no null key is ever stored.
        boolean result = getStanding(p_pilotResultDTO.getEveId()) != null;
        if (p_pilotResultDTO.getCorp() != null) {
            result = result || getStanding(p_pilotResultDTO.getCorp().getEveId()) != null;
            if (p_pilotResultDTO.getCorp().getAlliance() != null) {
                result = result || getStanding(p_pilotResultDTO.getCorp().getAlliance().getEveId()) != null;
            }
        }
        return result;
    }
}
