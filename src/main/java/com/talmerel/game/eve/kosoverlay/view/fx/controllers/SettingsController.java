/*
 * Backs a JavaFX settings form: initialize fills the injected fields from stored configuration or
 * defaults, and save validates the form, writes back changed non-blank values, then hides the form
 * through the overlay controller and reloads the fields. Validation asks ApiKeyInfoParser for the
 * access mask of the entered API key. After saving, one listener is told of character or API key
 * changes and another of a change to the results maximum. cancel discards edits by reloading from
 * configuration.
 */
package com.talmerel.game.eve.kosoverlay.view.fx.controllers;

import com.beimin.eveapi.parser.ApiAuthorization;
import com.beimin.eveapi.parser.account.ApiKeyInfoParser;
import com.talmerel.game.eve.kosoverlay.configuration.IConfigChangeListener;
import com.talmerel.game.eve.kosoverlay.configuration.IConfigManager;

import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

import javax.annotation.Resource;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsController {
	
	private final static Logger m_logger = LoggerFactory.getLogger(SettingsController.class);
	
	public final static String NAME_TOOLTIP = "Used to drive the current user's context (Corp, Alliance, etc.)";
	public final static String API_TOOLTIP = "Only requires Contact List privileges (Access Mask 16). Needed for standings consideration.";
	public final static String MAXIMUM_DISPLAY_TOOLTIP = "The limit for the number of results shown. Also drives the threshold for large batch handling.";
	public final static String ONLY_NEUTS_TOOLTIP = "If you only want to see and hear about KOS results from large batches which don't already show as red from standings.\nRequires API details.";
	public final static String INFO_URL_TOOLTIP = "The link provided in the expandable result information.\nCan replace <eveid> and <name>";
	public final static String INFO_URL_EVEKILL_TOOLTIP = "If you are using an Eve-kill based board, which requires an initial POST search (i.e. your URL looks similar to 'http://eve-kill.net/?a=search').\nThese links will take slightly longer to appear, and the search can't be avoided due to their use of KB specific Ids.";
	public final static String INFO_URL_CURRENT_MONTH_LOSSES_TOOLTIP = "If you want to be taken to the current month's losses page.\nNot needed on some boards (i.e. the sev3rance KB), but eve-kill will take you to the all time summary otherwise.";
		
	@FXML
	private TextField m_characterName;
	@FXML
	private TextField m_apiKeyId;
	@FXML
	private TextField m_apiVerificationCode;
	@FXML
	private CheckBox m_onlyNeuts;
	@FXML
	private TextField m_resultsMaximum;
	@FXML
	private TextField m_pilotInfoURL;
	@FXML
	private CheckBox m_pilotInfoPostNeeded;
	@FXML
	private CheckBox m_eveKill;
	@FXML
	private Label m_error;
		
	@Inject
	private IConfigManager m_configManager;
	@Inject
	private OverlayController m_overlayController;
	/**
	 * Both listeners share one interface, so the resource names decide which bean is injected into
	 * each field.
	 */
	@Resource(name = "currentUserContext")
	private IConfigChangeListener m_apiConfigListener;
	@Resource(name = "kosBatchService")
	private IConfigChangeListener m_maxDisplayConfigListener;
	
	@FXML
	public void initialize(){
		m_logger.debug("Initialising");
		m_characterName.setText(m_configManager.getValue("api.charactername"));
		m_apiKeyId.setText(m_configManager.getValue("api.keyid"));
		m_apiVerificationCode.setText(m_configManager.getValue("api.vcode"));
		// Boolean.valueOf gives true only for a case-insensitive "true", so any other stored text
		// leaves the box unticked.
		m_onlyNeuts.setSelected(Boolean.valueOf(m_configManager.getValue("batchservice.largebatch.onlyshowneutresults", "true")));
		m_resultsMaximum.setText(m_configManager.getValue("results.maximum", "7"));
		m_pilotInfoURL.setText(m_configManager.getValue("pilotinfo.url", "https://zkillboard.com/character/<eveid>/"));
		m_pilotInfoPostNeeded.setSelected(Boolean.valueOf(m_configManager.getValue("pilotinfo.url.post.needed", "false")));
		m_eveKill.setSelected(Boolean.valueOf(m_configManager.getValue("pilotinfo.url.post.evekill.currentmonthlosses", "true")));
		m_error.setText("");
		// This must run after the post-needed box is set, so the disabled state matches the loaded
		// value.
		this.updateEveKillCheckBox();
	}
	
	public void save(){
		// First validate
		if (!this.validate()){
			m_logger.debug("Settings failed validation - " + m_error.getText());
		} else {
			// Otherwise update settings from screen
			m_logger.debug("Validated settings");
			boolean needsCurrentUserContextUpdate = this.updateValueIfSet("api.charactername", m_characterName.getText());
			// The update call comes before the OR, so every field is written even after a change
			// is found; reversing the operands would short-circuit later writes.
			needsCurrentUserContextUpdate = this.updateValueIfSet("api.keyid", m_apiKeyId.getText()) || needsCurrentUserContextUpdate;
			needsCurrentUserContextUpdate = this.updateValueIfSet("api.vcode", m_apiVerificationCode.getText()) || needsCurrentUserContextUpdate;
			this.updateValueIfSet("batchservice.largebatch.onlyshowneutresults", String.valueOf(m_onlyNeuts.isSelected()));
			boolean needsBatchServiceUpdate = this.updateValueIfSet("results.maximum", m_resultsMaximum.getText());
			this.updateValueIfSet("pilotinfo.url", m_pilotInfoURL.getText());
			this.updateValueIfSet("pilotinfo.url.post.needed", String.valueOf(m_pilotInfoPostNeeded.isSelected()));
			this.updateValueIfSet("pilotinfo.url.post.evekill.currentmonthlosses", String.valueOf(m_eveKill.isSelected()));
			
			// Hide and reinitialise
			m_overlayController.removeSettings();
			// Reloading shows the trimmed stored values, and fields left blank revert to the
			// stored value because blanks are never written.
			this.initialize();
			
			// Notify context listener, if required
			if (needsCurrentUserContextUpdate){
				// Listeners are notified only after the new values are stored, so they read the
				// updated configuration.
				m_apiConfigListener.notifyConfigChange();
			}
			// Notify batch listener, if required
			if (needsBatchServiceUpdate){
				m_maxDisplayConfigListener.notifyConfigChange();
			}
		}
	}
	
	public void cancel(){
		// Hide and reinitialise
		m_overlayController.removeSettings();
		this.initialize();
	}
	
	public void updateEveKillCheckBox(){
		// The current-month-losses option only matters when a POST search is needed, so it is
		// disabled otherwise, though its ticked state is still saved.
		m_eveKill.setDisable(!m_pilotInfoPostNeeded.isSelected());
	}
	
	/**
	 * Returns true only when a write happens. Null, empty or all-space input is ignored, so the
	 * form cannot clear a setting. For example, " 7 " against a stored "7" trims to "7", matches,
	 * and returns false.
	 */
	public boolean updateValueIfSet(String key, String value){
		boolean changed = false;
		if (value != null){
			String trimmedValue = value.trim();
			if (trimmedValue.length() > 0 && !trimmedValue.equals(m_configManager.getValue(key))){
				changed = true;
				m_configManager.setValue(key, trimmedValue);
			}
		}
		return changed;
	}
	
	public boolean validate(){
		// Starting at true lets a form with no API details pass. Success never clears m_error, so
		// save relies on initialize to reset it.
		boolean result = true;
		try {
			// Either field alone triggers the check. An empty key id then fails Integer.parseInt
			// and is caught below.
			if ((m_apiKeyId.getText() != null && m_apiKeyId.getText().trim().length() > 0)
					|| (m_apiVerificationCode.getText() != null && m_apiVerificationCode.getText().trim().length() > 0)){
				ApiAuthorization auth = new ApiAuthorization(Integer.parseInt(m_apiKeyId.getText().trim()), m_apiVerificationCode.getText().trim());
				long accessMask = new ApiKeyInfoParser().getResponse(auth).getApiKeyInfo().getAccessMask();
				// The value 16 in the access mask is the Contact List privilege named in API_TOOLTIP.
				// For example, a mask of 24 passes and a mask of 8 fails.
				result = (accessMask & 16) != 0;
				if (!result){
					m_error.setText("Please ensure the Contact List is retrievable from this API Key and try again.");
				}
			}
			// The number is parsed only to test it: "7a" throws and is caught below. No range is
			// checked, so "0" or "-3" passes.
			if (m_resultsMaximum.getText() != null && m_resultsMaximum.getText().trim().length() > 0){
				Integer.parseInt(m_resultsMaximum.getText().trim());
			}
		} catch (Throwable e){
			result = false;
			m_error.setText("The settings provided were not successfully validated.");
		}
		
		return result;
	}

}
