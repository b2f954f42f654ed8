/*
 * Modal dialog that edits the global default icon settings stored on an editable custom map
 * fetched under a fixed id: icon width and height, small or large icons, whether labels show,
 * label orientation, and which device view column supplies the label text. createDialogArea builds
 * the widgets, then addListeners wires them to a Draw2D CustomDeviceLabel preview drawn on a
 * canvas, and only after that does initializeControls load the stored values. Size changes reach
 * the preview through modifySize, which rewrites one shared GridData. The map is written only by
 * save, which okPressed runs before the dialog closes.
 */
package com.obmenix.isxc.maps.ui.internal.dialogs;

import com.obmenix.isxc.device.model.device.IDeviceHelperService;
import com.obmenix.isxc.device.ui.columns.IDevicesViewColumn;
import com.obmenix.isxc.device.ui.services.IDeviceViewService;
import com.obmenix.isxc.maps.model.ICustomMapObservable;
import com.obmenix.isxc.maps.model.IMapService;
import com.obmenix.isxc.maps.ui.internal.Messages;
import com.obmenix.isxc.maps.ui.internal.figures.CustomDeviceLabel;
import com.obmenix.varlib.model.devices.Severity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.LightweightSystem;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.ui.PlatformUI;

/**
 * This class launches a dialog allowing the user to choose global defaults for
 * customizing icons on maps.
 */
public class DefaultMapIconSettingsDialog extends TitleAreaDialog {
    /**
     * Lower bound of both size sliders, in pixels.
     */
    private static final int MIN_SIZE = 26;
    /**
     * Upper bound of both sliders. No thumb is set, so SWT's default thumb of 10 makes 140 the
     * highest value a slider can reach.
     */
    private static final int MAX_SIZE = 150;

    /**
     * Fetched once in the constructor. initializeControls reads from it, and save writes to it and
     * passes the same object to saveMap.
     */
    private final ICustomMapObservable defaultMap;

    private Button smallIconButton;
    private Button largeIconButton;
    private Button showLabelsButton;
    private Button hLayoutButton;
    private Button vLayoutButton;
    private Canvas imageCanvas;

    private Slider widthSlider;
    private Slider heightSlider;

    // Label example
    private CustomDeviceLabel customDeviceLabel;

    /**
     * The canvas's layout data, kept so modifySize can change its size hints in place instead of
     * building new GridData each time.
     */
    private GridData gridData;

    // Icon images
    private Image smallImage;
    /**
     * Both images are fetched once in createDialogArea, and getIcon switches between them when the
     * size radios change.
     */
    private Image largeImage;

    /**
     * Lists the IDevicesViewColumn objects. Its selected column's id becomes the stored icon label
     * id in save.
     */
    private ComboViewer chooseIconCombo;

    // services
    private final IDeviceViewService deviceViewService;
    private final IMapService mapService;
    /**
     * Filled in createDialogArea and then used by initializeControls to turn stored column ids
     * back into combo entries, so that method has to run after this is set.
     */
    private Map<String, IDevicesViewColumn> idToDeviceViewColumnMap;

    /**
     * Default constructor for this dialog
     *
     * @param parentShell
     */
    public DefaultMapIconSettingsDialog(Shell parentShell) {
        super(parentShell);
        // Modal to the application, and resizable and maximizable, so the preview area can grow
        // when large sizes are chosen.
        setShellStyle(SWT.APPLICATION_MODAL | SWT.MAX | SWT.RESIZE);

        this.deviceViewService = (IDeviceViewService) PlatformUI.getWorkbench().getService(IDeviceViewService.class);
        this.mapService = (IMapService) PlatformUI.getWorkbench().getService(IMapService.class);
        // The map is loaded here so it exists before createDialogArea and initializeControls read
        // from it.
        this.defaultMap = mapService.getEditableCustomMap("defaultSettingsDeviceGroupId");//$NON-NLS-1$
    }

