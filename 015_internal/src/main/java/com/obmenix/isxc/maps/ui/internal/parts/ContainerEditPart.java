/*
 * Acts as the top-level GEF edit part of a custom map. It owns the background image and figure,
 * turns the viewer control's bounds into layout calls on the map, and supplies the map's child ids
 * as child models. activate loads a background if needed, runs a sorted layout, and registers this
 * part with the map, the map service and the viewer control; deactivate removes each registration
 * and disposes the image. Map events then lead to refreshVisuals, refreshChildren or a new layout.
 * In edit mode, dragging a child becomes a move command from the map service's command factory.
 */
package com.obmenix.isxc.maps.ui.internal.parts;

import com.obmenix.isxc.maps.model.ICustomMapCommandFactory;
import com.obmenix.isxc.maps.model.ICustomMapObservable;
import com.obmenix.isxc.maps.model.IMapService;
import com.obmenix.isxc.maps.model.events.IAddRemoveObjectToMapListener;
import com.obmenix.isxc.maps.model.events.IIconChangedListener;
import com.obmenix.isxc.maps.model.events.IMapBackgroundChangedListener;
import com.obmenix.isxc.maps.model.events.IMapLayoutChangedListener;
import com.obmenix.isxc.maps.ui.internal.Messages;
import com.obmenix.isxc.maps.ui.internal.figures.MapBackgroundFigure;
import com.obmenix.isxc.maps.ui.internal.views.editmode.IEditModeManager;
import com.obmenix.varlib.model.devices.DeviceGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.draw2d.FreeformLayout;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Layer;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.RootEditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.editpolicies.RootComponentEditPolicy;
import org.eclipse.gef.editpolicies.XYLayoutEditPolicy;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * GEF Edit Part for custom maps.
 */
