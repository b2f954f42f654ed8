/* Replacement for the outside model library: written from its callers in this project. */
package com.netbotz.model.map;

/**
 * How the server keeps maps: DEFAULT follows group changes on the maps, DISABLED has no maps.
 */
public enum MapViewMode {
	DEFAULT, DISABLED
}
