/*
 * Controller for the overlay window, filled with results by the batch service. Each added check
 * task becomes a collapsed titled row that shows a spinner until the task ends. After that the row
 * shows a coloured status text and a details pane with the corp, the alliance and a
 * pilot-information link. The controller also swaps the results list for the settings pane, and it
 * reports mouse hover to the batch service so results are held while the pointer is over the
 * window.
 */
package com.talmerel.game.eve.kosoverlay.view.fx.controllers;

import com.talmerel.game.eve.kosoverlay.service.IKOSBatchService;
import com.talmerel.game.eve.kosoverlay.service.IPilotInfoURLBuilder;
import com.talmerel.game.eve.kosoverlay.service.KOSResultStatus;
import com.talmerel.game.eve.kosoverlay.service.KOSStatusSummary;
import com.talmerel.game.eve.kosoverlay.service.dto.KOSPilotResultDTO;
import com.talmerel.game.eve.kosoverlay.service.dto.KOSResultDTO;
import com.talmerel.game.eve.kosoverlay.service.tasks.KOSCheckTask;

import java.net.URI;

import javafx.application.HostServices;
import javafx.concurrent.Worker;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.VBox;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * The overlay: one collapsed row a checked pilot, or the settings in their place.
 */
public class OverlayController {

	/**
	 * Set by the FXML loader from matching fx:id values; null until the view is loaded.
	 */
	@FXML
	private VBox m_results;
	@FXML
	private Node m_settings;

	@Inject
	private IKOSBatchService m_batchService;
	@Inject
	private IPilotInfoURLBuilder m_pilotInfoURLBuilder;
	/** Handed in by the application; only asked for when a link is followed. */
	@Inject
	private Provider<HostServices> m_hostServices;

	public void clearResults() {
		m_results.getChildren().clear();
	}

	/**
	 * Adds the task's row, showing progress until the check ends and the result after.
	 */
	public void addResult(KOSCheckTask p_task) {
		TitledPane row = new TitledPane(p_task.getPilotName(), null);
		row.setExpanded(false);
		// The task's state, not isDone(): the worker may not have returned yet when the FX thread
		// hears that the task has ended.
		if (p_task.getState().compareTo(Worker.State.SUCCEEDED) >= 0) {
			// Worker states are ordered READY, SCHEDULED, RUNNING, SUCCEEDED, CANCELLED, FAILED,
			// so this branch also covers cancelled and failed tasks.
			this.showResult(row, p_task);
		} else {
			ProgressIndicator progress = new ProgressIndicator();
			progress.setPrefSize(14, 14);
			row.setGraphic(progress);
			// Fires on the FX thread when running turns false, whether the task succeeded, failed
			// or was cancelled.
			p_task.runningProperty().addListener((observable, wasRunning, running) -> {
				if (!running) {
					this.showResult(row, p_task);
				}
			});
		}
		m_results.getChildren().add(row);
	}

	private void showResult(TitledPane p_row, KOSCheckTask p_task) {
		KOSStatusSummary summary = p_task.getKOSStatusSummary();
		// A missing summary, as after a failure, is shown as ERROR.
		KOSResultStatus status = summary == null ? KOSResultStatus.ERROR : summary.getStatus();
		// KOS statuses are red, NEUTRAL keeps the default colour, UNKNOWN and ERROR are grey, and
		// every other status is blue.
		String colour = KOSResultStatus.isKOS(status) ? "red"
				: status == KOSResultStatus.NEUTRAL ? null
				: status == KOSResultStatus.UNKNOWN || status == KOSResultStatus.ERROR ? "grey" : "blue";
		p_row.setGraphic(null);
		p_row.setStyle(colour == null ? "" : "-fx-text-fill: " + colour + ";");
		if (summary != null) {
			// The trim drops the space when the reason is empty, so pilot "Ab" with no reason
			// reads "Ab", and "Ab !" with a warning.
			p_row.setText((p_task.getPilotName() + " " + summary.getShortReason()).trim() + (summary.isWarning() ? " !" : ""));
		}

		KOSPilotResultDTO pilot = p_task.getCVAResult();
		VBox details = new VBox();
		if (pilot != null) {
			if (pilot.getCorp() != null) {
				details.getChildren().add(new Label("Corp: " + describe(pilot.getCorp(), pilot.getCorp().getTicker())));
				if (pilot.getCorp().getAlliance() != null) {
					details.getChildren().add(new Label("Alliance: " + describe(pilot.getCorp().getAlliance(), pilot.getCorp().getAlliance().getTicker())));
				}
			}
			Hyperlink link = new Hyperlink("Pilot information");
			link.setOnAction(event -> {
				// Built at click time, so the settings in force then, and any board POST, apply
				// only when the link is used.
				URI url = m_pilotInfoURLBuilder.getURL(pilot);
				if (url != null) {
					m_hostServices.get().showDocument(url.toString());
				}
			});
			details.getChildren().add(link);
		}
		p_row.setContent(details);
	}

	private static String describe(KOSResultDTO p_result, String p_ticker) {
		// E.g. label Foo with ticker FOO gives "Foo [FOO]"; a null ticker gives the label alone.
		return p_result.getLabel() + (p_ticker == null ? "" : " [" + p_ticker + "]");
	}

	public void showSettings() {
		this.showPane(true);
	}

	public void removeSettings() {
		this.showPane(false);
	}

	private void showPane(boolean p_settings) {
		m_settings.setVisible(p_settings);
		// Setting managed to false takes the hidden pane out of layout, so it leaves no empty
		// space.
		m_settings.setManaged(p_settings);
		m_results.setVisible(!p_settings);
		m_results.setManaged(!p_settings);
	}

	public void mouseEntered() {
		m_batchService.setHolding(true);
	}

	public void mouseExited() {
		m_batchService.setHolding(false);
	}
}
