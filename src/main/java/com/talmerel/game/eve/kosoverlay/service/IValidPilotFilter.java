/*
 * Reduces a collection of pilot names to a set of accepted ones; because the result is a Set,
 * duplicates collapse.
 */
package com.talmerel.game.eve.kosoverlay.service;

import java.util.Collection;
import java.util.Set;

public interface IValidPilotFilter {
	Set<String> getValidPilots(Collection<String> pilots);
}
