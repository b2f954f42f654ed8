/*
 * Undoable command that places a selection of objects on a custom map. The factory sets map,
 * location and selection before the command runs. Execute works out a target point for each
 * PersistentImpl once, keyed by id, or by pod id and id joined with a semicolon for sensors, then
 * calls redo, which adds each object at its stored point. Undo removes the same keys, so redo and
 * undo both rely on the positions worked out by the first execute.
 */
package com.obmenix.isxc.maps.model.internal.commands;

import com.obmenix.isxc.maps.model.ICustomMapObservable;
import com.obmenix.varlib.impl.PersistentImpl;
import com.obmenix.varlib.model.sensors.Sensor;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.commands.Command;

public class AddToMapCommand extends Command {
    private ICustomMapObservable map;
    
    /**
     * Target point per map key, filled only by execute; redo reads it, so a redo before any
     * execute passes null locations.
     */
    private final Map<String, Point> newLocations = new HashMap<String, Point>();
    
    private Point newPos;
    private Collection selection;

    protected AddToMapCommand() {
        super("AddToMapCommand");
    }

    @Override
    public void execute() {
        // Works on a copy so the caller's point is not changed here; when no location was given,
        // every object gets a null point.
        Point newPoint = null;
        if (newPos != null) {
            newPoint = new Point(newPos.x, newPos.y);
        }
        for (Object object : selection) {
            if (object instanceof PersistentImpl) {
                PersistentImpl device = (PersistentImpl) object;
                // remember the target location for this object
                if ((Object) device instanceof Sensor) {
                    newLocations.put(((Sensor) (Object) device).getPodId() + ";" + device.getId(), newPoint);
                } else {
                    newLocations.put(device.getId(), newPoint);
                }
            }
            // Each element, placed or not, moves the next slot right by icon width plus 10: from
            // (100, 50) with 32-wide icons the next points are (142, 50) and then (184, 50).
            if (newPoint != null) {
                newPoint = new Point(newPoint.x + map.getIconWidth() + 10, newPoint.y);
            }
        }
        redo();
    }
    
    @Override
    public void redo() {
        
        for (Object object : selection) {
            if (object instanceof PersistentImpl) {
                PersistentImpl persistentObject = (PersistentImpl) object;
                if ((Object) persistentObject instanceof Sensor) {
                    String id = ((Sensor) (Object) persistentObject).getPodId() + ";" + persistentObject.getId();
                    map.addObjectToLocation(id, persistentObject, newLocations.get(id));
                } else {
                    map.addObjectToLocation(persistentObject.getId(), persistentObject, newLocations.get(persistentObject.getId()));
                }
            }
        }
    }

    @Override
    public void undo() {
        for (Object object : selection) {
            if (object instanceof PersistentImpl) {
                PersistentImpl device = (PersistentImpl) object;
                if ((Object) device instanceof Sensor) {
                    String id = ((Sensor) (Object) device).getPodId() + ";" + device.getId();
                    map.removeObjectFromMap(id, true);
                } else {
                    map.removeObjectFromMap(device.getId(), true);
                }
            }
        }
    }

    public void setMap(ICustomMapObservable map) {
        this.map = map;
        
    }

    public void setLocation(Point location) {
        newPos = location;
    }

    @SuppressWarnings("unchecked")
    public void setSelection(Collection selectedDevices) {
        selection = selectedDevices;
    }
}
