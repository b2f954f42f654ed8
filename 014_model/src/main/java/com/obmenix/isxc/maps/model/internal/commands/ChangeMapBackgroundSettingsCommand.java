/*
 * Undoable change of a map's background image file, image info and style. The constructor records
 * the three current values; redo applies the new ones and undo writes the recorded ones back.
 */
package com.obmenix.isxc.maps.model.internal.commands;

import com.obmenix.isxc.maps.model.ICustomMapObservable;
import com.netbotz.model.map.MapBackgroundImage;

import java.io.File;

import org.eclipse.gef.commands.Command;

public class ChangeMapBackgroundSettingsCommand extends Command {
    private final ICustomMapObservable customMap;
    private final File oldFile;
    private File newFile;
    private final int oldBackgroundStyle;
    private MapBackgroundImage newImageInfo;
    private final MapBackgroundImage oldImageInfo;
    private int newBackgroundStyle;

    public ChangeMapBackgroundSettingsCommand(ICustomMapObservable customMap) {
        super("ChangeMapBackgroundSettingsCommand");
        this.customMap = customMap;
        oldFile = customMap.getBackgroundImageFile();
        oldImageInfo = customMap.getMapBackgroundInfo();
        oldBackgroundStyle = customMap.getBackgroundStyle();
    }

    @Override
    public void execute() {
        redo();
    }
    
    @Override
    public void redo() {
        try {
			// If any setter throws, the file and image info are both cleared; the style is set
			// last, so it is applied only when both earlier setters succeed.
			customMap.setMapBackground(newImageInfo);
			customMap.setBackgroundImageFile(newFile);
			customMap.setBackgroundStyle(newBackgroundStyle);
		} catch (Exception e) {
			customMap.setBackgroundImageFile(null);
			customMap.setMapBackground(null);
		}
        
    }

    public void setFile(File file) {
        newFile = file;
        
    }

    public void setBackgroundStyle(int style) {
        newBackgroundStyle = style;
    }

    public void setBackgroundInfo(MapBackgroundImage imageInfo) {
        newImageInfo = imageInfo;
        
    }

    @Override
    public void undo() {
        // Undo sets the file before the style and image info, a different order from redo.
        customMap.setBackgroundImageFile(oldFile);
        customMap.setBackgroundStyle(oldBackgroundStyle);
        customMap.setMapBackground(oldImageInfo);
    }
}
