/*
 * Implementers get every pair in one call, keyed by name.
 */
package org.beltavan.oldroid.sync;

import java.util.HashMap;

/**
 * Told of synchronised values, as name and value pairs.
 */
public interface SyncListener {
	public void Sync(HashMap<String, String> map);
}
