/*
 * Reports a new draw2d Point location for the given id.
 */
package com.obmenix.isxc.maps.model.events;

import org.eclipse.draw2d.geometry.Point;

public interface IPositionChangedListener
{
	public void devicePositionChanged( String id, Point location );
}
