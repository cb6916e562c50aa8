/*
 * Works the settings form and the pilot info link builder against the shared context, whose
 * settings file starts with only the character name. save fills fields found by id, calls the
 * controller's save on the JavaFX thread and reads the error label; settingsFile reads what was
 * written under the temporary user home. The tests change shared configuration, so the link test
 * restores the URL values it sets.
 */
package com.talmerel.game.eve.kosoverlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talmerel.game.eve.kosoverlay.configuration.IConfigManager;
import com.talmerel.game.eve.kosoverlay.service.IKOSBatchService;
import com.talmerel.game.eve.kosoverlay.service.IPilotInfoURLBuilder;
import com.talmerel.game.eve.kosoverlay.service.dto.KOSPilotResultDTO;
import com.talmerel.game.eve.kosoverlay.view.fx.controllers.SettingsController;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

import org.junit.ClassRule;
import org.junit.Test;

/**
 * The settings screen and the pilot info link, against the stand-in server.
 */
public class SettingsTest {
	@ClassRule
	public static final StandIn s_standIn = new StandIn("api.charactername=Home Pilot");

	/** Opens the settings, types the values by fx:id pairs and saves; gives the error shown. */
	private String save(String... p_idsAndValues) throws Exception {
		return StandIn.onFX(() -> {
			((Button) s_standIn.m_overlay.lookup(".button")).fire();
			// Arguments pair an id with its text, so an odd count ends in
			// ArrayIndexOutOfBoundsException.
			for (int i = 0; i < p_idsAndValues.length; i += 2) {
				((TextField) s_standIn.lookup(p_idsAndValues[i])).setText(p_idsAndValues[i + 1]);
			}
			s_standIn.m_context.getBean(SettingsController.class).save();
			return ((Label) s_standIn.lookup("m_error")).getText();
		});
	}

	private List<String> settingsFile() throws Exception {
		return Files.readAllLines(Paths.get(System.getProperty("user.home"), ".kos", "config.properties"));
	}

	@Test
	public void invalidSettingsShowAnErrorAndSaveNothing() throws Exception {
		assertEquals("The settings provided were not successfully validated.", save("m_resultsMaximum", "x"));
		// A numeric maximum alone is not enough: this key is rejected because its contact list
		// cannot be read, and the form stays open.
		assertEquals("Please ensure the Contact List is retrievable from this API Key and try again.",
				save("m_resultsMaximum", "3", "m_apiKeyId", "1002", "m_apiVerificationCode", "NoContacts"));
		assertFalse(settingsFile().contains("results.maximum=3"));
		assertTrue(StandIn.onFX(() -> s_standIn.lookup("m_settings").isVisible()));
	}

	@Test
	public void savedKeyAndMaximumRuleTheResults() throws Exception {
		assertEquals("", save("m_resultsMaximum", "2", "m_apiKeyId", "1001", "m_apiVerificationCode", "GoodCode"));
		assertTrue(settingsFile().containsAll(Arrays.asList("results.maximum=2", "api.keyid=1001", "api.vcode=GoodCode")));
		assertFalse(StandIn.onFX(() -> s_standIn.lookup("m_settings").isVisible()));

		IKOSBatchService batchService = s_standIn.m_context.getBean(IKOSBatchService.class);
		StandIn.onFX(() -> {
			batchService.startBatch(Arrays.asList("Hated Pilot"));
			return null;
		});
		StandIn.waitFor(() -> s_standIn.rows().equals(Arrays.asList("Hated Pilot (S)")));
		StandIn.onFX(() -> {
			batchService.startBatch(Arrays.asList("Bad Pilot", "Corp Killer", "Alliance Menace"));
			return null;
		});
		// Three KOS pilots give only two rows because the saved maximum is 2.
		StandIn.waitFor(() -> s_standIn.rows().size() == 2);
	}

	@Test
	public void cancelBringsBackTheStoredValues() throws Exception {
		String shown = StandIn.onFX(() -> {
			TextField maximum = (TextField) s_standIn.lookup("m_resultsMaximum");
			maximum.setText("99");
			s_standIn.m_context.getBean(SettingsController.class).cancel();
			return maximum.getText();
		});
		// Cancel reverts the typed 99 to the value the configuration manager returns for
		// results.maximum.
		assertEquals(s_standIn.m_context.getBean(IConfigManager.class).getValue("results.maximum", "7"), shown);
	}

	@Test
	public void pilotInfoLinkNamesThePilot() throws Exception {
		IPilotInfoURLBuilder builder = s_standIn.m_context.getBean(IPilotInfoURLBuilder.class);
		IConfigManager configManager = s_standIn.m_context.getBean(IConfigManager.class);
		KOSPilotResultDTO pilot = new KOSPilotResultDTO();
		pilot.setEveId(90000001L);
		pilot.setLabel("Bad Pilot");
		// No pilot gives no URL; with the zkillboard template, <eveid> is replaced, so pilot
		// 90000001 gives the page below.
		assertNull(builder.getURL(null));
		assertEquals("https://zkillboard.com/character/90000001/", builder.getURL(pilot).toString());

		// With the POST flag set, the search URL with <name> is posted through the proxy, and the
		// server answers 302 to ?a=pilot_detail&plt_id=90000001 on the same host. The builder's
		// result then carries the losses view and the current month and year.
		configManager.setValue("pilotinfo.url", "http://killboard.test/?a=search&searchphrase=<name>");
		configManager.setValue("pilotinfo.url.post.needed", "true");
		try {
			LocalDate today = LocalDate.now();
			assertEquals("http://killboard.test/?a=pilot_detail&plt_id=90000001&view=losses&m=" + today.getMonthValue() + "&y=" + today.getYear(),
					builder.getURL(pilot).toString());
		} finally {
			configManager.setValue("pilotinfo.url.post.needed", "false");
			configManager.setValue("pilotinfo.url", "https://zkillboard.com/character/<eveid>/");
		}
	}
}
