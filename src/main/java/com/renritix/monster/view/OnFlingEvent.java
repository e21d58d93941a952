/*
 * Declares one callback, hasFling, which answers with an int.
 */
package com.renritix.monster.view;

public interface OnFlingEvent {
	public int hasFling();
}
