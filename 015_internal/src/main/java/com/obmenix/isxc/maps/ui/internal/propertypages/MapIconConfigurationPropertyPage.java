/*
 * Builds a workbench property page that edits the background style and device-icon appearance of
 * the map selected in the map view, with a live preview of each. createContents finds the selected
 * map and a read-only default map, builds the controls and wires their listeners, then
 * initializeControls loads the map's current values and records them as a baseline. hasChanged
 * compares the controls with that baseline and with originalSelection, and performOk runs save
 * under a busy cursor, which executes commands on the map view's CommandStack and moves the
 * baseline forward. Validation goes through an ObservableErrorList that this page observes, so
 * adding or removing a warning calls update, which sets the page's validity and the Apply button.
 */
package com.obmenix.isxc.maps.ui.internal.propertypages;

import com.obmenix.isxc.device.model.device.IDeviceHelperService;
import com.obmenix.isxc.maps.model.ICustomMapCommandFactory;
import com.obmenix.isxc.maps.model.ICustomMapObservable;
import com.obmenix.isxc.maps.model.IMapService;
import com.obmenix.isxc.maps.ui.internal.Messages;
import com.obmenix.isxc.maps.ui.internal.figures.CustomDeviceLabel;
import com.obmenix.isxc.maps.ui.internal.views.MapEditorView;
import com.obmenix.isxc.widgetutils.ObservableErrorList;
import com.obmenix.varlib.model.devices.Severity;

import java.io.File;
import java.util.Collection;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.LightweightSystem;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * Property page for the map background style and the device icon size and
 * label orientation of the selected map.
 */
@SuppressWarnings("javadoc")
public class MapIconConfigurationPropertyPage extends PropertyPage implements IWorkbenchPropertyPage, Observer {
	/**
	 * Lower bound for both icon size sliders; their selections are passed to modifySize as the
	 * preview canvas width and height hints.
	 */
	private static final int MIN_SIZE = 26;
	private static final int MAX_SIZE = 150;

	/**
	 * Warnings are keyed by id, so adding the same id twice keeps one entry. The page registers
	 * itself as observer in createContents, so every change here reaches update.
	 */
	private final ObservableErrorList errorList = new ObservableErrorList();

	private final CustomBackgroundSelectionListener selectionListener = new CustomBackgroundSelectionListener();

	private final ChooseImageSelectionListener chooseButtonSelectionListener = new ChooseImageSelectionListener();

	/**
	 * Map being edited, taken from the MapEditorView selection in createContents; it stays null
	 * when that view is not found.
	 */
	private ICustomMapObservable customMap;

	/**
	 * Read-only map stored under the default-settings group id; only setDefaults reads it.
	 */
	private ICustomMapObservable defaultMap;

	// Icon size
	private Button smallIconButton;

	private Button largeIconButton;

	// Text orientation
	private Button hLayoutButton;

	private Button vLayoutButton;

	/**
	 * Hosts the draw2d device label preview; its size follows the gridData hints.
	 */
	private Canvas imageCanvas;

	private Canvas backgroundPreviewCanvas;

	private Slider widthSlider;

	private Slider heightSlider;

	private CustomDeviceLabel customDeviceLabel;

	/**
	 * Layout data shared with imageCanvas; modifySize rewrites its hints to resize the preview.
	 */
	private GridData gridData;

	private Button customMapButton;

	private Button noneButton;

	private Button gridButton;

	private Button chooseImageButton;

	/**
	 * Kept so the listeners can reach the shell for their dialogs.
	 */
	private Composite parent;

	/**
	 * UPS icons from the device helper service, small and large, swapped into the preview by
	 * getIcon.
	 */
	private Image smallImage;

	private Image largeImage;

	private IMapService mapService;

	// values as last loaded or saved
	private boolean oldIsLargeIcon;

	/**
	 * With the other old fields, the baseline that hasChanged compares against; set by
	 * initializeControls and again by save.
	 */
	private boolean oldIsHorizontalLabel;

	private int oldWidth;

	private int oldHeight;

	/**
	 * Set only by the choose-image listener, so it is null until a file is picked on this page;
	 * checkOk warns about that when the custom background is selected, and save passes it to
	 * changeMapBackgroundSettings.
	 */
	protected File selectedFile;

