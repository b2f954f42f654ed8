/*
 * Undoable auto-arrange of a custom map: the constructor records every child's current point, redo
 * asks the map to arrange itself and undo moves each child back, so the command has to be built
 * before the layout changes.
 */
package com.obmenix.isxc.maps.model.internal.commands;

import com.obmenix.isxc.maps.model.ICustomMapObservable;

import java.awt.Point;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.gef.commands.Command;

public class ArrangeObjectsInMapCommand extends Command {
    private final ICustomMapObservable customMap;

    private final Map<String, java.awt.Point> oldLocations = new HashMap<String, java.awt.Point>();

    public ArrangeObjectsInMapCommand(ICustomMapObservable customMap) {
        super("ArrangeObjectsInMapCommand");
        this.customMap = customMap;

        // Snapshot taken at construction, not at execute; points are kept as java.awt.Point and
        // turned into draw2d points on undo.
        Set<String> idsInMap = customMap.getChildrenIds();
        for (String string : idsInMap) {
            oldLocations.put(string, customMap.getMap().getPoint(string));
        }
    }

    @Override
    public void execute() {
        redo();
    }

    @Override
    public void redo() {

        customMap.autoArrangeDevices();

    }

    @Override
    public void undo() {
        Set<Map.Entry<String, java.awt.Point>> entrySet = oldLocations.entrySet();
        for (Map.Entry<String, java.awt.Point> entry : entrySet) {
            if (entry.getValue() != null) {
                customMap.moveObjectInMap(entry.getKey(), new org.eclipse.draw2d.geometry.Point(entry.getValue().x, entry.getValue().y));
            } else {
                // A child with no recorded point is moved to null rather than skipped.
                customMap.moveObjectInMap(entry.getKey(), null);
            }
        }
    }

}
