package com.talmerel.game.eve.kosoverlay.service;

import com.talmerel.game.eve.kosoverlay.configuration.IConfigChangeListener;
import com.talmerel.game.eve.kosoverlay.configuration.IConfigManager;
import com.talmerel.game.eve.kosoverlay.service.tasks.KOSCheckAPITask;
import com.talmerel.game.eve.kosoverlay.service.tasks.KOSCheckTask;
import com.talmerel.game.eve.kosoverlay.service.user.ICurrentUserContext;
import com.talmerel.game.eve.kosoverlay.view.fx.controllers.OverlayController;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.inject.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs one check a pilot and hands the rows to the overlay. Called on the FX thread only.
 */
public class KOSBatchService implements IKOSBatchService, IConfigChangeListener {
	private static final Logger m_logger = LoggerFactory.getLogger(KOSBatchService.class);
	
	@Inject
	private IConfigManager m_configManager;
	@Inject
	private IValidPilotFilter m_validPilotFilter;
	@Inject
	private ICurrentUserContext m_userContext;
	@Inject
	private OverlayController m_overlayController;
	@Inject
	private Provider<KOSCheckAPITask> m_taskProvider;
	
	/**
	 * At most eight checks run at once. Daemon threads do not keep the JVM alive after the FX
	 * application exits.
	 */
	private final ExecutorService m_executor = Executors.newFixedThreadPool(8, runnable -> {
		Thread thread = new Thread(runnable, "kos-check");
		thread.setDaemon(true);
		return thread;
	});
	/**
	 * The tasks of the current batch, kept so that the next batch can cancel them.
	 */
	private final List<KOSCheckTask> m_tasks = new ArrayList<KOSCheckTask>();
	private int m_maximum;
	/**
	 * Counts the rows shown in a large batch and never exceeds m_maximum.
	 */
	private int m_shown;
	private boolean m_holding;
	private Collection<String> m_waitingBatch;
	
	@PostConstruct
	@Override
	public void notifyConfigChange() {
		// Runs at creation and on every settings change. results.maximum must be a whole number,
		// or parseInt throws.
		m_maximum = Integer.parseInt(m_configManager.getValue("results.maximum", "7"));
	}
	
	/**
	 * A batch of at most the maximum shows every row at once; a larger one shows only KOS results,
	 * at most the maximum, and only those standings do not already cover when that setting is on.
	 */
	@Override
	public void startBatch(Collection<String> pilotNames) {
		// Only the latest batch waits. A batch that was already waiting is replaced.
		if (m_holding) {
			m_waitingBatch = pilotNames;
			return;
		}
		// A cancelled task never reaches SUCCEEDED, so its onSucceeded handler cannot add a row
		// after the clear.
		for (KOSCheckTask task : m_tasks) {
			task.cancel();
		}
		m_tasks.clear();
		m_shown = 0;
		m_overlayController.clearResults();
		
		Set<String> pilots = m_validPilotFilter.getValidPilots(pilotNames);
		// With the default maximum of 7, seven pilots show every row, while eight show only KOS
		// results, at most 7.
		boolean largeBatch = pilots.size() > m_maximum;
		boolean onlyNeuts = Boolean.valueOf(m_configManager.getValue("batchservice.largebatch.onlyshowneutresults", "true"));
		m_logger.debug("Starting batch of " + pilots.size() + " pilots");
		for (String pilot : pilots) {
			KOSCheckAPITask task = m_taskProvider.get();
			task.setPilotName(pilot);
			if (largeBatch) {
				// Runs on the FX thread once the task succeeds. A failed or cancelled check is
				// never shown in a large batch.
				task.setOnSucceeded(event -> showIfKOS(task, onlyNeuts));
			} else {
				// The row is added before the task starts and shows progress until the task ends.
				m_overlayController.addResult(task);
			}
			m_tasks.add(task);
			m_executor.execute(task);
		}
	}
	
	private void showIfKOS(KOSCheckTask p_task, boolean p_onlyNeuts) {
		// Rows appear in the order the checks finish, not in the order of the names.
		if (m_shown < m_maximum && KOSResultStatus.isKOS(p_task.getKOSStatusSummary().getStatus())
				&& !(p_onlyNeuts && m_userContext.hasStandings(p_task.getCVAResult()))) {
			m_shown++;
			m_overlayController.addResult(p_task);
		}
	}
	
	/**
	 * While holding, the shown rows stay and a new batch waits until holding ends.
	 */
	@Override
	public void setHolding(boolean holding) {
		m_holding = holding;
		if (!holding && m_waitingBatch != null) {
			// Cleared first, so a later setHolding(false) cannot run the same batch a second time.
			Collection<String> batch = m_waitingBatch;
			m_waitingBatch = null;
			startBatch(batch);
		}
	}
}
