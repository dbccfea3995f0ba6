/*
 * Lets only one caller hold a key at a time: validate adds prefix plus key to a static concurrent
 * set and succeeds only if that key was absent, and processAfterInvoke removes the key this
 * instance added.
 */
package com.lc.ibps.base.framework.validation.handler.impl;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.lc.ibps.base.framework.validation.handler.HandlerValidationErrors;
import com.lc.ibps.base.framework.validation.handler.IHandlerValidator;

/**
 * 唯一性验证：key 从 validate 起被持有，直到 processAfterInvoke；持有期间再次 validate 有错误
 */
public class UniqueHandlerValidation implements IHandlerValidator<UniqueHandlerValidation> {

	private static final Set<String> HELD = ConcurrentHashMap.newKeySet();

	private final String prefix;
	private String heldKey;

	public UniqueHandlerValidation(String prefix) {
		this.prefix = prefix;
	}

	@Override
	public HandlerValidationErrors validate(String key) {
		if (HELD.add(prefix + key)) {
			heldKey = prefix + key;
			return new HandlerValidationErrors(false);
		}
		return new HandlerValidationErrors(true);
	}

	@Override
	public void processAfterInvoke() {
		// Releases only a key this instance took, so an instance whose validate failed cannot free
		// another caller's hold.
		if (heldKey != null) {
			HELD.remove(heldKey);
			heldKey = null;
		}
	}
}
