/*
 * Two overloads pass the changed CustomMap, and one of them also names a string id.
 */
package com.obmenix.isxc.maps.model.events;

import com.netbotz.model.map.CustomMap;

public interface ISensorConfigurationChangedListener
{
	public void sensorConfigurationChanged( CustomMap fileMapInfo );

	public void sensorConfigurationChanged( String id, CustomMap fileMapInfo );
}
