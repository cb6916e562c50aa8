/*
 * Holds the program's settings as Properties read once from .kos/config.properties under the
 * user's home folder and rewritten whole on every setValue, so reads never touch the disk.
 */
package com.talmerel.game.eve.kosoverlay.configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Settings kept in <user home>/.kos/config.properties; each change is saved at once.
 */
public class ConfigManager implements IConfigManager {
	private static final Logger m_logger = LoggerFactory.getLogger(ConfigManager.class);
	
	private final File m_file = new File(System.getProperty("user.home"), ".kos/config.properties");
	private final Properties m_properties = new Properties();
	
	public ConfigManager() {
		// With no file yet the settings start empty, and each two-argument getValue answers its
		// default.
		if (m_file.exists()) {
			try (InputStream in = new FileInputStream(m_file)) {
				m_properties.load(in);
			} catch (IOException e) {
				m_logger.error("Unable to read settings from " + m_file, e);
			}
		}
	}
	
	@Override
	public String getValue(String key) {
		return m_properties.getProperty(key);
	}
	
	@Override
	public String getValue(String key, String defaultValue) {
		return m_properties.getProperty(key, defaultValue);
	}
	
	@Override
	public synchronized void setValue(String key, String value) {
		m_properties.setProperty(key, value);
		// Creates the .kos folder before the first save; mkdirs does nothing when the folder
		// already exists.
		m_file.getParentFile().mkdirs();
		// On a write error the new value stays in memory for this run but is only logged, not
		// saved.
		try (OutputStream out = new FileOutputStream(m_file)) {
			m_properties.store(out, null);
		} catch (IOException e) {
			m_logger.error("Unable to save settings to " + m_file, e);
		}
	}
}
