/*
 * Marker interface with no members, implemented by nothing shown here.
 */
package com.mivevik.trumptube.adapter;

public interface AdapterMarker {
}
