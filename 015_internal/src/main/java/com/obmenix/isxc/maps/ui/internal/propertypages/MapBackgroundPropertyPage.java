/*
 * A workbench property page that lets the user give the map selected in the map editor view one of
 * three backgrounds: default, grid, or a custom image shown in a preview canvas. createContents
 * finds the selected map, builds the radio buttons and image widgets, then calls
 * initializeControls, which selects the radio matching the stored style and loads any existing
 * preview. Radio and choose-image listeners call checkOk, which adds or removes a warning in
 * errorList; update observes errorList, shows the first error or warning and sets the page's
 * validity. On OK, performOk runs save under a busy cursor, and save executes a background-change
 * command on the map view's command stack only when hasChanged sees a different radio or a newly
 * chosen image. The preview image, chosen file, loader and original radio are kept in fields that
 * these steps share.
 */
package com.obmenix.isxc.maps.ui.internal.propertypages;

import com.obmenix.isxc.maps.model.ICustomMapCommandFactory;
import com.obmenix.isxc.maps.model.ICustomMapObservable;
import com.obmenix.isxc.maps.model.IMapService;
import com.obmenix.isxc.maps.ui.internal.Messages;
import com.obmenix.isxc.maps.ui.internal.views.MapEditorView;
import com.obmenix.isxc.widgetutils.ObservableErrorList;

import java.io.File;
import java.util.Collection;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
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
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * Propert page to set background for the selected map
 */
public class MapBackgroundPropertyPage extends PropertyPage implements IWorkbenchPropertyPage, Observer {

	//list of errors for this page, and if there is an error then the page is invalid. 
	//The Ok button will not work in this state.
	private final ObservableErrorList errorList = new ObservableErrorList();
	
	/**
	 * Kept so the file dialogs and error dialogs can use its shell.
	 */
	private Composite parent;
	private Button customMapButton;
	private Button noneButton;
	private Button gridButton;
	private Button chooseImageButton;
	private Canvas imageCanvas;
	
	/**
	 * Single listener instances are held so dispose can remove the same objects it added.
	 */
	private final CustomBackgroundSelectionListener selectionListener = new CustomBackgroundSelectionListener();
	private final ChooseImageSelectionListener chooseButtonSelectionListener = new ChooseImageSelectionListener();

	private ICustomMapObservable customMap;
	/**
	 * The image file chosen in this session; it is null until the choose dialog succeeds, is
	 * passed to the change command for every style, and its folder seeds the next choose dialog.
	 */
	protected File selectedFile;
	/**
	 * Preview drawn on the canvas; it is disposed when a newly chosen file replaces it and in
	 * dispose.
	 */
	private Image displayImage = null;
	/**
	 * Set when a new file loads so hasChanged reports a change even if the radio is unchanged;
	 * save clears it.
	 */
	private boolean choseDifferentImage = false;
	private Button saveImageButton;
	
	/**
	 * One filter entry joins all extensions with semicolons, so the dialog shows every supported
	 * type under one filter.
	 */
	private final String[] supportedExtensions = new String[]{"*.bmp;*.gif;*.jpg;*.jpeg;*.png"};
	/**
	 * Holds the data of the last chosen image, which the save-image button writes out; it stays
	 * null when the preview came from initializeControls.
	 */
	public ImageLoader loader;
	/**
	 * Written by save inside the busy indicator and read by performOk afterwards.
	 */
	private boolean saveSucceeded;

