/*
 * Undoable change of icon size, large-icon mode and label orientation. The constructor records the
 * four current values, the factory sets the four new ones, execute applies them only when at least
 * one differs, and undo always writes the recorded values back.
 */
package com.obmenix.isxc.maps.model.internal.commands;

import com.obmenix.isxc.maps.model.ICustomMapObservable;

import org.eclipse.gef.commands.Command;

public class ChangeIconConfigurationCommand extends Command {
    private final ICustomMapObservable customMap;
    
    private final boolean oldIsLargeIcons;
    private final boolean oldIsLabelHorizontal;
    private final int oldIconHeight;
    private final int oldIconWidth;
    /**
     * New values start as false and zero until their setters run, so an unset field counts as a
     * change whenever the map held something else.
     */
    private boolean newIsLargeIcons;

    private boolean newIsLabelHorizontal;

    private int newIconHeight;

    private int newIconWidth;
    
    public ChangeIconConfigurationCommand(ICustomMapObservable customMap) {
        super("ChangeIconConfigurationCommand");
        this.customMap = customMap;
        
        oldIsLargeIcons = customMap.getIsLargeIcons();
        oldIsLabelHorizontal = customMap.getIsLabelsHorizontal();
        oldIconHeight = customMap.getIconHeight();
        oldIconWidth = customMap.getIconWidth();
    }

    /**
     * Compares each old value with its new one and returns true if any of the four differ, for
     * example when only the height goes from 32 to 48.
     */
    public boolean hasChanged() {
        boolean result = false;
        if (oldIsLargeIcons != newIsLargeIcons) {
            result = true;
        }
        if (oldIsLabelHorizontal != newIsLabelHorizontal) {
            result = true;
        }
        if (oldIconHeight != newIconHeight) {
            result = true;
        }
        if (oldIconWidth != newIconWidth) {
            result = true;
        }
        return result;
    }
    
    @Override
    public void execute() {
        // An unchanged configuration fires no setters on the map; undo still writes the old
        // values, which equal the current ones in that case.
        if (hasChanged()) {
            redo();
        }
    }
    
    @Override
    public void redo() {
        customMap.setIsLargeIcons(newIsLargeIcons);
        customMap.setLabelHorizontal(newIsLabelHorizontal);
        customMap.setIconHeight(newIconHeight);
        customMap.setIconWidth(newIconWidth);
        
    }
    public void setIsLargeIcons(boolean isLargeIcons) {
        newIsLargeIcons = isLargeIcons;
        
    }
    public void setIsLabelHorizontal(boolean isLabelHorizontal) {
        newIsLabelHorizontal = isLabelHorizontal;
        
    }
    public void setIconHeight(int height) {
        newIconHeight = height;
        
    }
    public void setIconWidth(int width) {
        newIconWidth = width;
    }
    
    @Override
    public void undo() {
        customMap.setIsLargeIcons(oldIsLargeIcons);
        customMap.setLabelHorizontal(oldIsLabelHorizontal);
        customMap.setIconHeight(oldIconHeight);
        customMap.setIconWidth(oldIconWidth);
    }

}
