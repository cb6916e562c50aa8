/*
 * Loads FXML views whose controllers come from a Spring context: each controller class named in
 * the FXML is fetched with getBean by type, so every such controller must be a bean.
 */
package com.talmerel.game.eve.kosoverlay.spring;

import java.io.IOException;
import java.io.InputStream;

import javafx.fxml.FXMLLoader;
import javafx.util.Callback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

/**
 * FXMLLoader using a spring application context to load resources.
 */

public class SpringFXMLLoader {

    private final static Logger m_logger = LoggerFactory.getLogger(SpringFXMLLoader.class);

    ApplicationContext m_springContext;

    public SpringFXMLLoader(ApplicationContext p_springContext) {
        m_springContext = p_springContext;
    }

    public Object load(String url) {
        // The stream and the loader's location come from the same classpath path, so relative
        // references inside the FXML resolve against it; try-with-resources closes the stream
        // after loading.
        try (final InputStream in = SpringFXMLLoader.class.getResourceAsStream(url)) {
            FXMLLoader loader = new FXMLLoader(SpringFXMLLoader.class.getResource(url));
            loader.setControllerFactory(new Callback<Class<?>, Object>() {
                @Override
                public Object call(Class<?> clazz) {
                    return m_springContext.getBean(clazz);
                }
            });
            return loader.load(in);
        } catch (IOException ioException) {
            m_logger.error("Failed to load configuration", ioException);
            // IO failures are logged and rethrown unchecked, so callers need no throws clause.
            throw new RuntimeException(ioException);
        }
    }
}
