/*
 * Undoable change of the map-wide label switch and label id. The constructor records both, execute
 * applies the new pair only when hasChanged finds a difference, and undo writes the recorded pair
 * back.
 */
package com.obmenix.isxc.maps.model.internal.commands;

import com.obmenix.isxc.maps.model.ICustomMapObservable;

import org.eclipse.gef.commands.Command;

public class ChangeMapIconLabelCommand extends Command {
    private final ICustomMapObservable customMap;
    private final boolean oldIsLabelEnabled;
    /**
     * Defaults to false until setIsLabelsEnabled runs, so an unset value turns labels off when the
     * map had them on.
     */
    private boolean newIsLabelEnabled;
    private final String oldIconLabelId;
    private String newIconLabelId;

    public ChangeMapIconLabelCommand(ICustomMapObservable customMap) {
        super("ChangeIconConfigurationCommand");
        this.customMap = customMap;
        oldIsLabelEnabled = customMap.getLabelsEnabled();
        oldIconLabelId = customMap.getIconLabelId();

    }

    public boolean hasChanged() {
        boolean result = false;
        if (oldIsLabelEnabled != newIsLabelEnabled) {
            result = true;
        }
        // Null-safe comparison: null against null counts as unchanged, while null against any id,
        // or the reverse, counts as changed.
        if (oldIconLabelId == null ? newIconLabelId != null : !oldIconLabelId.equals(newIconLabelId)) {
            result = true;
        }
        return result;
    }

    @Override
    public void execute() {
        if (hasChanged()) {
            redo();
        }
    }

    @Override
    public void redo() {
        // Switch and id are always written together, even if only one of them differs.
        customMap.setLabelsEnabled(newIsLabelEnabled);
        customMap.setIconLabelId(newIconLabelId);

    }

    public void setIsLabelsEnabled(boolean isLabelsEnabled) {
        newIsLabelEnabled = isLabelsEnabled;

    }

    @Override
    public void undo() {
        customMap.setLabelsEnabled(oldIsLabelEnabled);
        customMap.setIconLabelId(oldIconLabelId);
    }

    public void setIconLabelId(String labelId) {
        newIconLabelId = labelId;        
    }
}