public class ContainerEditPart extends AbstractGraphicalEditPart implements IMapBackgroundChangedListener,
    IMapLayoutChangedListener, IAddRemoveObjectToMapListener, IIconChangedListener, Observer
{
    private final ICustomMapObservable map;
    private final ControlListener controlListener;
    private final IMapService mapService;
    /**
     * The image is owned by this part: refreshVisuals disposes it before loading a new one, and
     * deactivate disposes the last one.
     */
    private Image currentImage;
    /**
     * Stays true until the first paint, which runs one sorted layout and then clears it.
     */
    protected boolean flag = true;
    private Layer layer;

    /**
     * Constructor.
     * 
     * @param map The map of devices.
     */
    public ContainerEditPart(ICustomMapObservable map, IMapService mapService)
    {
        this.map = map;
        this.mapService = mapService;
        currentImage = getMapImage();

        // Resizing the viewer control lays the map out again without sorting.
        controlListener = new ControlListener()
        {
            public void controlMoved(ControlEvent e)
            {
                // do nothing
            }

            public void controlResized(ControlEvent e)
            {
                update(false);
            }

        };

    }

    /**
     * An image file set on the map comes first. Without one, the map service generates a
     * background for the map's device group, but only when the map has background info; otherwise
     * the result is null.
     */
    private Image getMapImage()
    {
        Image result = null;

        File selectedFile = map.getBackgroundImageFile();
        if (selectedFile != null)
        {
            try
            {
                ImageLoader loader = new ImageLoader();
                ImageData[] loaderData = loader.load(selectedFile.getPath());
                // The previous image is disposed only once the file yields at least one frame, and
                // the first frame becomes the new image.
                if ((loaderData != null) && (loaderData.length > 0))
                {
                	if (currentImage != null)
                	{
                		currentImage.dispose();
                		currentImage = null;
                	}
                	result = new Image(Display.getCurrent(), loader.data[0]);
                }
            }
            catch (Exception e)
            {
                // We ignore exceptions, if there is a problem with the image no image is returned
            }
            catch (SWTError swtError)
            {
                // When an SWTError occurs, it is shown to the user in an error dialog and the
                // method returns null.
                MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), Messages.errorTitle,
                    Messages.imageTooLargeForOSMessage);
            }

        }
        else if (map.getMapBackgroundInfo() != null)
        {
            result = mapService.createBackgroundImage(map.getMap().getDeviceGroupId());
        }

        return result;
    }



    @Override
    public void activate()
    {
        // If the constructor found no image, activation falls back to the map service's generated
        // background for the device group.
        if (currentImage == null)
        {
            currentImage = mapService.createBackgroundImage(map.getMap().getDeviceGroupId());
        }
        // The sorted layout runs before any listener is added. getViewer() must already be set,
        // because its control is used on the next line.
        update(true);
        getViewer().getControl().addControlListener(controlListener);
        if (map != null)
        {
            map.addMapBackgroundChangedListener(this);
            map.addMapLayoutChangedListener(this);
            map.addIconChangedListener(this);
            map.addDeviceAddRemoveListener(this);
            mapService.addGroupUpdatedListener(this);
        }
        super.activate();
    }

    @Override
    public void deactivate()
    {
        if (currentImage != null) {
            currentImage.dispose();
            currentImage = null;
        }
        // These removals match the additions in activate. Because the image was disposed, a
        // reactivated part starts from activate's generated-background fallback until
        // refreshVisuals loads the file again.
        getViewer().getControl().removeControlListener(controlListener);
        if (map != null)
        {
            map.removeMapBackgroundChangedListener(this);
            map.removeMapLayoutChangedListener(this);
            map.removeIconChangedListener(this);
            map.removeDeviceAddRemoveListener(this);
            mapService.removeGroupUpdatedListener(this);
        }
        super.deactivate();
    }

    @Override
    protected IFigure createFigure()
    {
        // The anonymous subclass hooks the first paint to run a sorted layout through flag, then
        // paints as usual.
        MapBackgroundFigure figure = new MapBackgroundFigure(currentImage)
        {
            @Override
            public void paintFigure(Graphics graphics)
            {
                if (flag)
                {
                    update(true);
                    flag = false;
                }
                super.paintFigure(graphics);
            }
        };
        figure.setLayoutManager(new FreeformLayout());

        // The layer's bounds follow the background image's width and height whenever an image is
        // set.
        layer = new Layer();
        figure.add(layer);
        
        updateVisuals(figure);

        figure.setOpaque(false);
        return figure;
    }

    /**
     * Lays out the map's objects within the viewer control's bounds, converting the SWT rectangle
     * to a draw2d one. It does nothing while the map, the viewer or its control is missing. For
     * example, a control of 800 by 600 at 0,0 passes Rectangle(0, 0, 800, 600).
     */
    public void update(boolean sortPositions)
    {
        if ((map != null) && (getViewer() != null) && (getViewer().getControl() != null))
        {
            Rectangle bounds = getViewer().getControl().getBounds();
            map.layout(0, new org.eclipse.draw2d.geometry.Rectangle(bounds.x, bounds.y, bounds.width, bounds.height),
                sortPositions);
        }
    }

    @Override
    protected void refreshVisuals()
    {
    	// The old image is disposed before reloading, so a map whose background was removed ends
    	// up with no image.
    	if (currentImage != null) {
    		currentImage.dispose();
    		currentImage = null;
    	}
        currentImage = getMapImage();
        MapBackgroundFigure figure = (MapBackgroundFigure)getFigure();
        if (figure != null)
        {
        	// The image is shown and the layer sized to it only when the map's background style is
        	// 2; with any other style the figure gets no image, though the style is still passed
        	// on.
        	if (currentImage != null && map.getBackgroundStyle() == 2) {
        		figure.setImage(currentImage);
        		layer.setBounds(new org.eclipse.draw2d.geometry.Rectangle(0, 0, currentImage.getImageData().width, currentImage.getImageData().height));
        	} else {
        		figure.setImage(null);
        	}
        	figure.setStyle(map.getBackgroundStyle());
            figure.repaint();
        }
        super.refreshVisuals();
    }

    /**
     * Used once while the figure is built; unlike refreshVisuals, it sets the image without
     * checking the background style.
     */
    private void updateVisuals(MapBackgroundFigure figure)
    {
        if (currentImage != null)
        {
            figure.setImage(currentImage);
            figure.setStyle(map.getBackgroundStyle());
            layer.setBounds(new org.eclipse.draw2d.geometry.Rectangle(0, 0, currentImage.getImageData().width, currentImage.getImageData().height));
        }
        
        figure.repaint();
    }

    @Override
    protected void createEditPolicies()
    {

        installEditPolicy("PrimaryDrag Policy", new XYLayoutEditPolicy()
        {

            @Override
            protected Command createChangeConstraintCommand(ChangeBoundsRequest request, EditPart child,
                Object constraint)
            {
                IEditModeManager manager = (IEditModeManager)PlatformUI.getWorkbench().getService(IEditModeManager.class);
                // Outside edit mode, or for a child or constraint of another kind, the base policy
                // decides.
                if (!((child instanceof BaseEditPart) && (constraint instanceof org.eclipse.draw2d.geometry.Rectangle)) || !manager.getIsEditMode())
                {
                    return super.createChangeConstraintCommand(request, child, constraint);
                }
                org.eclipse.draw2d.geometry.Rectangle rect = (org.eclipse.draw2d.geometry.Rectangle)constraint;
                // A drop left of or above the origin returns null, which GEF treats as a move that
                // cannot be carried out.
                if (rect.x < 0 || rect.y < 0) {
                    return null;
                }
                ICustomMapCommandFactory commandFactory = mapService.getCommandFactory();
                BaseEditPart ep = (BaseEditPart)child;
                // The command is built from the map, the child's model id and the rectangle's
                // top-left point, so only the location is kept and not the size.
                Command command = commandFactory.moveObjectOnMap(map, ep.getModelId(), rect.getLocation());
                return command;
            }

            @Override
            protected Command createChangeConstraintCommand(EditPart child, Object constraint)
            {
                // This overload, like getCreateCommand, returns null, so this policy makes no
                // command here and offers no creation.
                return null;
            }

            @Override
            protected EditPolicy createChildEditPolicy(EditPart child)
            {
                return new DeviceEditPolicy();
            }

            @Override
            protected Command getCreateCommand(CreateRequest request)
            {
                return null;
            }

            @Override
            protected IFigure getFeedbackLayer()
            {
                // Drag feedback is drawn on the viewer's primary layer.
                return getLayer("Primary Layer");
            }
        });

        // The root component policy is installed only when this part's parent is the root edit
        // part.
        if (getParent() instanceof RootEditPart)
        {
            installEditPolicy("ComponentEditPolicy", new RootComponentEditPolicy());
        }
    }

    @Override
    protected List getModelChildren()
    {
        // Returns a new list of the map's child ids; each id becomes the model of a child edit
        // part.
        return new ArrayList<>(map.getChildrenIds());
    }

    public void mapBackgroundChanged()
    {
        refreshVisuals();
    }

    public void mapLayoutChanged(String deviceGroupId)
    {
        update(true);
    }

    @Override
    protected void addChild(EditPart child, int index)
    {
        // A null child is skipped and never passed to the base class.
        if (child != null)
        {
            super.addChild(child, index);
        }
    }

    public void objectAddedToMap(Object object, Point location)
    {
        // An object added without a location is placed by the map within the control's bounds and
        // then laid out without sorting. An object that has a location keeps it, and only the
        // children are refreshed.
        if (location == null)
        {
            Rectangle bounds = getViewer().getControl().getBounds();
            map.placeObject(object, new org.eclipse.draw2d.geometry.Rectangle(bounds.x, bounds.y, bounds.width,
                bounds.height));
            if (location == null || (location != null && location.x == -1  && location.y == -1)) {
                update(false);
            }
        }

        refreshChildren();
    }

    public void objectRemoved(String id)
    {
        // Children are refreshed first, so the removed part is gone before the layout runs.
        refreshChildren();
        update(false);
    }

    /**
     * {@inheritDoc}
     */
    public void iconConfigurationChanged(int iconStyle, Object value)
    {
        update(false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void update(Observable o, Object arg)
    {
        if (arg instanceof DeviceGroup)
        {
            final DeviceGroup group = (DeviceGroup)arg;
            // Only an update for this map's own group is handled; the model is cast to DeviceGroup
            // for the id comparison.
            if (((DeviceGroup)group).getId().equals(((DeviceGroup)getModel()).getId()))
            {
                // The work is queued to run later on the display thread, where the model and
                // layout can touch the figure and control.
                Display.getDefault().asyncExec(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Only update while the workbench is still running when the UI thread handles this event.
                        if (PlatformUI.isWorkbenchRunning())
                        {
                            // The new group object replaces the model before the sorted layout
                            // runs. An exception from the layout is swallowed, so the queued
                            // runnable ends quietly.
                            setModel(group);
                            
                            // update the map's layout
                            try
                            {
                                update(true);
                            }
                            catch (Exception e)
                            {
                                // ignored
                            }
                        }
                    }
                });
            }
        }
        
    }
}
