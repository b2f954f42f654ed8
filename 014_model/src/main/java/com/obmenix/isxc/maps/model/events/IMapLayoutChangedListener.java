/*
 * A single callback that names the id whose map layout changed.
 */
package com.obmenix.isxc.maps.model.events;

public interface IMapLayoutChangedListener
{
	public void mapLayoutChanged( String id );
}
