/*
 * Shows an undecorated splash window with an image and a progress bar while the JavaFX application
 * starts. The bar is split in halves: launcher loading progress fills the first half, scaled by
 * 0.5, and progress the application reports itself fills the second, mapped to 0.5 plus p/2.
 * m_receivedLoadingProgress picks the mapping and is set once positive loading progress arrives or
 * BEFORE_START is seen. A StateChangeNotification sent by the application hides the window.
 */
package com.talmerel.game.eve.kosoverlay.view.fx;

import javafx.application.Preloader;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.ProgressBar;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Simple Splash screen for game.
 */
public class KOSPreloader extends Preloader {
    private final static Logger m_logger = LoggerFactory.getLogger(KOSPreloader.class);

    private ProgressBar m_progressBar;
    private Stage m_stage;

    @Override
    public void start(Stage stage) throws Exception {
        m_stage = stage;
        stage.setScene(createPreloaderScene());
        stage.initStyle(StageStyle.UNDECORATED);
        stage.show();
    }

    private Scene createPreloaderScene() {

        m_progressBar = new ProgressBar();

        // Equal min and max sizes pin the bar at 312 by 13, matching the 312-wide scene.
        m_progressBar.setMinWidth(312);
        m_progressBar.setMaxWidth(312);
        m_progressBar.setMinHeight(13);
        m_progressBar.setMaxHeight(13);

        m_progressBar.setStyle("-fx-border : 1px; -fx-border-color: black;");
        // The splash image is resolved relative to this class's package.
        ImageView imageView = new ImageView(
                new Image(getClass().getResourceAsStream("cva-splash.png")));

        VBox vbox = new VBox();
        vbox.setAlignment(Pos.CENTER);
        vbox.getChildren().addAll(imageView, m_progressBar);

        return new Scene(vbox, 312, 170);
    }


    boolean m_receivedLoadingProgress = false;
    @Override
    public void handleProgressNotification(ProgressNotification pn) {


             // A 1.0 arriving before any positive progress is ignored, so the bar does not jump to
             // half when loading is skipped; otherwise a loading value of 0.4 sets the bar to 0.2.
             if(pn.getProgress()!=1.0 || m_receivedLoadingProgress) {
                m_progressBar.setProgress(pn.getProgress()/2);
                 m_logger.debug("Progress " + m_progressBar.getProgress());
                 // Any positive progress sets the flag, so a later 1.0 is honoured and application
                 // progress is mapped into the upper half.
                 if(pn.getProgress()>0)
                 {
                     m_receivedLoadingProgress=true;
                 }
         }
    }

    @Override
    public void handleStateChangeNotification(
            StateChangeNotification evt) {

        if( StateChangeNotification.Type.BEFORE_START == evt.getType() ) {
            m_receivedLoadingProgress=true;
            // BEFORE_START means loading is over, so the bar sits at exactly half before
            // application progress begins.
            m_progressBar.setProgress(0.5);
             m_logger.debug("Progress " + m_progressBar.getProgress());

        }
    }


    // This gets called when the application sends a notification
    @Override
    public void handleApplicationNotification(PreloaderNotification pn) {
        if (pn instanceof ProgressNotification) {
            double progress =((ProgressNotification)pn).getProgress();
            if(m_receivedLoadingProgress){
                // For example, application progress 0.4 becomes 0.5 plus 0.2, giving 0.7; before
                // the flag is set the value is shown unscaled.
                progress = 0.5+progress/2;
            }
            m_progressBar.setProgress(progress);
             m_logger.debug("Progress " + m_progressBar.getProgress());

        } else if (pn instanceof StateChangeNotification) {
            m_logger.debug("Hiding splash " + m_progressBar.getProgress());
            m_stage.hide();
        }
    }
}
