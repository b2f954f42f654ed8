/* Replacement for the outside model library: written from its callers in this project. */
package com.netbotz.model.map;

import java.awt.Point;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import com.obmenix.botzware.interfaces.nbVarString;
import com.obmenix.botzware.interfaces.nbVarStringList;
import com.obmenix.varlib.model.sensors.SensorType;

/**
 * The map of a device group as the server stores it: the objects on it (groups, devices, "pod;sensor"
 * entries), each with its position or none yet, the ids taken off it, a label and a sensor chosen per
 * object, and how icons, labels, sensor labels and the background are shown. A position is kept as
 * {x, y}, which the wire format can carry.
 */
public class CustomMap implements Serializable {

	private static final long			serialVersionUID	= 1L;

	private String						id;
	private String						deviceGroupId;
	private final Map<String, int[]>	positions			= new LinkedHashMap<String, int[]>();
	private final Set<String>			idsToIgnore			= new LinkedHashSet<String>();
	private final Map<String, String>	labels				= new LinkedHashMap<String, String>();
	private final Map<String, String>	sensorIds			= new LinkedHashMap<String, String>();
	private SensorType					sensorType;
	private boolean						showLabels;
	private Boolean						showSensorLabels;
	private boolean						labelHorizontal;
	private boolean						useLargeIcons;
	private int							iconWidth;
	private int							iconHeight;
	private String						iconLabelId;
	private int							backgroundStyle;
	private int							typeFlags;

	public CustomMap(String deviceGroupId, boolean showLabels) {
		this.deviceGroupId = deviceGroupId;
		this.showLabels = showLabels;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDeviceGroupId() {
		return deviceGroupId;
	}

	public void setDeviceGroupId(String deviceGroupId) {
		this.deviceGroupId = deviceGroupId;
	}

	/**
	 * Puts an object on the map, at the point or (null) not placed yet.
	 */
	public void add(String id, Point point) {
		positions.put(id, point == null ? null : new int[] { point.x, point.y });
	}

	public Point get(String id) {
		return getPoint(id);
	}

	public Point getPoint(String id) {
		int[] point = positions.get(id);
		return point == null ? null : new Point(point[0], point[1]);
	}

	public boolean containsId(String id) {
		return positions.containsKey(id);
	}

	/**
	 * @return the ids of the objects on the map (a copy)
	 */
	public Set<String> getIdsInMap() {
		return new LinkedHashSet<String>(positions.keySet());
	}

	public void removeIdFromMap(String id) {
		positions.remove(id);
	}

	public void addIdToIgnore(String id) {
		idsToIgnore.add(id);
	}

	public void removeIdToIgnore(String id) {
		idsToIgnore.remove(id);
	}

	public boolean isIgnoreId(String id) {
		return idsToIgnore.contains(id);
	}

	/**
	 * @return the ids taken off the map (a copy)
	 */
	public nbVarStringList getIdsToIgnore() {
		nbVarStringList list = new nbVarStringList();
		for (String ignored : idsToIgnore) {
			list.add(new nbVarString(ignored));
		}
		return list;
	}

	/**
	 * Sets the label shown for an object; null removes it.
	 */
	public void addLabelPair(String id, String labelId) {
		if (labelId == null) {
			labels.remove(id);
		} else {
			labels.put(id, labelId);
		}
	}

	public String getSpecificLabel(String id) {
		return labels.get(id);
	}

	/**
	 * Sets the sensor shown for an object; null removes it.
	 */
	public void addSensorPair(String id, String sensorId) {
		if (sensorId == null) {
			sensorIds.remove(id);
		} else {
			sensorIds.put(id, sensorId);
		}
	}

	public String getSensorId(String id) {
		return sensorIds.get(id);
	}

	public SensorType getSensorType() {
		return sensorType;
	}

	public void setSensorType(SensorType sensorType) {
		this.sensorType = sensorType;
	}

	public boolean getShowLabels() {
		return showLabels;
	}

	public void setShowLabels(boolean showLabels) {
		this.showLabels = showLabels;
	}

	public boolean getShowSensorLabels() {
		return getShowSensorLabels(false);
	}

	/**
	 * @param unset what to answer when the map was never told
	 */
	public boolean getShowSensorLabels(boolean unset) {
		return showSensorLabels == null ? unset : showSensorLabels.booleanValue();
	}

	public void setShowSensorLabels(boolean showSensorLabels) {
		this.showSensorLabels = Boolean.valueOf(showSensorLabels);
	}

	public boolean isLabelHorizontal() {
		return labelHorizontal;
	}

	public void setLabelHorizontal(boolean labelHorizontal) {
		this.labelHorizontal = labelHorizontal;
	}

	public boolean useLargeIcons() {
		return useLargeIcons;
	}

	public void setUseLargeIcons(boolean useLargeIcons) {
		this.useLargeIcons = useLargeIcons;
	}

	public int getIconWidth() {
		return iconWidth;
	}

	public void setIconWidth(int iconWidth) {
		this.iconWidth = iconWidth;
	}

	public int getIconHeight() {
		return iconHeight;
	}

	public void setIconHeight(int iconHeight) {
		this.iconHeight = iconHeight;
	}

	public String getIconLabelId() {
		return iconLabelId;
	}

	public void setIconLabelId(String iconLabelId) {
		this.iconLabelId = iconLabelId;
	}

	/**
	 * @return 0 centred, 1 tiled, 2 the group's own image
	 */
	public int getBackgroundStyle() {
		return backgroundStyle;
	}

	public void setBackgroundStyle(int backgroundStyle) {
		this.backgroundStyle = backgroundStyle;
	}

	public int getTypeFlags() {
		return typeFlags;
	}

	public void setTypeFlags(int typeFlags) {
		this.typeFlags = typeFlags;
	}
}
