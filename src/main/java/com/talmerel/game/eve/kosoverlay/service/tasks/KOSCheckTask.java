/*
 * Base of the one-shot JavaFX background tasks that each check a single pilot: call delegates to
 * the subclass's doCheck, which fills the result fields the overlay reads afterwards.
 */
package com.talmerel.game.eve.kosoverlay.service.tasks;

import com.talmerel.game.eve.kosoverlay.service.KOSStatusSummary;
import com.talmerel.game.eve.kosoverlay.service.dto.KOSPilotResultDTO;

import javafx.concurrent.Task;

/**
 * Checks one pilot in the background; subclasses fill the result and summary in doCheck.
 */
public abstract class KOSCheckTask extends Task<Void> {

    /**
     * Set before the task is handed to an executor; the summary stays null if doCheck fails before
     * filling it, and the overlay shows that as an error.
     */
    protected String             m_pilotName;
    protected KOSPilotResultDTO  m_cvaResult;
    protected KOSStatusSummary   m_kosStatusSummary;

    @Override
    protected Void call() throws Exception {
        doCheck();
        return null;
    }

    protected abstract void doCheck() throws Exception;

    public String getPilotName() {
        return m_pilotName;
    }

    public void setPilotName(String pilotName) {
        m_pilotName = pilotName;
    }

    public KOSPilotResultDTO getCVAResult() {
        return m_cvaResult;
    }

    public KOSStatusSummary getKOSStatusSummary() {
        return m_kosStatusSummary;
    }
}
