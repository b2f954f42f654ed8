package com.obmenix.isxc.maps.ui.internal.parts;

import com.obmenix.isxc.device.model.device.ISeverityHelperService;
import com.obmenix.isxc.maps.model.ICustomMapObservable;
import com.obmenix.isxc.maps.model.events.IIconChangedListener;
import com.obmenix.isxc.maps.model.events.IPositionChangedListener;
import com.obmenix.isxc.maps.ui.Activator;
import com.obmenix.varlib.impl.PersistentImpl;
import com.obmenix.varlib.model.devices.Severity;

import java.util.Collections;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PlatformUI;

/**
 * GEF Edit Part for our custom maps.
 */
public abstract class BaseEditPart extends AbstractGraphicalEditPart
{
    private final ICustomMapObservable map;
    private final PartPositionListener positionListener;
    private final IconListener iconListener;
    /**
     * getModel returns this field.
     */
    private Object model;

    /**
     * Constructor.
     * 
     * @param map The map of devices.
     */
    public BaseEditPart(ICustomMapObservable map)
    {
        this.map = map;
        positionListener = new PartPositionListener();
        iconListener = new IconListener();
    }

    @Override
    public void activate()
    {
        // Each part registers its own listeners on the shared map. Deactivate removes them so the
        // map no longer refreshes a removed part.
        map.addPositionChangedListener(positionListener);
        map.addIconChangedListener(iconListener);
        super.activate();
    }

    @Override
    public void deactivate()
    {
        map.removePositionChangedListener(positionListener);
        map.removeIconChangedListener(iconListener);
        super.deactivate();
    }

    /**
     * @return The custom map model.
     */
    protected ICustomMapObservable getMap()
    {
        return map;
    }

    @Override
    public void setModel(Object model)
    {
        this.model = model;
        super.setModel(model);
    }

    @Override
    public Object getModel()
    {
        return model;
    }

    @Override
    protected abstract IFigure createFigure();

    @Override
    protected void refreshVisuals()
    {
        if ((getMap() != null) && (getModel() != null) )
        {
            // The model must be a PersistentImpl. Its id is the key for the location on the map,
            // and a null location leaves the figure where it is.
            Point point = getMap().getLocation(((PersistentImpl)getModel()).getId());
            if (point != null)
            {
                // Size comes from the map's icon settings. For example, point (40, 60) with 32x32
                // icons gives bounds (40, 60, 32, 32).
                Rectangle bounds = new Rectangle(point.x, point.y, getMap().getIconWidth(), getMap().getIconHeight());

                IFigure figure = getFigure();
                figure.setBounds(bounds);
                updateVisuals((IFigure)getFigure());

                // The parent's layout constraint is kept equal to the figure bounds, so the parent
                // lays the figure out at the same place.
                if (getParent() != null)
                {
                    ((GraphicalEditPart)getParent()).setLayoutConstraint(this, getFigure(), bounds);
                }
            }
        }
    }

    /**
     * Decorate the given image with a severity decoration
     * 
     * @param image the image to decorate
     * @param isLargeIcons true if icons should be large
     * @param severity the severity of the device
     * @param isMaintenanceMode true if the device for which to get the decorated image is in maintenance mode and we want to decorate the image with
     *        the maintenance mode icon instead of a severity decoration.
     * @param deviceType the type of device
     * @return the decorated image
     */
    protected Image decorateContainer(Image image, boolean isLargeIcons, Severity severity, boolean isMaintenanceMode, String deviceType)
    {
        Image decoratedImage = image;
        if (getModel() != null && (severity != null || isMaintenanceMode))
        {
            ImageDescriptor imgdesc = null;
            // Decoration edge in pixels: 12 for small icons, 16 for large.
            int scale = 12;
            if (isLargeIcons)
            {
                scale = 16;
            }
            
            // The key holds device type, severity value or "maintenance", and scale with no
            // separator. For example, "rack", severity 3 and scale 16 give "rack:316". The
            // identity hash of the base image is appended after "@", so each base image gets
            // its own cached decoration.
            String key = null;
            if (isMaintenanceMode)
            {
                key = makeMaintenanceModeKey(deviceType, scale);
            }
            else
            {
                key = makeKey(deviceType, severity.getValue(), scale);
            }
            key = key + "@" + System.identityHashCode(image);
            ImageRegistry imageRegistry = Activator.getDefault().getImageRegistry();
            // Decorated images are built only on a cache miss. The registry owns them, so callers
            // must not dispose the returned image.
            if (imageRegistry.get(key) == null)
            {
                ISeverityHelperService severityService = (ISeverityHelperService)PlatformUI.getWorkbench().getService(ISeverityHelperService.class);
                
                if (isMaintenanceMode)
                {
                    imgdesc = severityService.getMaintenanceModeImageDescriptor();
                } else {
                    // No need for decoration if None, Normal or informational
                    if (severity.equals(Severity.NONE) || severityService.isNormal(severity) || severityService.isInformational(severity))
                    {
                        // Nothing is cached for these severities, so the check repeats on every
                        // call and the undecorated image is returned as is.
                        return image;
                    }
                    imgdesc = severityService.getImageDescriptor(severity);
                }

                if (imgdesc != null)
                {
                    // The overlay is scaled to scale x scale pixels, e.g. 16x16 for large icons.
                    imgdesc = ImageDescriptor.createFromImageData(imgdesc.getImageData().scaledTo(scale, scale));
                    // Index 3 of the five slots is the bottom-right position in
                    // DecorationOverlayIcon.
                    DecorationOverlayIcon doi =
                        new DecorationOverlayIcon(image, new ImageDescriptor[] { null, null, null, imgdesc, null });
                    imageRegistry.put(key, doi.createImage());
                }
            }

            // Null when a miss found no descriptor, since nothing was put under the key.
            decoratedImage = imageRegistry.get(key);
        }

        return decoratedImage;
    }

    private String makeKey(String base, int severityInt, int scale)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(base);
        sb.append(":").append(severityInt);
        sb.append(scale);

        return sb.toString();
    }
    
    private String makeMaintenanceModeKey(String base, int scale)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(base);
        sb.append(":").append("maintenance");
        sb.append(scale);
        
        return sb.toString();
    }

    @Override
    protected List getModelChildren()
    {
        // These parts have no child edit parts.
        return Collections.EMPTY_LIST;
    }

    public abstract void updateVisuals(IFigure figure);

    @Override
    protected void createEditPolicies()
    {
        // does nothing.
    }

    /**
     * @return The id of the model object.
     */
    public String getModelId()
    {
        // The model must be a PersistentImpl. A null model throws.
        return ((PersistentImpl)model).getId();
    }

    /**
     * To track change in position, for either devices or groups.
     */
    private class PartPositionListener implements IPositionChangedListener
    {

        /**
         * {@inheritDoc}
         */
        public void devicePositionChanged(String id, Point position)
        {
            // Every part gets every position event and reacts only to its own id.
            if (getModelId().equals(id))
            {
                refreshVisuals();
            }
        }

    }

    /**
     * When the icon configuration is updated.
     */
    private class IconListener implements IIconChangedListener
    {

        /**
         * {@inheritDoc}
         */
        public void iconConfigurationChanged(int iconStyle, Object value)
        {
            // Any icon change refreshes, because icon width and height set the bounds.
            refreshVisuals();
        }

    }

}
