/*
 * Callback with no arguments, so implementers must re-read any configuration values they need
 * themselves.
 */
package com.talmerel.game.eve.kosoverlay.configuration;

public interface IConfigChangeListener {
	void notifyConfigChange();
}
