/*
 * Undoable change of the per-item label for selected map items. The constructor copies the map's
 * specific-label table, redo assigns the new label to all selected items at once and undo puts
 * back each item's own earlier label.
 */
package com.obmenix.isxc.maps.model.internal.commands;

import com.obmenix.isxc.maps.model.ICustomMapObservable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.gef.commands.Command;

public class ChangeCustomMapLabelsCommand extends Command {
    private final ICustomMapObservable customMap;
    private final Map<String, String> oldLabelMap = new HashMap<String, String>();
    private String newLabel;
    private Collection<String> selectedDevices;
    private boolean flippedGlobalEnablement;

    public ChangeCustomMapLabelsCommand(ICustomMapObservable customMap) {
        super("ChangeIconConfigurationCommand");
        this.customMap = customMap;

        for (String devId : customMap.getSpecificLabels().keySet()) {
            oldLabelMap.put(devId, customMap.getSpecificLabels().get(devId));
        }
    }

    @Override
    public void execute() {
        redo();
    }

    @Override
    public void redo() {
        // Giving items a label while labels are off globally turns them on and records that, so
        // undo can turn them off again.
        if (newLabel != null && !customMap.getLabelsEnabled()) {
            customMap.setLabelsEnabled(true);
            flippedGlobalEnablement = true;
        }
        customMap.setSpecificLabelForItems(selectedDevices, newLabel);
    }

    @Override
    public void undo() {
        // Items are restored one at a time because each may have had a different old label; an
        // item absent from the snapshot gets null. The single list is cleared and reused for each
        // item.
        Collection<String> ids = new ArrayList<String>();
        for (String itemId : selectedDevices) {
            ids.clear();
            ids.add(itemId);
            customMap.setSpecificLabelForItems(ids, oldLabelMap.get(itemId));
        }

        if (flippedGlobalEnablement) {
            customMap.setLabelsEnabled(false);
        }
    }

    public void setIconLabelId(String labelId) {
        newLabel = labelId;        
    }

    public void setSelectedItems(Collection<String> selectedDevices) {
        this.selectedDevices = selectedDevices;
        
    }

}
