/*
 * Label provider for device groups: groups get a folder image, and the root group shows the
 * service's root label instead of its own label. A group is checked against the device-group
 * permission verifier for bot configuration, and groups that fail are drawn in italic with a
 * colour blended from the list background and foreground. The provider owns its image and blended
 * colour and releases both in dispose.
 */
package com.obmenix.isxc.compositesensors.ui.wizards;

import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.isxc.permissions.model.IPermissionsService;
import com.obmenix.isxc.widgetutils.ColorPalette;
import com.obmenix.varlib.model.devices.DeviceGroup;
import com.obmenix.varlib.model.security.Permission;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class GroupListLabelProvider extends ColumnLabelProvider implements IFontProvider, IColorProvider
{
    private final ImageDescriptor groupFolder = AbstractUIPlugin
            .imageDescriptorFromPlugin(
                    "com.obmenix.isxc.compositesensors.ui",
                    "resources/images/closed_folder.gif");
    /**
     * Created once in the constructor from the plugin image descriptor and shared by all groups;
     * dispose releases it.
     */
    private final Image groupImage;
    
    private final IDeviceGroupService groupService;
    private final IPermissionsService permissionService;
    
    /**
     * Created lazily on the first group without permission and then shared; stays null if every
     * group passes, so dispose only frees it when it exists.
     */
    private Color alreadySelectedColor = null;
    
    public GroupListLabelProvider()
    {
        super();
        groupImage = groupFolder.createImage();
        permissionService = (IPermissionsService)PlatformUI.getWorkbench().getService(IPermissionsService.class);
        groupService = (IDeviceGroupService)PlatformUI.getWorkbench().getService(IDeviceGroupService.class);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.jface.viewers.ColumnLabelProvider#dispose()
     */
    @Override
    public void dispose()
    {
        if (groupImage != null)
        {
            groupImage.dispose();
        }
        
        if (alreadySelectedColor != null)
        {
            alreadySelectedColor.dispose();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.jface.viewers.ColumnLabelProvider#getImage(java.lang.Object)
     */
    @Override
    public Image getImage(Object element)
    {
        Image result = null;
        if (element instanceof DeviceGroup)
        {
            result = groupImage;
        }
        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.jface.viewers.ColumnLabelProvider#getText(java.lang.Object)
     */
    @Override
    public String getText(Object element)
    {
        String result = null;
        if (element instanceof DeviceGroup)
        {
            DeviceGroup group = (DeviceGroup) element;
            // The root group ignores its own label and shows the service's root label. Elements
            // that are not DeviceGroup get null.
            if (groupService.isRoot(group))
            {
                result = groupService.getRootLabel();
            }
            else
            {
                result = group.getLabel();
            }
        }
        return result;
    }

    @Override
    public Font getFont(Object element)
    {
        Font result = null;
        
        // Casts without a type check, so every element must be a DeviceGroup; any other element
        // throws ClassCastException here and in getForeground. A null result keeps the default
        // font.
        if (!hasAdminPermission((DeviceGroup) element))
        {
            result = JFaceResources.getFontRegistry().getItalic((JFaceResources.DEFAULT_FONT)); 
        }
        
        return result;
    }
    
    @Override
    public Color getForeground(Object element)
    {
        Color result = null;
        
        if (!hasAdminPermission((DeviceGroup) element))
        {
            /* 
             * Created once; it is not updated if the user changes the theme.
             */
            if (alreadySelectedColor == null)
            {

                // Display.getCurrent() is only non-null on the UI thread, so this must run there.
                // The colour is blended once from the list background and foreground.
                RGB background = Display.getCurrent()
                        .getSystemColor(SWT.COLOR_LIST_BACKGROUND).getRGB();
                RGB forground = Display.getCurrent()
                        .getSystemColor(SWT.COLOR_LIST_FOREGROUND).getRGB();
                alreadySelectedColor = ColorPalette.getInstance()
                        .getBlendedColor(background, forground, 50);
            }
            
            result = alreadySelectedColor;
        }

        return result;
    }
    
    /**
     * Asks the device-group verifier whether the bot-configuration permission holds for this
     * group. True means the group is drawn normally, and false means italic with the blended
     * colour.
     */
    private boolean hasAdminPermission(DeviceGroup group)
    {
        final Map<String, Object> params = new HashMap<>();
        params.put("permParam", Permission.PERM_BOT_CONFIG.toString());
        params.put("selectedObject", group);
        
        if (permissionService.hasPermission("com.obmenix.isxc.device.model.deviceGroupPermissionsVerifier", params))
        {
            return true;
        }
        
        return false;
    }
}
