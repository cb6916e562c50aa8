/*
 * Produces a made-up KOS check result: doCheck sleeps a random 3.5 to 5 seconds, picks a random
 * status from the first four KOSResultStatus constants, and reports full progress. The pilot name
 * and status are held in this class's own fields, which its getters and setters read and write.
 */
package com.talmerel.game.eve.kosoverlay.service.tasks;

import com.talmerel.game.eve.kosoverlay.service.KOSResultStatus;

import java.util.Random;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dummy KOS Check task producing a random result after a random delay.
 */
public class KOSCheckDummyTask extends KOSCheckTask {

    private static final Logger m_logger = LoggerFactory.getLogger(KOSCheckDummyTask.class);

    private String             m_pilotName;
    private KOSResultStatus    m_kosResultStatus;

    @Override
    protected void doCheck() throws Exception {
        try {
            if (m_logger.isDebugEnabled()) {
                // At debug level a progress listener is registered via Platform.runLater, because
                // JavaFX task properties belong to the FX application thread; it logs every
                // progress change.
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        KOSCheckDummyTask.this.progressProperty().addListener(new ChangeListener<Number>() {
                            @Override
                            public void changed(ObservableValue<? extends Number> observableValue, Number oldProgress, Number newProgress) {
                                m_logger.debug("Progress Change - " + m_pilotName);
                            }});
                    }
                });
            }
            Random rand = new Random();
            // nextInt(1501) yields 0 to 1500, so the delay spans 3500 to 5000 ms inclusive.
            int randomNum = rand.nextInt((5000 - 3500) + 1) + 3500;
            Thread.sleep(randomNum);

            // Only the first four constants can be drawn, and the enum must have at least four or
            // the array index fails.
            m_kosResultStatus = KOSResultStatus.values()[rand.nextInt(4)];
            if (m_logger.isDebugEnabled()) {
                m_logger.debug("About to update progress - " + m_pilotName);
            }
            // Setting work done to the total, 3 of 3, marks the task complete and fires the
            // listener above.
            updateProgress(3,3);
            if (m_logger.isDebugEnabled()) {
                m_logger.debug("Finished updating progress - " + m_pilotName);
            }

        } catch (Exception e) {
            // Any exception, including an interrupted sleep, is printed and swallowed, so doCheck
            // returns normally.
            e.printStackTrace();
        }
    }

    @Override
    public String getPilotName() {
        return m_pilotName;
    }

    @Override
    public void setPilotName(String pilotName) {
        m_pilotName = pilotName;
    }

    public KOSResultStatus getKOSResultStatus() {
        return m_kosResultStatus;
    }

    public void setKOSResultStatus(KOSResultStatus kosResultStatus) {
        m_kosResultStatus = kosResultStatus;
    }

    public String getFurtherInformation() {
        return "Place holder";
    }

    @Override
    public String toString() {
        return "KOSCheckDummyTask{" +
                "m_pilotName=" + m_pilotName +
                ", m_kosResultStatus=" + m_kosResultStatus +
                '}';
    }
}