	/**
	 * Image drawn in the background preview; when null, the preview paints empty and Save image
	 * stays disabled.
	 */
	private Image displayImage = null;

	/**
	 * Set when a new image has loaded, so hasChanged reports a change even if the radio selection
	 * is unchanged; save clears it.
	 */
	private boolean choseDifferentImage = false;

	// Add all supported filetypes to this array.
	private final String[] supportedExtensions = { "*.bmp;*.gif;*.jpg;*.jpeg;*.png" };

	/**
	 * Holds the data of the last image loaded by the chooser, which the save-image handler writes
	 * out; that handler builds it from displayImage when it is still null.
	 */
	public ImageLoader loader;

	/**
	 * Result of the last save, read by performOk after the busy indicator returns.
	 */
	private boolean saveSucceeded;

	/**
	 * Background radio button that was selected when the page opened or at the last save.
	 */
	private Button originalSelection;

	/**
	 * Enabled only while the custom background is selected and an image is shown.
	 */
	private Button saveImageButton;

	/**
	 * Creates the page controls
	 * 
	 * @param parent
	 *            The parent composite
	 * @return The created controls
	 */
	@Override
	protected Control createContents(Composite parent) {
		PlatformUI.getWorkbench().getHelpSystem()
				.setHelp(parent, "com.obmenix.isxc.device.ui.MapIconConfigurationPropertyPageContextId");
		// The icons are fetched first because initializeControls, called at the end, puts them in
		// the preview.
		IDeviceHelperService helperService = (IDeviceHelperService) PlatformUI.getWorkbench().getService(
				IDeviceHelperService.class);
		smallImage = helperService.getImage("UPS", false, false);
		largeImage = helperService.getImage("UPS", true, false);
		// When the map view is not open or is another kind of view, customMap keeps its null
		// value.
		IViewPart findView = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.findView("com.obmenix.isxc.maps.ui.mapview");
		if (findView instanceof MapEditorView) {
			customMap = ((MapEditorView) findView).getSelectedMap();
		}
		mapService = (IMapService) PlatformUI.getWorkbench().getService(IMapService.class);
		defaultMap = mapService.getReadOnlyCustomMap("defaultSettingsDeviceGroupId");

		// Registering before any warning is added lets the first warning change the page's
		// validity.
		errorList.addObserver(this);
		this.parent = parent;
		final Composite contents = new Composite(parent, SWT.NONE);
		contents.setLayout(new GridLayout(1, false));
		contents.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Background style section
		Group chooseMapStyleGroup = new Group(contents, SWT.NONE);
		chooseMapStyleGroup.setLayout(new GridLayout(3, false));
		chooseMapStyleGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		chooseMapStyleGroup.setText(Messages.mapBackground);

		customMapButton = new Button(chooseMapStyleGroup, SWT.RADIO);
		customMapButton.setText(Messages.customBackgroundLabel);
		customMapButton.addSelectionListener(selectionListener);

		chooseImageButton = new Button(chooseMapStyleGroup, SWT.PUSH);
		chooseImageButton.setText(Messages.chooseImageButton);
		chooseImageButton.addSelectionListener(chooseButtonSelectionListener);

		// The preview spans three rows of the three-column group, next to the three radio buttons,
		// with a fixed 100x100 size hint.
		backgroundPreviewCanvas = new Canvas(chooseMapStyleGroup, SWT.DOUBLE_BUFFERED | SWT.BORDER | SWT.READ_ONLY);
		GridData backgroundGridData = new GridData(SWT.END, SWT.CENTER, true, true);
		backgroundGridData.horizontalSpan = 1;
		backgroundGridData.verticalSpan = 3;
		backgroundGridData.heightHint = 100;
		backgroundGridData.widthHint = 100;
		backgroundPreviewCanvas.setLayoutData(backgroundGridData);
		backgroundPreviewCanvas.addPaintListener(new PaintListener() {

			@Override
			public void paintControl(PaintEvent e) {
				// If we have not chosen an image yet draw an empty background
				if (displayImage == null) {
					// Fills with the GC's current background; the color set afterwards affects
					// only later drawing in this paint.
					Rectangle bounds = backgroundPreviewCanvas.getBounds();
					e.gc.fillRectangle(0, 0, bounds.width, bounds.height);
					e.gc.setBackground(ColorConstants.listBackground);
				} else {
					paintImage(e);
				}
			}

			void paintImage(PaintEvent event) {
				// The preview is 100x100 so scale the image to that size
				ImageData scaledBackground = displayImage.getImageData().scaledTo(100, 100);
				Image scaledImage = new Image(Display.getCurrent(), scaledBackground);

				event.gc.drawImage(scaledImage, 0, 0);
				event.gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
				scaledImage.dispose();
			}
		});

		noneButton = new Button(chooseMapStyleGroup, SWT.RADIO);
		noneButton.setText(Messages.defaultBackgroundLabel);
		noneButton.addSelectionListener(selectionListener);
		GridData noneData = new GridData(SWT.BEGINNING, SWT.BOTTOM, false, false);
		noneData.horizontalSpan = 2;
		noneButton.setLayoutData(noneData);

		gridButton = new Button(chooseMapStyleGroup, SWT.RADIO);
		gridButton.setText(Messages.gridBackgroundLabel);
		gridButton.addSelectionListener(selectionListener);
		GridData gridButtonData = new GridData(SWT.BEGINNING, SWT.TOP, false, false);
		gridButtonData.horizontalSpan = 2;
		gridButton.setLayoutData(gridButtonData);

		saveImageButton = new Button(chooseMapStyleGroup, SWT.PUSH);
		saveImageButton.setText(Messages.saveImageButton);
		GridData saveData = new GridData(SWT.END, SWT.BOTTOM, false, false);
		saveData.horizontalSpan = 3;
		saveData.widthHint = 100;
		saveImageButton.setLayoutData(saveData);

		saveImageButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// do nothing
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Without an image there is nothing to write, so the click does nothing.
				if (displayImage != null && displayImage.getImageData() != null) {
					FileDialog fileChooserDialog = new FileDialog(parent.getShell(), SWT.SAVE);
					fileChooserDialog.setFilterExtensions(supportedExtensions);

					String chosenFile = fileChooserDialog.open();
					try {
						if (chosenFile != null) {
							// We got here with a copy of the data, so instantiate the loader with the data
							if (loader == null && displayImage != null && displayImage.getImageData() != null) {
								loader = new ImageLoader();
								loader.data = new ImageData[] { displayImage.getImageData() };
							}
							// The output format comes from the extension in any letter case; a
							// name without a supported extension shows an error.
							String lowerFile = chosenFile.toLowerCase(Locale.ROOT);
							// For example "Map.PNG" lowercases to "map.png" and is written as PNG,
							// while "map.tif" reaches the error dialog.
							if (lowerFile.endsWith(".bmp")) {
								loader.save(chosenFile, SWT.IMAGE_BMP);
							} else if (lowerFile.endsWith(".jpg") || lowerFile.endsWith(".jpeg")) {
								loader.save(chosenFile, SWT.IMAGE_JPEG);
							} else if (lowerFile.endsWith(".png")) {
								loader.save(chosenFile, SWT.IMAGE_PNG);
							} else if (lowerFile.endsWith(".gif")) {
								loader.save(chosenFile, SWT.IMAGE_GIF);
							} else {
								MessageDialog.openError(parent.getShell(), Messages.errorTitle,
										Messages.unsupportedImageFormatMessage);
							}
						}
					} catch (Exception error) {
						// Any failure while writing, including a failure inside loader.save, is
						// reported with the same unsupported-format message.
						MessageDialog.openError(parent.getShell(), Messages.errorTitle,
								Messages.unsupportedImageFormatMessage);
					}
				}
			}
		});

		// The Default buttons composite
		Composite defaultButtonComp = new Composite(contents, SWT.NONE);
		// Two-column composite that gets no children here.
		defaultButtonComp.setLayout(new GridLayout(2, false));
		defaultButtonComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));

		// Icon Size Sub-section
		Group iconSizeGroup = new Group(contents, SWT.NONE);
		iconSizeGroup.setText(Messages.iconSizeLabel);
		iconSizeGroup.setLayout(new GridLayout(2, false));
		iconSizeGroup.setLayoutData(new GridData(SWT.FILL, GridData.BEGINNING, true, false));

		Label iconWidth = new Label(iconSizeGroup, SWT.NONE);
		iconWidth.setText(Messages.widthLabel);
		iconWidth.setLayoutData(new GridData());
		// The width slider is created without a border and the height slider with one; both share
		// the same range and step.
		widthSlider = new Slider(iconSizeGroup, SWT.NONE);
		widthSlider.setMaximum(MAX_SIZE);
		widthSlider.setMinimum(MIN_SIZE);
		widthSlider.setIncrement(1);
		widthSlider.setLayoutData(new GridData());

		Label iconHeight = new Label(iconSizeGroup, SWT.NONE);
		iconHeight.setText(Messages.heightLabel);
		iconHeight.setLayoutData(new GridData());
		heightSlider = new Slider(iconSizeGroup, SWT.BORDER);
		heightSlider.setMaximum(MAX_SIZE);
		heightSlider.setMinimum(MIN_SIZE);
		heightSlider.setIncrement(1);
		heightSlider.setLayoutData(new GridData());

		smallIconButton = new Button(iconSizeGroup, SWT.RADIO);
		smallIconButton.setText(Messages.smallIconsLabel);
		GridData gridDataSmall = new GridData();
		gridDataSmall.horizontalSpan = 2;
		smallIconButton.setLayoutData(gridDataSmall);

		largeIconButton = new Button(iconSizeGroup, SWT.RADIO);
		largeIconButton.setText(Messages.largeIconsLabel);
		GridData gridDataLarge = new GridData();
		gridDataLarge.horizontalSpan = 2;
		largeIconButton.setLayoutData(gridDataLarge);

		// Label orientation group area, add 2 radio buttons
		Group labelsGroup = new Group(contents, SWT.NONE);
		labelsGroup.setText(Messages.iconOrientationLabel);
		labelsGroup.setLayoutData(new GridData(SWT.FILL, GridData.BEGINNING, true, false));
		labelsGroup.setLayout(new GridLayout(2, false));

		hLayoutButton = new Button(labelsGroup, SWT.RADIO);
		hLayoutButton.setText(Messages.horizontalLabel);
		hLayoutButton.setLayoutData(new GridData());
		vLayoutButton = new Button(labelsGroup, SWT.RADIO);
		vLayoutButton.setText(Messages.verticalLabel);
		vLayoutButton.setLayoutData(new GridData());

		// Icon preview section
		Composite dummyComposite = new Composite(contents, SWT.NONE);
		dummyComposite.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		dummyComposite.setLayout(new GridLayout(1, false));

		Label previewLabel = new Label(dummyComposite, SWT.NONE);
		previewLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		previewLabel.setText(Messages.iconPreviewLabel);

		// Fixed canvas and a labeled rectangle on it (preview label).
		imageCanvas = new Canvas(dummyComposite, SWT.NONE);
		gridData = new GridData(SWT.BEGINNING, SWT.BEGINNING, true, true);
		imageCanvas.setLayoutData(gridData);

		// The LightweightSystem draws the draw2d figure on the SWT canvas; the label is its only
		// content, so the canvas size bounds the preview.
		final LightweightSystem lws = new LightweightSystem();
		lws.setControl(imageCanvas);

		customDeviceLabel = new CustomDeviceLabel();
		lws.setContents(customDeviceLabel);

		// Both calls need every control built; initializeControls also relies on the icons and
		// customMap set above.
		addListeners();
		initializeControls();

		return contents;
	}

	/**
	 * Switches the preview figure, both radio pairs and both sliders together; the layout buttons
	 * are set a second time when enabling, with the same value.
	 */
	protected void setButtonsEnabled(boolean enabled) {
		customDeviceLabel.setEnabled(enabled);
		smallIconButton.setEnabled(enabled);
		largeIconButton.setEnabled(enabled);
		hLayoutButton.setEnabled(enabled);
		vLayoutButton.setEnabled(enabled);
		if (enabled) {
			hLayoutButton.setEnabled(enabled);
			vLayoutButton.setEnabled(enabled);
		}
		heightSlider.setEnabled(enabled);
		widthSlider.setEnabled(enabled);
	}

	/**
	 * Every listener ends by reapplying the current slider values through modifySize, so the
	 * preview is resized after an orientation or icon change as well.
	 */
	private void addListeners() {
		SelectionListener textListener = new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// nothing
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Both orientation buttons share this listener, which reads the current selection
				// instead of the event source, so it gives the same result whichever button fired.
				customDeviceLabel.setIsVerticalText(vLayoutButton.getSelection());
				modifySize(widthSlider.getSelection(), heightSlider.getSelection());
			}
		};
		vLayoutButton.addSelectionListener(textListener);
		hLayoutButton.addSelectionListener(textListener);

		SelectionListener iconListener = new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// nothing
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The label's large-icon flag and its image are both switched, keeping the flag
				// and the drawn icon in step.
				customDeviceLabel.setIsLargeIcons(largeIconButton.getSelection());
				customDeviceLabel.setIcon(getIcon(largeIconButton.getSelection()));
				modifySize(widthSlider.getSelection(), heightSlider.getSelection());
			}
		};
		smallIconButton.addSelectionListener(iconListener);
		largeIconButton.addSelectionListener(iconListener);

		SelectionListener sizeListener = new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// nothing
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				modifySize(widthSlider.getSelection(), heightSlider.getSelection());
			}
		};
		widthSlider.addSelectionListener(sizeListener);
		heightSlider.addSelectionListener(sizeListener);
	}

	/**
	 * For example, sliders at 60 and 40 give a 60x40 preview area; packing and laying out the
	 * canvas's parent makes the composite take the new hints instead of keeping its old size.
	 */
	private void modifySize(int width, int height) {
		gridData.widthHint = width;
		gridData.heightHint = height;
		imageCanvas.setLayoutData(gridData);
		imageCanvas.getParent().pack(true);
		imageCanvas.getParent().layout(true);
	}

	/**
	 * The defaults button exists only once super.createControl has built the page, so it is hidden
	 * afterwards.
	 */
	@Override
	public void createControl(Composite parent) {
		super.createControl(parent);
		getDefaultsButton().setVisible(false);
	}

	/**
	 * Sets the controls to the values of the default map settings
	 */
	protected void setDefaults() {
		// label of the device
		String deviceLabel = Messages.defaultDeviceLabel;
		// Mirrors the icon part of initializeControls using defaultMap; the baseline and the
		// background are left alone, so hasChanged then reports any difference from the loaded
		// values.
		customDeviceLabel.setLabel(deviceLabel, defaultMap.getMap().getShowLabels());
		// placing
		customDeviceLabel.setIsVerticalText(!defaultMap.getMap().isLabelHorizontal());
		// border
		customDeviceLabel.setBorder(new LineBorder(1));

		// initial image
		if (defaultMap.getIsLargeIcons()) {
			customDeviceLabel.setIcon(largeImage);
		} else {
			customDeviceLabel.setIcon(smallImage);
		}

		// severity
		customDeviceLabel.setSeverity(Severity.CRITICAL);

		customDeviceLabel.setIsLargeIcons(defaultMap.getIsLargeIcons());
		smallIconButton.setSelection(!defaultMap.getMap().useLargeIcons());
		largeIconButton.setSelection(defaultMap.getMap().useLargeIcons());
		hLayoutButton.setSelection(defaultMap.getMap().isLabelHorizontal());
		vLayoutButton.setSelection(!defaultMap.getMap().isLabelHorizontal());
		heightSlider.setSelection(defaultMap.getIconHeight());
		widthSlider.setSelection(defaultMap.getIconWidth());

		modifySize(defaultMap.getMap().getIconWidth(), defaultMap.getMap().getIconHeight());
	}

	/**
	 * Loads customMap into the controls. A custom background takes its image from the map service
	 * when background info exists, otherwise from the stored file; a load failure leaves
	 * displayImage null and the preview empty.
	 */
	private void initializeControls() {
		// background groups: 2 = custom image, 0 = default, 1 = grid
		if (customMap != null && customMap.getBackgroundStyle() == 2) {
			customMapButton.setSelection(true);
			originalSelection = customMapButton;
			if (customMap.getMapBackgroundInfo() != null) {

				IMapService mapModel = ((IMapService) PlatformUI.getWorkbench().getService(IMapService.class));
				displayImage = mapModel.createBackgroundImage(customMap.getMap().getDeviceGroupId());

			} else if (customMap.getBackgroundImageFile() != null) {
				try {
					// This local loader hides the field, which stays null until the chooser or the
					// save-image handler sets it.
					ImageLoader loader = new ImageLoader();
					ImageData[] loaderData = loader.load(customMap.getBackgroundImageFile().getPath());
					if ((loaderData != null) && (loaderData.length > 0)) {
						// Only the first frame the loader read is shown.
						displayImage = new Image(Display.getCurrent(), loader.data[0]);
					}
				} catch (Exception e) {
					// do nothing
				}
			}
		} else if (customMap.getBackgroundStyle() == 0) {
			noneButton.setSelection(true);
			originalSelection = noneButton;
		} else if (customMap.getBackgroundStyle() == 1) {
			gridButton.setSelection(true);
			originalSelection = gridButton;
		}
		// Passing false updates enablement without running checkOk, so no file warning appears on
		// opening even though selectedFile is still null.
		enableWidgets(false);

		// icon size group
		// label of the device
		String deviceLabel = Messages.defaultDeviceLabel;
		customDeviceLabel.setLabel(deviceLabel, customMap.getMap().getShowLabels());
		// placing
		customDeviceLabel.setIsVerticalText(!customMap.getMap().isLabelHorizontal());
		// border
		customDeviceLabel.setBorder(new LineBorder(1));

		// initial image
		if (customMap.getIsLargeIcons()) {
			customDeviceLabel.setIcon(largeImage);
		} else {
			customDeviceLabel.setIcon(smallImage);
		}

		// severity
		customDeviceLabel.setSeverity(Severity.CRITICAL);

		customDeviceLabel.setIsLargeIcons(customMap.getIsLargeIcons());
		smallIconButton.setSelection(!customMap.getMap().useLargeIcons());
		largeIconButton.setSelection(customMap.getMap().useLargeIcons());
		hLayoutButton.setSelection(customMap.getMap().isLabelHorizontal());
		vLayoutButton.setSelection(!customMap.getMap().isLabelHorizontal());
		heightSlider.setSelection(customMap.getIconHeight());
		widthSlider.setSelection(customMap.getIconWidth());

		modifySize(customMap.getMap().getIconWidth(), customMap.getMap().getIconHeight());

		// save old values
		oldIsLargeIcon = largeIconButton.getSelection();
		// The baseline is read back from the controls after loading, so hasChanged is false until
		// the user edits something.
		oldIsHorizontalLabel = hLayoutButton.getSelection();
		oldWidth = widthSlider.getSelection();
		oldHeight = heightSlider.getSelection();
	}

	private Image getIcon(boolean isLarge) {
		if (isLarge) {
			return largeImage;
		}
		return smallImage;
	}

	/**
	 * True when a background radio other than originalSelection is selected, a new image was
	 * loaded, or the icon size, orientation or either slider differs from the baseline. Width 60
	 * at open, dragged to 75 and back to 60, counts as unchanged.
	 */
	private boolean hasChanged() {
		boolean result = false;

		// Background style changed
		if (noneButton.getSelection() && (noneButton != originalSelection)) {
			result = true;
		} else if (gridButton.getSelection() && (gridButton != originalSelection)) {
			result = true;
		} else if (customMapButton.getSelection() && (customMapButton != originalSelection)) {
			result = true;
		}

		// We changed image files
		if (choseDifferentImage) {
			result = true;
		}

		if (oldIsLargeIcon != largeIconButton.getSelection()) {
			result = true;
		}
		if (oldIsHorizontalLabel != hLayoutButton.getSelection()) {
			result = true;
		}
		if (oldWidth != widthSlider.getSelection()) {
			result = true;
		}
		if (oldHeight != heightSlider.getSelection()) {
			result = true;
		}
		return result;
	}

	/**
	 * Runs in two phases. The icon settings command is always executed on the map view's command
	 * stack, which is skipped when the view is not open, and then the baseline is updated. Because
	 * the baseline now matches the controls, the later hasChanged call is true only for a
	 * background change or a new image.
	 */
	private void save() {

		// change icon settings
		IMapService mapService = ((IMapService) PlatformUI.getWorkbench().getService(IMapService.class));
		Command command = mapService.getCommandFactory().changeIconSettings(customMap,
				largeIconButton.getSelection(), hLayoutButton.getSelection(), widthSlider.getSelection(),
				heightSlider.getSelection());
		MapEditorView mapView = (MapEditorView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.findView("com.obmenix.isxc.maps.ui.mapview");
		if (null != mapView) {
			CommandStack commandStack = (CommandStack) mapView.getAdapter(CommandStack.class);
			commandStack.execute(command);

		}
		oldIsLargeIcon = largeIconButton.getSelection();
		oldIsHorizontalLabel = hLayoutButton.getSelection();
		oldWidth = widthSlider.getSelection();
		oldHeight = heightSlider.getSelection();

		// change background settings
		this.saveSucceeded = true;
		// Stays 0 when the default background is selected; the grid branch sets 1 and the custom
		// branch 2.
		int style = 0;
		if (this.hasChanged()) {
			ICustomMapCommandFactory commandFactory = mapService.getCommandFactory();
			command = null;
			if (customMapButton.getSelection()) {
				originalSelection = customMapButton;
				style = 2;
				command = commandFactory.changeMapBackgroundSettings(customMap, selectedFile, style);
				// A failure here sets saveSucceeded to false, so performOk returns false and the
				// page stays open; originalSelection has already moved to the custom button.
				try {
					if (null != mapView) {
						CommandStack commandStack = (CommandStack) mapView.getAdapter(CommandStack.class);
						commandStack.execute(command);
					}
				} catch (Exception e) {
					this.saveSucceeded = false;
					MessageDialog.openError(Display.getDefault().getActiveShell(), Messages.error,
							Messages.errorSavingImage);
					// The saved image was invalid, so don't leave it displayed
					this.displayImage = null;
				}
				this.choseDifferentImage = false;

			} else {
				if (gridButton.getSelection()) {
					style = 1;
					originalSelection = gridButton;
				} else if (noneButton.getSelection()) {
					originalSelection = noneButton;
				}
				command = commandFactory.changeMapBackgroundSettings(customMap, selectedFile, style);
				if (null != mapView) {
					CommandStack commandStack = (CommandStack) mapView.getAdapter(CommandStack.class);
					commandStack.execute(command);
				}
				// After a grid or default save, displayImage is null, so the preview paints empty
				// on its next repaint.
				this.displayImage = null;
				this.choseDifferentImage = false;
			}
		}
	}

	/**
	 * Called when the user presses OK. Saves the changed settings.
	 * 
	 * @return false if saving the settings failed.
	 */
	@Override
	public boolean performOk() {

		// save runs only when something changed; it is wrapped so the busy cursor shows while the
		// commands execute.
		if (hasChanged()) {
			BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
				@Override
				public void run() {
					save();
				}
			});
			// A failed custom background command leaves this false and keeps the dialog open;
			// otherwise the normal OK handling runs.
			if (this.saveSucceeded) {
				return super.performOk();
			}
			return false;
		}
		return super.performOk();
	}

	/**
	 * With the flag false, nothing is checked. Since selectedFile is set only by the chooser,
	 * selecting the custom background before picking a file on this page adds the warning, and the
	 * error list then notifies update.
	 */
	private void checkOk(boolean checkOk) {
		if (checkOk) {
			if (selectedFile == null && customMapButton.getSelection()) {
				this.errorList.addWarning("SELECT_FILE_ERROR", Messages.selectFileWarningMessage);
			} else {
				this.errorList.removeWarning("SELECT_FILE_ERROR");
			}
		}
	}

	/**
	 * Shared by the three background radio buttons; each selection refreshes enablement and runs
	 * the file check.
	 */
	private class CustomBackgroundSelectionListener implements SelectionListener {

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
			// do nothing, we want selection only
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			enableWidgets(true);
		}

	}

	/**
	 * The chooser and the preview follow the custom button, and Save image also needs an image to
	 * be shown.
	 */
	private void enableWidgets(boolean checkOk) {
		chooseImageButton.setEnabled(customMapButton.getSelection());
		backgroundPreviewCanvas.setEnabled(customMapButton.getSelection());
		saveImageButton.setEnabled(customMapButton.getSelection() && displayImage != null);

		checkOk(checkOk);
	}

	/**
	 * Opens a file dialog at the folder of the last chosen file, loads the chosen image into the
	 * preview and flags it as a change.
	 */
	private class ChooseImageSelectionListener implements SelectionListener {

		private String path;

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
			// do nothing, we want selection only
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			// With no earlier file, the dialog gets an empty filter path.
			if (selectedFile == null) {
				path = "";
			} else {
				path = selectedFile.getParent();
			}
			FileDialog fileChooserDialog = new FileDialog(parent.getShell());

			fileChooserDialog.setFilterPath(path);
			fileChooserDialog.setFilterExtensions(supportedExtensions);

			String filePath = fileChooserDialog.open();
			if (filePath != null && !"".equals(filePath)) {
				// Only all-lowercase or all-uppercase extensions pass, so "Photo.Png" is rejected
				// with the format error.
				if (filePath.endsWith(".bmp") || filePath.endsWith(".BMP") || filePath.endsWith(".gif")
						|| filePath.endsWith(".GIF") || filePath.endsWith(".jpg") || filePath.endsWith(".JPG")
						|| filePath.endsWith(".jpeg") || filePath.endsWith(".JPEG") || filePath.endsWith(".png")
						|| filePath.endsWith(".PNG")) {
					// Assigned before loading, so the path is kept even when the load below fails.
					selectedFile = new File(filePath);
					try {
						// Replaces the field, so Save image later writes this file's data.
						loader = new ImageLoader();
						ImageData[] loaderData = loader.load(selectedFile.getPath());
						if ((loaderData != null) && (loaderData.length > 0)) {
							// The previous preview image is disposed before it is replaced.
							if (displayImage != null) {
								displayImage.dispose();
								displayImage = null;
							}
							displayImage = new Image(Display.getCurrent(), loader.data[0]);
							// redraw marks the preview dirty and update paints it at once.
							backgroundPreviewCanvas.redraw();
							backgroundPreviewCanvas.update();
							choseDifferentImage = true;
						}
					} catch (Exception error) {
						MessageDialog.openError(parent.getShell(), Messages.errorTitle,
								Messages.imageFormatNotSupportedMessage);
					} catch (SWTError swtError) {
						// The image is too large to be displayed
						MessageDialog.openError(parent.getShell(), Messages.errorTitle,
								Messages.imageTooLargeForOSMessage);
					}
				} else {
					MessageDialog.openError(parent.getShell(), Messages.errorTitle,
							Messages.imageFormatNotSupportedMessage);
				}
			}
			// Runs even when the dialog was cancelled, which refreshes enablement and re-runs the
			// file check.
			enableWidgets(true);
		}
	}

	/**
	 * The page is valid only when both lists are empty; otherwise errors take precedence over
	 * warnings, and a single message is shown.
	 */
	@Override
	public void update(Observable arg0, Object arg1) {

		if (errorList.getErrors().size() <= 0 && errorList.getWarnings().size() <= 0) {
			postMessage(false, null);
			setValid(true);
		} else {
			Collection<String> values = null;

			// there may be many errors, but to us showing one message is enough
			if (errorList.getErrors().size() > 0) {
				values = errorList.getErrors().values();
			} else if (errorList.getWarnings().size() > 0) {
				values = errorList.getWarnings().values();
			}

			if (values != null) {
				Object[] array = values.toArray();
				// Shows the first value in the collection's iteration order and blocks Apply.
				postMessage(true, (String) array[0]);
				setValid(false);
			}
		}
	}

	/**
	 * The Apply button is enabled exactly when no message is posted.
	 */
	private void postMessage(boolean isError, String errorMessage) {
		if (isError) {
			getApplyButton().setEnabled(false);
			setErrorMessage(errorMessage);
		} else {
			setErrorMessage(null);
			getApplyButton().setEnabled(true);
		}
	}
}
