package com.talmerel.game.eve.kosoverlay.service;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Keeps the trimmed names that can be game character names (3 to 37 letters, digits, spaces, '-'
 * or '), first occurrence and order kept.
 */
public class ValidPilotFilter implements IValidPilotFilter {
	/**
	 * Must match the whole name. Length is counted after trimming, so " Ab " counts as 2
	 * characters and is rejected.
	 */
	private static final Pattern VALID_NAME = Pattern.compile("[A-Za-z0-9 '-]{3,37}");
	
	@Override
	public Set<String> getValidPilots(Collection<String> pilots) {
		Set<String> validPilots = new LinkedHashSet<String>();
		for (String pilot : pilots) {
			String name = pilot.trim();
			if (VALID_NAME.matcher(name).matches()) {
				validPilots.add(name);
			}
		}
		return validPilots;
	}
}