    // ======================================================================================================
    // Public API
    // ======================================================================================================

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.TitleAreaDialog#configureShell(org.eclipse.swt.widgets.Shell)
     */
    @Override protected void configureShell(Shell newShell) {
        // Sets the window caption. The title area heading is set separately in create.
        newShell.setText(Messages.defaultMapIconSettingsTitle);
        super.configureShell(newShell);
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#create()
     */
    @Override public void create() {
        // setTitle and setMessage have to follow super.create, since the title area widgets only
        // exist once create has built the dialog.
        super.create();
        setTitle(Messages.defaultMapIconSettingsTitle);
        setMessage(Messages.defaultMapIconSettingsMessage);
    }

    // ======================================================================================================
    // UI creation methods
    // ======================================================================================================

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    @SuppressWarnings("unchecked") @Override protected Control createDialogArea(Composite parent) {

        // Find service
        final IDeviceHelperService helperService = (IDeviceHelperService) PlatformUI.getWorkbench().getService(IDeviceHelperService.class);
        // Get images
        smallImage = helperService.getImage("UPS", false, false);//$NON-NLS-1$
        // The second argument selects the large variant, so this is the image that getIcon(true)
        // returns.
        largeImage = helperService.getImage("UPS", true, false);//$NON-NLS-1$

        Composite contents = new Composite(parent, SWT.NONE);
        contents.setLayout(new GridLayout(1, false));
        contents.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // Icon size selection group
        Group iconSizeGroup = new Group(contents, SWT.NONE);
        iconSizeGroup.setText(Messages.iconSizeLabel);
        iconSizeGroup.setLayout(new GridLayout(2, false));
        iconSizeGroup.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

        // Width slider
        Label iconWidth = new Label(iconSizeGroup, SWT.NONE);
        iconWidth.setText(Messages.widthLabel);
        iconWidth.setLayoutData(new GridData());
        widthSlider = new Slider(iconSizeGroup, SWT.NONE);
        // Sets the maximum before the minimum. The default range is 0 to 100, so either order
        // works for these bounds.
        widthSlider.setMaximum(MAX_SIZE);
        widthSlider.setMinimum(MIN_SIZE);
        widthSlider.setIncrement(1);
        widthSlider.setLayoutData(new GridData());

        // Height slider
        Label iconHeight = new Label(iconSizeGroup, SWT.NONE);
        iconHeight.setText(Messages.heightLabel);
        iconHeight.setLayoutData(new GridData());
        heightSlider = new Slider(iconSizeGroup, 2048);
        heightSlider.setMaximum(MAX_SIZE);
        heightSlider.setMinimum(MIN_SIZE);
        heightSlider.setIncrement(1);
        heightSlider.setLayoutData(new GridData());

        // Small icon
        smallIconButton = new Button(iconSizeGroup, SWT.RADIO);
        smallIconButton.setText(Messages.smallIconsLabel);
        GridData gridDataSmall = new GridData();
        // Spans both columns of the group so each radio button sits on its own row under the two
        // slider rows.
        gridDataSmall.horizontalSpan = 2;
        smallIconButton.setLayoutData(gridDataSmall);

        // Large icon
        largeIconButton = new Button(iconSizeGroup, SWT.RADIO);
        largeIconButton.setText(Messages.largeIconsLabel);
        GridData gridDataLarge = new GridData();
        gridDataLarge.horizontalSpan = 2;
        largeIconButton.setLayoutData(gridDataLarge);

        // Group for configuration of labels around the icon
        Group labelsGroup = new Group(contents, SWT.NONE);
        labelsGroup.setText(Messages.iconLabelsLabel);
        labelsGroup.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        labelsGroup.setLayout(new GridLayout(2, false));

        showLabelsButton = new Button(labelsGroup, SWT.CHECK);
        showLabelsButton.setText(Messages.showLabelsOptionLabel);
        GridData gridData2 = new GridData();
        showLabelsButton.setLayoutData(gridData2);

        // Enable combobox
        showLabelsButton.addSelectionListener(new SelectionListener() {
            @Override public void widgetDefaultSelected(SelectionEvent e) {
            }

            // This listener only enables or disables the dependent controls. addListeners adds a
            // second listener to the same checkbox that updates the preview, and both run on each
            // click.
            @Override public void widgetSelected(SelectionEvent e) {
                // Disabled controls keep their selection, and save still writes their values when
                // labels are hidden.
                hLayoutButton.setEnabled(showLabelsButton.getSelection());
                vLayoutButton.setEnabled(showLabelsButton.getSelection());
                chooseIconCombo.getCombo().setEnabled(showLabelsButton.getSelection());
            }
        });

        // Choose icon combo
        chooseIconCombo = new ComboViewer(labelsGroup, SWT.NONE | SWT.READ_ONLY);
        // Lets the combo take the sorted collection built below as its input directly.
        chooseIconCombo.setContentProvider(new ArrayContentProvider());
        chooseIconCombo.getCombo().setLayoutData(new GridData());
        chooseIconCombo.getCombo().setVisibleItemCount(10);

        chooseIconCombo.setLabelProvider(new LabelProvider() {
            /**
             * {@inheritDoc}
             */
            @Override public String getText(Object element) {
                if (element instanceof IDevicesViewColumn) {
                    IDevicesViewColumn column = (IDevicesViewColumn) element;
                    return column.getColumnTitle();
                }
                // Anything that is not a column shows as an empty entry.
                return "";//$NON-NLS-1$
            }
        });

        Collection<Object> input = new ArrayList<Object>();
        idToDeviceViewColumnMap = this.deviceViewService.getIdToDeviceViewColumnMap();
        if (!idToDeviceViewColumnMap.isEmpty()) {
            input.addAll(idToDeviceViewColumnMap.values());
        }
        // The cast is valid because input is an ArrayList. Titles are compared in lower case, so
        // "alarm", "Battery" and "Zone" stay in that order, whereas a plain compareTo would put
        // both capitalised titles before "alarm".
        Collections.sort((List<Object>) input, new Comparator<Object>() {
            @Override public int compare(Object first, Object second) {
                String label1 = "";//$NON-NLS-1$
                String label2 = "";//$NON-NLS-1$
                if (first instanceof IDevicesViewColumn) {
                    label1 = ((IDevicesViewColumn) first).getColumnTitle();
                }
                if (second instanceof IDevicesViewColumn) {
                    label2 = ((IDevicesViewColumn) second).getColumnTitle();
                }
                return label1.toLowerCase().compareTo(label2.toLowerCase());
            }
        });
        // Input is set only after sorting, so the combo shows the sorted order.
        chooseIconCombo.setInput(input);

        // Horizontal label rotation
        hLayoutButton = new Button(labelsGroup, SWT.RADIO);
        hLayoutButton.setText(Messages.horizontalLabel);
        hLayoutButton.setLayoutData(new GridData());
        // Vertical label rotation
        vLayoutButton = new Button(labelsGroup, SWT.RADIO);
        vLayoutButton.setText(Messages.verticalLabel);
        vLayoutButton.setLayoutData(new GridData());

        // Holds the preview caption and canvas. modifySize packs and lays out this composite as
        // the canvas's parent.
        Composite dummyComposite = new Composite(contents, SWT.NONE);
        dummyComposite.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        dummyComposite.setLayout(new GridLayout(1, false));

        // Example of selected icon and text
        Label previewLabel = new Label(dummyComposite, SWT.NONE);
        previewLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        previewLabel.setText(Messages.iconPreviewLabel);

        imageCanvas = new Canvas(dummyComposite, SWT.NONE);
        // Kept in the field so later size changes can adjust its widthHint and heightHint.
        gridData = new GridData(SWT.BEGINNING, SWT.BEGINNING, true, true);
        imageCanvas.setLayoutData(gridData);
        // Create the LWS and set up the contents
        LightweightSystem lws = new LightweightSystem();
        // The LightweightSystem draws the Draw2D figure on the SWT canvas, with customDeviceLabel
        // as its root figure.
        lws.setControl(imageCanvas);
        customDeviceLabel = new CustomDeviceLabel();
        lws.setContents(customDeviceLabel);

        // Setup listeners
        addListeners();
        // Initialize controls
        initializeControls();

        return contents;
    }

    /**
     * Attach listeners for various buttons and text boxes
     */
    private void addListeners() {

        // Show labels
        showLabelsButton.addSelectionListener(new SelectionListener() {
            @Override public void widgetDefaultSelected(SelectionEvent e) {
                // unused
            }

            @Override public void widgetSelected(SelectionEvent e) {
                // Uses the combo's visible text, which is the selected column title, as the
                // preview label text.
                customDeviceLabel.setLabel(chooseIconCombo.getCombo().getText(), showLabelsButton.getSelection());
                // Reapplies the current slider sizes and lays out the preview again after the
                // label change.
                modifySize(widthSlider.getSelection(), heightSlider.getSelection());
            }
        });

        // Vertical/Horizontal text
        SelectionListener textListener = new SelectionListener() {
            @Override public void widgetDefaultSelected(SelectionEvent e) {
                // unused
            }

            // SWT sends selection events to both the radio being deselected and the one being
            // selected, so this runs twice per switch. It reads vLayoutButton's state, so both
            // runs give the same result.
            @Override public void widgetSelected(SelectionEvent e) {
                customDeviceLabel.setIsVerticalText(vLayoutButton.getSelection());
                modifySize(widthSlider.getSelection(), heightSlider.getSelection());
            }
        };
        vLayoutButton.addSelectionListener(textListener);
        hLayoutButton.addSelectionListener(textListener);

        // Big/small icons
        SelectionListener iconListener = new SelectionListener() {
            @Override public void widgetDefaultSelected(SelectionEvent e) {
                // unused
            }

            @Override public void widgetSelected(SelectionEvent e) {
                // Passes the large flag to the preview and swaps in the matching image before
                // resizing.
                customDeviceLabel.setIsLargeIcons(largeIconButton.getSelection());
                customDeviceLabel.setIcon(getIcon(largeIconButton.getSelection()));
                modifySize(widthSlider.getSelection(), heightSlider.getSelection());

            }
        };
        smallIconButton.addSelectionListener(iconListener);
        largeIconButton.addSelectionListener(iconListener);

        // Size sliders
        SelectionListener sizeListener = new SelectionListener() {
            @Override public void widgetDefaultSelected(SelectionEvent e) {
                // unused
            }

            // Both sliders share this listener, and it always reads both values, so moving one
            // slider keeps the other dimension.
            @Override public void widgetSelected(SelectionEvent e) {
                modifySize(widthSlider.getSelection(), heightSlider.getSelection());
            }
        };
        widthSlider.addSelectionListener(sizeListener);
        heightSlider.addSelectionListener(sizeListener);

        chooseIconCombo.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override public void selectionChanged(SelectionChangedEvent event) {
                // Only the text changes here, and the preview is not resized.
                customDeviceLabel.setLabel(chooseIconCombo.getCombo().getText(), showLabelsButton.getSelection());
            }
        });
    }

    /**
     * Get an appropriately-sized icon image
     * 
     * @param isLarge <code>true</code> if the device is large, <code>false</code> if the device is small
     * @return the {@link Image} for the device icon
     */
    private Image getIcon(boolean isLarge) {
        // Chooses between the two images loaded in createDialogArea without reloading them.
        if (isLarge) {
            return largeImage;
        } else {
            return smallImage;
        }
    }

    /**
     * Initialize controls to their initial values
     * 
     */
    private void initializeControls() {
        // Map label initialization
        String deviceLabel = Messages.defaultDeviceLabel;
        // Placeholder text. The combo selection set further down fires the listener added in
        // addListeners, which replaces this with the selected column title.
        customDeviceLabel.setLabel(deviceLabel, defaultMap.getMap().getShowLabels());

        // Stored as horizontal, so the vertical flag for the preview is its negation.
        customDeviceLabel.setIsVerticalText(!defaultMap.getMap().isLabelHorizontal());
        customDeviceLabel.setBorder(new LineBorder(1));

        if (defaultMap.getIsLargeIcons()) {
            customDeviceLabel.setIcon(largeImage);
        } else {
            customDeviceLabel.setIcon(smallImage);
        }
        // The preview always shows CRITICAL severity, whatever the real devices' state is.
        customDeviceLabel.setSeverity(Severity.CRITICAL);
        customDeviceLabel.setIsLargeIcons(defaultMap.getIsLargeIcons());

        // Toggle buttons
        smallIconButton.setSelection(!defaultMap.getMap().useLargeIcons());
        largeIconButton.setSelection(defaultMap.getMap().useLargeIcons());
        showLabelsButton.setSelection(defaultMap.getMap().getShowLabels());
        hLayoutButton.setSelection(defaultMap.getMap().isLabelHorizontal());
        vLayoutButton.setSelection(!defaultMap.getMap().isLabelHorizontal());
        // Setting a button's selection in code fires no SWT listener, so the enabled state has to
        // be copied from the checkbox by hand here, and again for the combo at the end.
        hLayoutButton.setEnabled(showLabelsButton.getSelection());
        vLayoutButton.setEnabled(showLabelsButton.getSelection());

        // Set icon height/width
        heightSlider.setSelection(defaultMap.getIconHeight());
        // SWT clamps a selection outside the slider's range, so a stored width of 200 shows as
        // 140.
        widthSlider.setSelection(defaultMap.getIconWidth());
        // Gives the preview its stored size at once, because no slider event fires during
        // initialization.
        modifySize(defaultMap.getMap().getIconWidth(), defaultMap.getMap().getIconHeight());

        // Icon label
        IDevicesViewColumn defaultColumn = idToDeviceViewColumnMap.get("com.obmenix.isxc.device.ui.devicelabelcolumn");//$NON-NLS-1$
        // Selects the standard device label column first. A stored label id replaces it only when
        // that id is found in the column map, so an unknown id leaves the default selected.
        chooseIconCombo.setSelection(new StructuredSelection(defaultColumn));
        String labelId = defaultMap.getMap().getIconLabelId();
        if (labelId != null) {
            IDevicesViewColumn iDevicesViewColumn = idToDeviceViewColumnMap.get(labelId);
            if (iDevicesViewColumn != null)
                chooseIconCombo.setSelection(new StructuredSelection(iDevicesViewColumn));
        }
        chooseIconCombo.getCombo().setEnabled(showLabelsButton.getSelection());
    }

    /**
     * Apply changes to map example
     * 
     * @param width - int
     * @param height - int
     */
    private void modifySize(int width, int height) {
        // Sizes are in pixels, so width 60 and height 40 ask the layout for a 60 by 40 canvas.
        gridData.widthHint = width;
        gridData.heightHint = height;
        imageCanvas.setLayoutData(gridData);
        // pack resizes the parent composite to the new hints, and layout then repositions its
        // children within the new size.
        imageCanvas.getParent().pack(true);
        imageCanvas.getParent().layout(true);
    }

    /**
     * This will save all the user chosen settings for the map.
     */
    private void save() {
        // Get combo selection
        IDevicesViewColumn customIconLabel = ((IDevicesViewColumn) (((StructuredSelection) chooseIconCombo.getSelection()).getFirstElement()));

        // Save to map
        defaultMap.setIsLargeIcons(largeIconButton.getSelection());
        // Reads the checkbox directly, so the stored flag matches what the user last ticked.
        defaultMap.setLabelsEnabled(showLabelsButton.getSelection());
        // Only the horizontal radio is read. When vertical is selected, this stores false.
        defaultMap.setLabelHorizontal(hLayoutButton.getSelection());
        defaultMap.setIconHeight(heightSlider.getSelection());
        defaultMap.setIconWidth(widthSlider.getSelection());
        // Stores the column id, not its title, so initializeControls can find the column again
        // through idToDeviceViewColumnMap.
        defaultMap.setIconLabelId(customIconLabel.getColumnId());

        // Persists the edited map through the map service.
        mapService.saveMap(defaultMap);
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#okPressed()
     */
    @Override protected void okPressed() {
        // BusyIndicator runs save on the UI thread with a busy cursor. This must happen before
        // super.okPressed, which closes the dialog and disposes the widgets that save reads.
        BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
            @Override public void run() {
                save();
            }
        });
        // Closes the dialog with the OK return code once the settings are saved.
        super.okPressed();
    }

}
