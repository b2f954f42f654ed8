/*
 * Has one callback whose int code is one of the seven constants below, along with an untyped
 * Object payload.
 */
package com.obmenix.isxc.maps.model.events;

public interface IIconChangedListener
{
	final static int LARGE_ICON = 1;

	final static int LABEL_ENABLED = 2;

	final static int LABEL_HORIZONTAL = 3;

	final static int LABEL_HEIGHT = 4;

	final static int LABEL_WIDTH = 5;

	final static int SENSOR_LABEL_ENABLED = 6;

	final static int LABEL_ID = 7;

	void iconConfigurationChanged( int iconConfigType, Object o );
}
