/*
 * A single callback that names the source id of a map change.
 */
package com.obmenix.isxc.maps.model.events;

public interface IMapChangedListener
{
	void mapChanged( String sourceId );
}
