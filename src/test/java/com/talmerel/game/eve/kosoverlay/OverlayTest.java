/*
 * Drives the overlay the way the user does, through the clipboard and a global Ctrl+C, batch
 * service calls and mouse events, then checks the titles and styles of the result rows. UI work
 * runs on the JavaFX thread through StandIn.onFX. StandIn.waitFor polls the rows because results
 * arrive asynchronously.
 */
package com.talmerel.game.eve.kosoverlay;

import static org.junit.Assert.assertEquals;

import com.talmerel.game.eve.kosoverlay.initiator.KeyListener;
import com.talmerel.game.eve.kosoverlay.service.IKOSBatchService;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javafx.scene.control.Labeled;
import javafx.scene.input.Clipboard;
import javafx.scene.input.DataFormat;
import javafx.scene.layout.VBox;

import org.jnativehook.keyboard.NativeKeyEvent;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * Batches from the clipboard to the overlay's rows, against the stand-in server.
 */
public class OverlayTest {
	@ClassRule
	public static final StandIn s_standIn = new StandIn("api.charactername=Home Pilot", "api.keyid=1001", "api.vcode=GoodCode");

	private void startBatch(String... p_pilotNames) throws Exception {
		StandIn.onFX(() -> {
			s_standIn.m_context.getBean(IKOSBatchService.class).startBatch(Arrays.asList(p_pilotNames));
			return null;
		});
	}

	@Test
	public void doubleCopyShowsOneRowPerValidDistinctPilot() throws Exception {
		KeyListener keyListener = StandIn.onFX(() -> {
			// The text mixes CRLF and LF endings, a repeated name, a name with a slash and an
			// empty line; only the three distinct valid names are expected as rows, and the
			// neutral Game Only Pilot gets no reason suffix.
			Clipboard.getSystemClipboard().setContent(Map.of(DataFormat.PLAIN_TEXT, "Bad Pilot\r\nCorp Mate\nBad Pilot\nNot/Valid\n\nGame Only Pilot"));
			return s_standIn.m_context.getBean(KeyListener.class);
		});
		NativeKeyEvent ctrlC = new NativeKeyEvent(NativeKeyEvent.NATIVE_KEY_PRESSED, NativeKeyEvent.CTRL_L_MASK, 0, NativeKeyEvent.VC_C, NativeKeyEvent.CHAR_UNDEFINED);
		// The same key press is delivered twice, as a double copy, by calling the listener
		// directly rather than through a keyboard hook.
		keyListener.nativeKeyPressed(ctrlC);
		keyListener.nativeKeyPressed(ctrlC);

		List<String> expected = Arrays.asList("Bad Pilot (P)", "Corp Mate (S)", "Game Only Pilot");
		StandIn.waitFor(() -> s_standIn.rows().equals(expected));
		assertEquals("-fx-text-fill: red;", StandIn.onFX(() -> s_standIn.row(0).getStyle()));
		assertEquals("-fx-text-fill: blue;", StandIn.onFX(() -> s_standIn.row(1).getStyle()));
	}

	@Test
	public void largeBatchShowsOnlyKOSResultsThatStandingsDoNotCover() throws Exception {
		startBatch("Bad Pilot", "Corp Killer", "Alliance Menace", "Academy Returner", "Hated Pilot", "Friendly Pilot", "Corp Mate", "Twin Star");
		HashSet<String> expected = new HashSet<String>(Arrays.asList("Bad Pilot (P)", "Corp Killer (C:KILL)", "Alliance Menace (A:REDMA)", "Academy Returner (LC:KILL)"));
		// Sets are compared because rows may arrive in any order; Hated Pilot's standing covers
		// its KOS result, so it is left out of the expected rows.
		StandIn.waitFor(() -> new HashSet<String>(s_standIn.rows()).equals(expected));
		// Time for the covered KOS result, Hated Pilot, to come in if it were shown
		Thread.sleep(1000);
		assertEquals(expected, new HashSet<String>(StandIn.onFX(s_standIn::rows)));
	}

	@Test
	public void batchCopiedWhileHoldingAppearsWhenTheMouseLeaves() throws Exception {
		startBatch("Bad Pilot");
		StandIn.waitFor(() -> s_standIn.rows().equals(Arrays.asList("Bad Pilot (P)")));
		StandIn.onFX(() -> {
			// The handlers are called directly with a null event, so this relies on them not
			// reading it.
			s_standIn.m_overlay.getOnMouseEntered().handle(null);
			return null;
		});
		startBatch("Corp Killer");
		// While the mouse is over the overlay, the new batch is held back and the old row stays.
		assertEquals(Arrays.asList("Bad Pilot (P)"), StandIn.onFX(s_standIn::rows));
		StandIn.onFX(() -> {
			s_standIn.m_overlay.getOnMouseExited().handle(null);
			return null;
		});
		StandIn.waitFor(() -> s_standIn.rows().equals(Arrays.asList("Corp Killer (C:KILL)")));
	}

	@Test
	public void expandedRowNamesCorpAndAlliance() throws Exception {
		startBatch("Alliance Menace");
		StandIn.waitFor(() -> s_standIn.rows().equals(Arrays.asList("Alliance Menace (A:REDMA)")));
		List<String> details = StandIn.onFX(() -> ((VBox) s_standIn.row(0).getContent()).getChildren().stream().map(node -> ((Labeled) node).getText()).collect(Collectors.toList()));
		assertEquals(Arrays.asList("Corp: Red Menace Corp [REDC]", "Alliance: Red Menace Alliance [REDMA]", "Pilot information"), details);
	}
}
