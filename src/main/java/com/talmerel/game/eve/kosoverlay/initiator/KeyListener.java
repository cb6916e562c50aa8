/*
 * Turns a quick repeated Ctrl+C into a pilot batch: the first press stamps m_lastCopy, and a
 * second press within a second clears it and passes the clipboard's lines to the injected batch
 * service on the JavaFX thread.
 */
package com.talmerel.game.eve.kosoverlay.initiator;

import com.talmerel.game.eve.kosoverlay.service.IKOSBatchService;

import java.util.Arrays;

import javafx.application.Platform;
import javafx.scene.input.Clipboard;

import javax.inject.Inject;

import org.jnativehook.keyboard.NativeKeyEvent;
import org.jnativehook.keyboard.NativeKeyListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyListener implements NativeKeyListener {

	private static final Logger m_logger = LoggerFactory.getLogger(KeyListener.class);
	
	@Inject
	private IKOSBatchService m_batchService;

	private Clipboard m_clipboard;
	private long m_lastCopy = 0;

	public KeyListener() {
		m_clipboard = Clipboard.getSystemClipboard();
	}

	@Override
	public void nativeKeyPressed(NativeKeyEvent nativeKeyEvent) {
		// Ctrl+C pressed twice within a second starts a batch from the clipboard
		if ((nativeKeyEvent.getKeyCode() == NativeKeyEvent.VC_C) && (nativeKeyEvent.getModifiers() == NativeKeyEvent.CTRL_L_MASK)) {
			long now = System.currentTimeMillis();
			// E.g. presses at 5000 and 5600 ms: the first stores 5000, and the second sees 600 and
			// goes on to start the batch.
			if (now - m_lastCopy > 1000) {
				m_lastCopy = now;
				return;
			}

			m_logger.debug(nativeKeyEvent.toString());

			// Clearing the stamp makes a third press start a new pair instead of firing again.
			m_lastCopy = 0;

			Platform.runLater(new Runnable() {

				@Override
				public void run() {
					String kosString = m_clipboard.getString();
					m_logger.debug(kosString);
					if (kosString != null) {
						String[] pilotNames = kosString.split("\n");
						m_batchService.startBatch(Arrays.asList(pilotNames));
					}
					
				}
			});
		}
	}

	@Override
	public void nativeKeyReleased(NativeKeyEvent nativeKeyEvent) {
		// Releasing Ctrl resets the double-copy detection
		if (nativeKeyEvent.getKeyCode() == NativeKeyEvent.VC_CONTROL) {
			// Because releasing Ctrl clears the stamp, both presses must happen while Ctrl stays
			// held.
			if (m_lastCopy > 0) {
				m_lastCopy = 0;
			}
		}
	}

	@Override
	public void nativeKeyTyped(NativeKeyEvent nativeKeyEvent) {
	}

}
