/*
 * A GEF undoable command that moves one object on a custom map and can move it back. setMap and
 * setDevice must be called before setLocation, because setLocation reads the map for that device
 * id. setLocation records the object's old position, whether it was auto-arranged, and the
 * positions of the other auto-arranged objects. execute and redo move the object and pin those
 * other objects at their recorded points. undo moves the object back and, if it started
 * auto-arranged, returns them all to the unplaced state.
 */
package com.obmenix.isxc.maps.model.internal.commands;

import com.obmenix.isxc.maps.model.ICustomMapObservable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.commands.Command;

public class MoveObjectOnMapCommand extends Command {
	private Point newPos;
	private Point oldPos;
	private String deviceId;
	private ICustomMapObservable customMap;
	private boolean isOriginallyUnplaced;
	/**
	 * Positions of the other auto-arranged objects, captured in setLocation; the moved object is
	 * removed from it, so undo only restores its neighbours from here.
	 */
	private final Map<String, Point> unplacedMap = new HashMap<String, Point>();

	public MoveObjectOnMapCommand() {
		super("MoveObjectOnMapCommand");
	}

	@Override
	public void execute() {
		redo();
	}

	/**
	 * Called when you use "Edit -> Redo" or you execute the command for the first time
	 */
	@Override
	public void redo() {

		customMap.moveObjectInMap(deviceId, newPos);

		// place the unplaced objects
		Set<Map.Entry<String, Point>> entrySet = unplacedMap.entrySet();
		for (Map.Entry<String, Point> entry : entrySet) {
			// Only objects that are still auto-arranged are pinned; one that has since been placed
			// keeps its current position.
			if (customMap.isObjectAutoArranged(entry.getKey())) {
				// The snapshot holds draw2d points, but the map takes a java.awt.Point, so the
				// coordinates are copied across.
				customMap.getMap().add(entry.getKey(), new java.awt.Point(entry.getValue().x, entry.getValue().y));
				customMap.getAutoArrangedObjects().remove(entry.getKey());
			}
		}
	}

	public void setLocation(Point p) {
		// The flag and old position must be read before the move happens, since undo depends on
		// both.
		isOriginallyUnplaced = customMap.isObjectAutoArranged(deviceId);
		oldPos =(customMap.getLocation(deviceId));
		newPos = p;

		// keep the unplaced objects to allocate them again in undo method
		unplacedMap.clear();
		unplacedMap.putAll(customMap.getAutoArrangedObjects());
		// this object is no longer part of unplaced objects
		unplacedMap.remove(deviceId);

	}

	public String getDeviceId() {
		return deviceId;
	}

	public Point getLocation() {
		return customMap.getLocation(deviceId);
	}

	@Override
	public void undo() {
		// The branch uses the state captured in setLocation, not the map's current state.
		if (isOriginallyUnplaced) {
			// move it back to the original position and add it to the unplaced objects cache
			customMap.moveUnplacedObject(deviceId, oldPos);

			// this may be redundant, but it's an insurance policy. Just in case an object was added in the map
			// adter the current code was executed.
			Set<Map.Entry<String, Point>> entrySet = unplacedMap.entrySet();
			for (Map.Entry<String, Point> entry : entrySet) {
				customMap.moveUnplacedObject(entry.getKey(), entry.getValue());
			}
		} else {
			customMap.moveObjectInMap(deviceId, oldPos);
		}
	}
	public void setDevice(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setMap(ICustomMapObservable customMap) {
		this.customMap = customMap;
	}
}
