/*
 * JavaFX entry point. init builds the Spring context while the preloader shows progress. start
 * loads the overlay from FXML with that context, shows it above other windows and hooks global key
 * events. stop removes the hook and closes the context.
 */
package com.talmerel.game.eve.kosoverlay.view.fx;

import com.beimin.eveapi.EveApi;
import com.beimin.eveapi.connectors.ApiConnector;
import com.talmerel.game.eve.kosoverlay.initiator.KeyListener;
import com.talmerel.game.eve.kosoverlay.spring.KOSOverlayConfiguration;
import com.talmerel.game.eve.kosoverlay.spring.SpringFXMLLoader;

import javafx.application.Application;
import javafx.application.Preloader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;

import org.jnativehook.GlobalScreen;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Starts the program: splash while the Spring context loads, then the always-on-top overlay and
 * the global key hook.
 */
public class KOSOverlayApplication extends Application {
    private final static Logger m_logger = LoggerFactory.getLogger(KOSOverlayApplication.class);

    private AnnotationConfigApplicationContext m_springContext;

    public static void main(String[] args) {
        // Must be set before launch for JavaFX to pick up the preloader class.
        System.setProperty("javafx.preloader", KOSPreloader.class.getName());
        launch(args);
    }

    @Override
    public void init() {
        notifyPreloader(new Preloader.ProgressNotification(0.1));
        // Points the game's API elsewhere, e.g. at a stand-in
        String eveApiUrl = System.getProperty("eveapi.url");
        // Without the system property the API library keeps its default connector.
        if (eveApiUrl != null) {
            EveApi.setConnector(new ApiConnector(eveApiUrl));
        }
        m_springContext = new AnnotationConfigApplicationContext();
        // Registered before refresh so beans can inject HostServices, which only the Application
        // can supply.
        m_springContext.getBeanFactory().registerSingleton("hostServices", getHostServices());
        m_springContext.register(KOSOverlayConfiguration.class);
        notifyPreloader(new Preloader.ProgressNotification(0.3));
        // Creates every non-lazy singleton and runs their @PostConstruct methods, including the
        // settings read and the user's API lookups, on the launcher thread rather than the FX
        // thread.
        m_springContext.refresh();
        notifyPreloader(new Preloader.ProgressNotification(1.0));
    }

    @Override
    public void start(Stage stage) throws Exception {
        Parent overlay = (Parent) new SpringFXMLLoader(m_springContext).load("/com/talmerel/game/eve/kosoverlay/view/fx/Overlay.fxml");
        stage.setScene(new Scene(overlay));
        stage.setTitle("KOS Overlay");
        stage.setAlwaysOnTop(true);
        stage.show();

        // Registered after the stage is shown; the key listener bean is first created here by
        // getBean, on the FX thread.
        GlobalScreen.registerNativeHook();
        GlobalScreen.addNativeKeyListener(m_springContext.getBean(KeyListener.class));
        m_logger.debug("Native hook registered");

        notifyPreloader(new Preloader.StateChangeNotification(Preloader.StateChangeNotification.Type.BEFORE_START));
    }

    @Override
    public void stop() throws Exception {
        GlobalScreen.unregisterNativeHook();
        m_springContext.close();
    }
}