	/**
	 * The radio selected when the page opened or at the last save; hasChanged compares against it,
	 * and it stays null if no map was found or its style is not 0, 1 or 2.
	 */
	private Button originalSelection;
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createContents(Composite parent) {
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.obmenix.isxc.device.ui.MapBackgroundPropertyPageContextId");
        // If the view is not open or is not a MapEditorView, customMap stays null and
        // initializeControls selects no radio.
        IViewPart viewPart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("com.obmenix.isxc.maps.ui.mapview");
        if(viewPart instanceof MapEditorView) {
        	customMap = ((MapEditorView)viewPart).getSelectedMap();
        }
		// Registering here lets warnings raised by checkOk reach update.
		errorList.addObserver(this);
		this.parent = parent;
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1,false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// The three radios share one parent composite, so SWT makes them mutually exclusive.
		customMapButton = new Button(composite, SWT.RADIO);
		customMapButton.setText(Messages.customBackgroundLabel);
		customMapButton.addSelectionListener(selectionListener);
		
		//optional group for image handling widgets
		Composite customGroup = new Composite(composite, SWT.NONE);
		customGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout gridLayout = new GridLayout(2,false);
		// Indents the image widgets under the custom radio.
		gridLayout.marginLeft = 20;
		customGroup.setLayout(gridLayout);
		
		// canvas to show the image properties
		imageCanvas = new Canvas(customGroup, 536872968);
		// Spanning both columns puts the canvas on its own row above the choose and save buttons.
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.horizontalSpan = 2;
		gridData.heightHint = 200;
		gridData.widthHint = 200;
		imageCanvas.setLayoutData(gridData);

	    imageCanvas.addPaintListener(new PaintListener() {
            public void paintControl(PaintEvent e) {
				// With no preview, the whole canvas is filled with the graphics context's current
				// background.
				if (displayImage == null) { //NO background image
					Rectangle r = imageCanvas.getBounds();
					e.gc.fillRectangle(0, 0, r.width, r.height);
					e.gc.setBackground(ColorConstants.listBackground);
				} else { //Custom or preview image
					paintImage(e);
				}
				
			}
			
			void paintImage(PaintEvent event){
				// The image is drawn unscaled at the origin, so anything larger than the canvas is
				// cut off at its edges.
				event.gc.drawImage(displayImage, 0, 0);
		        event.gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
			}

        });
		
		chooseImageButton = new Button(customGroup,SWT.PUSH);
		chooseImageButton.setText(Messages.chooseImageButton);
		chooseImageButton.addSelectionListener(chooseButtonSelectionListener);
		
		saveImageButton = new Button(customGroup, SWT.PUSH);
		saveImageButton.setText(Messages.saveImageButton);
		saveImageButton.addSelectionListener(new SelectionListener()
		{
			public void widgetDefaultSelected(SelectionEvent e){
			}

			public void widgetSelected(SelectionEvent e){
				// The button does nothing unless a preview image exists.
				if (displayImage != null && displayImage.getImageData() != null)
				{
					FileDialog fileChooserDialog = new FileDialog(parent.getShell(), SWT.SAVE);
					fileChooserDialog.setFilterExtensions(supportedExtensions);
					String chosenFile = fileChooserDialog.open();
					try
					{
						if (chosenFile != null)
						{
							// After a choose, loader already holds that file's data; when the
							// preview came from the stored map instead, a loader is built from the
							// preview's image data.
							if (loader == null && displayImage != null
									&& displayImage.getImageData() != null)
							{
								loader = new ImageLoader();
								loader.data = new ImageData[] 
								    { displayImage.getImageData() };
							}
							// The format follows the typed extension in any letter case; a name
							// without a supported extension shows an error.
							String lowerFile = chosenFile.toLowerCase(Locale.ROOT);
							if (lowerFile.endsWith(".bmp")){
								loader.save(chosenFile, SWT.IMAGE_BMP);
							}
							else if (lowerFile.endsWith(".jpg") || lowerFile.endsWith(".jpeg")){
								loader.save(chosenFile, SWT.IMAGE_JPEG);
							}
							else if (lowerFile.endsWith(".png")){
								loader.save(chosenFile, SWT.IMAGE_PNG);
							}
							else if (lowerFile.endsWith(".gif")){
								loader.save(chosenFile, SWT.IMAGE_GIF);
							}
							else {
								MessageDialog.openError(parent.getShell(), Messages.errorTitle,
										Messages.unsupportedImageFormatMessage);
							}
						}
					}
					catch (Exception error)
					{
						MessageDialog.openError(parent.getShell(),
								Messages.errorTitle,
								Messages.unsupportedImageFormatMessage);
					}
				}
			}

		});
		
		noneButton = new Button(composite, SWT.RADIO);
		noneButton.setText(Messages.defaultBackgroundLabel);
		noneButton.addSelectionListener(selectionListener);

		gridButton = new Button(composite, SWT.RADIO);
		gridButton.setText(Messages.gridBackgroundLabel);
		gridButton.addSelectionListener(selectionListener);
		// Must run after every button exists, because it selects radios and enableWidgets reads
		// the custom radio.
		initializeControls();
		
		return composite;
	}
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.DialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		// The defaults button exists only after the superclass has built the page controls.
		super.createControl(parent);
		//remove the defaults button 
		getDefaultsButton().setVisible(false);
	}
	
	/**
	 * Initialize control with default values 
	 */
	private void initializeControls(){
		// background styles: 0 = default, 1 = grid, 2 = custom image
		if(customMap != null && customMap.getBackgroundStyle() == 2) {
			// For the custom style, stored background info takes priority and the map service
			// builds the preview from the map's device group id; otherwise the stored image file
			// is loaded.
			customMapButton.setSelection(true);
			originalSelection = customMapButton;
			if (customMap.getMapBackgroundInfo() != null) {
				IMapService mapModel = (IMapService)PlatformUI.getWorkbench().getService(IMapService.class);
				displayImage = mapModel.createBackgroundImage(customMap.getMap().getDeviceGroupId());
			} else if (customMap.getBackgroundImageFile() != null) {
				try {
					ImageLoader loader = new ImageLoader();
					// If loading fails, displayImage stays null and the canvas paints blank.
					ImageData[] loaderData = loader.load(customMap.getBackgroundImageFile().getPath());
					if (loaderData != null && loaderData.length > 0) {
						// Only the first frame is used, so an animated GIF previews as its first
						// image.
						displayImage = new Image(Display.getCurrent(), loader.data[0]);
					}
				} catch (Exception e) { // create an empty background canvas
				}
				
			}
		} else if(customMap != null && customMap.getBackgroundStyle() == 0){	 
			noneButton.setSelection(true);
			originalSelection = noneButton;
		} else if(customMap != null && customMap.getBackgroundStyle() == 1){
			gridButton.setSelection(true);
			originalSelection = gridButton;
		}
		// Passing false raises no warning at open, even though selectedFile is still null when the
		// custom style is preselected.
		enableWidgets(false);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.DialogPage#dispose()
	 */
	@Override
	public void dispose() {
		if (displayImage != null) {
			displayImage.dispose();
		}
		// Stops update from running on this page after it is disposed.
		errorList.deleteObserver(this);
		chooseImageButton.removeSelectionListener(chooseButtonSelectionListener);
		customMapButton.removeSelectionListener(selectionListener);
		noneButton.removeSelectionListener(selectionListener);
		super.dispose();
	}

	/**
	 * Enable or disable widgets based on selection 
	 * 
	 */
	private void enableWidgets(final boolean checkOk){
		//optional group
		imageCanvas.setEnabled(customMapButton.getSelection());
		// The image widgets are usable only while the custom radio is selected.
		chooseImageButton.setEnabled(customMapButton.getSelection());
		saveImageButton.setEnabled(customMapButton.getSelection());
		checkOk(checkOk);
	}
	
	/**
	 * Check the widget values when needed
	 * @param checkOk 
	 */
	private void checkOk(final boolean checkOk){
		if(checkOk){
			// The warning appears whenever custom is selected without a file chosen in this
			// session, even if the map already has a stored image; for example, a map opened with
			// the custom style whose custom radio is clicked again shows the warning until a file
			// is chosen.
			if(selectedFile == null  && customMapButton.getSelection()){
				errorList.addWarning("SELECT_FILE_ERROR", Messages.selectFileWarningMessage);
			} else {
				errorList.removeWarning("SELECT_FILE_ERROR");
			}
		}
	}
	
	/**
	 * save the information
	 */
	private void save(){
		// Starts true; only a failure in the custom branch sets it false.
		saveSucceeded = true;
		// Stays 0 (default) unless the grid or custom branch changes it.
		int style = 0;
		if(hasChanged()){
			IMapService mapService = (IMapService)PlatformUI.getWorkbench().getService(IMapService.class);
			ICustomMapCommandFactory commandFactory = mapService.getCommandFactory();
			Command command = null;
			if(customMapButton.getSelection()){
				originalSelection = customMapButton;
				style = 2;
				
				// The command takes the map, the chosen file and the style, and runs on the map
				// view's GEF command stack.
				command = commandFactory.changeMapBackgroundSettings(customMap, selectedFile, style);
				try{
					MapEditorView mapView = (MapEditorView)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("com.obmenix.isxc.maps.ui.mapview");
					if(mapView != null){
						CommandStack commandStack = (CommandStack)mapView.getAdapter(CommandStack.class);
						commandStack.execute(command);
						
					}
				}catch(Exception e){
					// The failure is reported, the preview is cleared and the canvas is repainted
					// at once so it shows blank.
					saveSucceeded = false;
					MessageDialog.openError(Display.getDefault().getActiveShell(), Messages.error, Messages.errorSavingImage);
					displayImage = null;
					imageCanvas.redraw();
					imageCanvas.update();
				}
				choseDifferentImage = false;
			} else{
				if(gridButton.getSelection()){
					style = 1;
					originalSelection = gridButton;
				} else if(noneButton.getSelection()){
					originalSelection = noneButton;
				}
				// selectedFile is passed here too, even though grid and default styles show no
				// image.
				command = commandFactory.changeMapBackgroundSettings(customMap, selectedFile, style);
				MapEditorView mapView = (MapEditorView)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("com.obmenix.isxc.maps.ui.mapview");
				if(mapView != null){
					CommandStack commandStack = (CommandStack)mapView.getAdapter(CommandStack.class);
					commandStack.execute(command);
				}
				// Non-custom styles have no image, so the preview is cleared and repainted.
				displayImage = null;
				imageCanvas.redraw();
				imageCanvas.update();
				choseDifferentImage = false;
			}
		}
	}

	/**
	 * For example, opening with grid, then clicking default and grid again leaves grid equal to
	 * originalSelection, so nothing is saved unless a new image was chosen.
	 */
	private boolean hasChanged() {
		boolean result = false;
		if(noneButton.getSelection() && noneButton != originalSelection) result = true;
		else if(gridButton.getSelection() && gridButton != originalSelection) result = true;
		else if(customMapButton.getSelection() && customMapButton != originalSelection) result = true;
		
		if(choseDifferentImage) result = true;
		return result;
	}
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.preference.IPreferencePage#performOk()
	 */
	@Override
	public boolean performOk() {
		// Only errors are checked here, not warnings; when any error is present, nothing is saved
		// and true is returned.
		if(errorList.getErrors().size() == 0){
			// The busy indicator runs save synchronously on the UI thread while showing a busy
			// cursor.
			BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
				public void run() {
					save();
				}
			});
			// Returning false keeps the dialog open after a failed save.
			if(saveSucceeded){
				return super.performOk();
			} else return false;
		} else return true;
	}
	
	/**
	 * SelectionListener for custom map background
	 *
	 */
	private class CustomBackgroundSelectionListener implements SelectionListener{

		/* (non-Javadoc)
		 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
		 */
		public void widgetDefaultSelected(SelectionEvent e) {
			
		}

		/* (non-Javadoc)
		 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
		 */
		public void widgetSelected(SelectionEvent e) {
			// Re-enables the image widgets for the new radio state and rechecks the missing-file
			// warning.
			enableWidgets(true);
			checkOk(true);
		}
		
	}
	
	/**
	 * SelectionListener for ChooseImage button
	 *
	 */
	private class ChooseImageSelectionListener implements SelectionListener{
		
		/**
		 * Start folder for the choose dialog.
		 */
		private String path;
		
		/* (non-Javadoc)
		 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
		 */
		public void widgetDefaultSelected(SelectionEvent e) {

		}

		/* (non-Javadoc)
		 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
		 */
		public void widgetSelected(SelectionEvent e){
			// The first choice has no earlier folder to offer; later choices open in the previous
			// file's folder.
			if (selectedFile == null)
			{
				path = "";
			}
			else
			{
				path = selectedFile.getParent();
			}
			
			FileDialog fileChooserDialog = new FileDialog(parent.getShell());
			fileChooserDialog.setFilterPath (path);
			fileChooserDialog.setFilterExtensions(supportedExtensions);
			String filePath = fileChooserDialog.open();
			// The dialog returns null on cancel, which leaves the current file and preview
			// unchanged.
			if (filePath != null && !"".equals(filePath))
			{
				// Only all-lower or all-upper suffixes are accepted, so "map.png" and "map.PNG"
				// pass but "map.Png" goes to the error dialog.
				if (filePath.endsWith(".bmp") || filePath.endsWith(".BMP") ||
					    filePath.endsWith(".gif") || filePath.endsWith(".GIF") ||
						filePath.endsWith(".jpg") || filePath.endsWith(".JPG") ||
						filePath.endsWith(".jpeg") || filePath.endsWith(".JPEG") ||
						filePath.endsWith(".png") || filePath.endsWith(".PNG"))
				{
					// Set before loading, so it keeps the new path even if the load below throws.
					selectedFile = new File(filePath);
					try
					{
						// A fresh loader replaces the old one, so the save-image button writes the
						// newly chosen image.
						loader = new ImageLoader();
						ImageData[] loaderData = loader.load(selectedFile.getPath());
						if (loaderData != null && loaderData.length > 0) {
							// The old preview is disposed first to free its native resources
							// before it is replaced.
							if(displayImage != null){
								displayImage.dispose();
								displayImage = null;
							}
							displayImage = new Image(Display.getCurrent(), loader.data[0]);
							imageCanvas.redraw();
							imageCanvas.update();
							choseDifferentImage = true;
						}
					} catch (Exception error) {
						MessageDialog.openError(parent.getShell(),
							   				    Messages.errorTitle,
							   				    Messages.imageFormatNotSupportedMessage);
					}
				}
				else
				{
					MessageDialog.openError(parent.getShell(),
			   				    Messages.errorTitle,
			   				    Messages.imageFormatNotSupportedMessage);
				}
			}
			// Runs even after a cancel or a rejected file, so the warning matches the current
			// state.
			checkOk(true);
		}
		
	}

	/* (non-Javadoc)
	 * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void update(Observable arg0, Object arg1) { 
		// With no errors and no warnings, the message is cleared and the page becomes valid.
		if (errorList.getErrors().size() <= 0 && errorList.getWarnings().size() <= 0) {
			postMessage(false, null);	
			this.setValid(true);	
		} else {
			Collection<String> values = null;
			
			//display first error or warning
			if(errorList.getErrors().size()>0){
				values =  errorList.getErrors().values();
			} else if(errorList.getWarnings().size()>0){
				values = errorList.getWarnings().values();
			}
			if(values != null){
				Object[] array = values.toArray();
				postMessage(true, (String)array[0]);
				this.setValid(false);
			}
		}
	}

	/**
	 * postMessage to display the errors/warnings
	 * @param isError boolean to determine weather it is a error message or warning
	 * @param errorMessage messgae
	 */
	private void postMessage(boolean isError, String errorMessage) {
		// The Apply button stays disabled while an error or warning message is shown.
		if (isError) {
			getApplyButton().setEnabled(false);
			setErrorMessage(errorMessage);
		} else {
			setErrorMessage(null);
			getApplyButton().setEnabled(true);
		}

	}
	
}
