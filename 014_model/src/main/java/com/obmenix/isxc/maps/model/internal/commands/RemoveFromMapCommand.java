/*
 * Removes the selected objects from a custom map and puts them back on undo. setSelection must be
 * called before execute; it records each object's old location, whether it was auto-arranged, and
 * a copy of the map's auto-arranged objects. Each object is keyed by an id: a Sensor uses its pod
 * id plus ";" plus its own id, and any other PersistentImpl uses its own id. Elements that are not
 * PersistentImpl are skipped everywhere.
 */
package com.obmenix.isxc.maps.model.internal.commands;

import com.obmenix.isxc.maps.model.ICustomMapObservable;
import com.obmenix.varlib.impl.PersistentImpl;
import com.obmenix.varlib.model.sensors.Sensor;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.commands.Command;

public class RemoveFromMapCommand extends Command {

	private final ICustomMapObservable map;
	private final Map<String, Point> oldLocations = new HashMap<String, Point>();
	/**
	 * Raw collection. Only PersistentImpl elements are acted on, and redo and undo fail on null if
	 * setSelection was never called.
	 */
	private Collection selection;
	private boolean isObjectAutoArranged;
	private final Map<String, Point> autoArrangedObjects = new HashMap<String, Point>();
	private final Set<String> autoArrangedIds = new HashSet<String>();

	public RemoveFromMapCommand(ICustomMapObservable selectedMap) {
		super("RemoveFromMapCommand");
		this.map = selectedMap;
	}

	@Override
	public void execute() {
		redo();
	}

	@Override
	public void redo() {
		for (Object object : selection) {
			if (object instanceof PersistentImpl) {
				PersistentImpl ident = (PersistentImpl) object;
				String id = null;

				if (ident instanceof Sensor) {
					Sensor sensor = (Sensor) ident;
						// For example, pod "P1" and sensor "S2" give the key "P1;S2", which must
						// match the key built in setSelection and undo.
						id = sensor.getPodId() + ";" + ident.getId();
				} else {
					id = ident.getId();
				}
				map.removeObjectFromMap(id, true);
			}
		}

	}

	@Override
	public void undo() {
		for (Object object : selection) {
			if (object instanceof PersistentImpl) {
				PersistentImpl ident = (PersistentImpl) object;
				String id = ident.getId();
				if (ident instanceof Sensor) {
					id = ((Sensor) ident).getPodId() + ";" + id;
				}
				// put the unplaced objects back
				map.getAutoArrangedObjects().putAll(autoArrangedObjects);
				Map<String, Point> arrangedObjects = map.getAutoArrangedObjects();
				Set<Map.Entry<String, Point>> entrySet = arrangedObjects.entrySet();
				for (Map.Entry<String, Point> entry : entrySet) {
					map.addUnplacedObjectToLocation(entry.getKey(), null, entry.getValue());
				}

				// if the device is not in unplaced list rebuild the position
				if (!autoArrangedIds.contains(id)) {
					map.addObjectToLocation(id, object, oldLocations.get(id));
				}

				// Clears any ignore entry for the id, so the restored object is not left ignored.
				if (map.getMap().isIgnoreId(id)) {
					map.getMap().removeIdToIgnore(id);
				}
			}
		}
	}

	public void setSelection(Collection selectedDevices) {
		this.selection = selectedDevices;
		String id = null;
		for (Object object : selectedDevices) {
			id = null;
			if (object instanceof PersistentImpl) {
				id = ((PersistentImpl) object).getId();
				if (object instanceof Sensor) {
					id = ((Sensor) object).getPodId() + ";" + id;
				}
			}

			if (id != null) {
				isObjectAutoArranged = map.isObjectAutoArranged(id);
				if (isObjectAutoArranged) {
					autoArrangedIds.add(id);
				}
				// The location is recorded for auto-arranged objects too, but undo only uses it
				// for objects that were placed.
				oldLocations.put(id, map.getLocation(id));
				// The snapshot accumulates across the loop. Later calls overwrite earlier values
				// for the same keys.
				autoArrangedObjects.putAll(map.getAutoArrangedObjects());
			}
		}
	}

}
