/*
 * String key-value configuration access, with an overload that takes a default value.
 */
package com.talmerel.game.eve.kosoverlay.configuration;

public interface IConfigManager {
	String getValue(String key);
	String getValue(String key, String defaultValue);
	void setValue(String key, String value);
}
