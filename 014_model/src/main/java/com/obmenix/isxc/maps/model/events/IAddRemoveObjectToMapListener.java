/*
 * Reports an object added at a Point, or one removed by id.
 */
package com.obmenix.isxc.maps.model.events;

import org.eclipse.draw2d.geometry.Point;

public interface IAddRemoveObjectToMapListener
{
	public void objectAddedToMap( Object object, Point location );

	public void objectRemoved( String objectId );
}
