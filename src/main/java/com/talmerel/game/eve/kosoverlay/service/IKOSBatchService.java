/*
 * Accepts collections of pilot names to process as batches, plus a boolean holding switch.
 */
package com.talmerel.game.eve.kosoverlay.service;

import java.util.Collection;

public interface IKOSBatchService {
	void startBatch(Collection<String> pilotNames);
	void setHolding(boolean holding);
}
