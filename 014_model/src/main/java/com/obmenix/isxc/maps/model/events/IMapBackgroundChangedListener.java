/*
 * A single no-argument callback for a map background change.
 */
package com.obmenix.isxc.maps.model.events;

public interface IMapBackgroundChangedListener
{
	public void mapBackgroundChanged();
}
