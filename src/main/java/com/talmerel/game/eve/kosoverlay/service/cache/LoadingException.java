package com.talmerel.game.eve.kosoverlay.service.cache;

/**
 * A cache entry could not be loaded from its source.
 */
public class LoadingException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Keeps the underlying failure as the cause. It is checked, so every load caller must handle
	 * it.
	 */
	public LoadingException(String message, Throwable cause) {
		super(message, cause);
	}
}
