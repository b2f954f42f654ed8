package com.obmenix.isxc.clipplayer.player;

import com.obmenix.isxc.clipplayer.Messages;
import com.obmenix.isxc.logging.Logger;
import com.obmenix.isxc.widgetutils.WidgetUtils;
import com.obmenix.isxc.widgetutils.format.DurationFormatter;
import com.ibm.icu.text.DateFormat;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * MoviePlayerWidget is a UI component that provides all of a media playback
 * interface (play, pause, frame selection), metadata (such as start time,
 * stop time, duration, number of frames) as well as interface for viewing
 * and editing tags for a given clip. The clip artifacts are loaded through
 * the cache loader supplied to {@link #setClip(IClipContainer, ICacheLoader)}.
 */
public class MoviePlayerWidget
                    extends Composite
                    implements CacheListener, IProgressCallback {

    // Standard video display size.
    private static final int STANDARD_IMAGE_WIDTH = 600;
    private static final int STANDARD_IMAGE_HEIGHT = 450;

    private IClipContainer clipContainer;
    private MovieData[] movieData;
    private Canvas movieCanvas;
    public ImageData currentImageData;
    private MovieTimeLineWidget movieTimeLine;
    private Button playButton;
    private Label frameLabel;
    private Cache cache;
    private long clipStart;
    private long clipDuration;
    public long currentTime;
    public boolean waitingForCache = true;
    public int currentIndex;
    private final boolean isTaggingSupported;
    private final Image playImage;
    private final Image stopImage;
    private final Image pauseImage;
    private final Image nextImage;
    private final Image previousImage;
    private ICacheLoader cacheloader;
    private Label loadingFrameLabel;
    private Label totalFrameLabel;
    private Label totalFrameValue;
    private Label startTimeValue;
    private Label stopTimeValue;
    private Label durationLabel;
    private Label durationValue;
    private final DateFormat df;
    private final DateFormat tf;
    private Spinner frameSpinner;
    private AudioData[] audioData;
    private AudioPlayer audioPlayer;
    private MovieTimeLineWidget.Playback playState;
    private Label audioLabel;
    private final Image audioImage;
    private SelectionAdapter spinnerListener;
    private MovieFrame currentFrame;

    private Dialog dialog;
    private Group statusGroup;
    private ScrolledComposite sc;

    private final Composite lowercontent;
    private final Composite mainContent;
    private final Composite movieContent;
    private final Image signedImage;
    private final Image exportImage;
    private Label signedLabel;
    private Text tagsValue;
    private Text descriptionValue;

    private final Image tagImage;

    private IClipContainer clip;
    private Button exportClip;

    private static final String SPACE_HERE = " ";

    // style bit that enables tagging support
    public static final int TAG = 0x2;

    // set the scaling mode to the default setting.
    private boolean scaleMode = true;

    private final SynchronizedFirstRunFlag firstRun = new SynchronizedFirstRunFlag();

    /**
     * Construct a movie player widget for viewing a set of camera clips.
     *
     * @param parent --
     *            Parent Swt Composite
     * @param style -
     *            if tagging is supported.
     */
    public MoviePlayerWidget(Composite parent, int style) {
        super(parent, style);
        // TAG is read from the same style bits that are passed to Composite.
        isTaggingSupported = (style & TAG) == TAG;

        ImageDescriptor imagedesc = AbstractUIPlugin
        .imageDescriptorFromPlugin("com.obmenix.isxc.clipplayer",
        "resources/images/play.png");

        playImage = imagedesc.createImage();
        stopImage = AbstractUIPlugin
        .imageDescriptorFromPlugin("com.obmenix.isxc.clipplayer",
        "resources/images/stop.png")
        .createImage();
        pauseImage = AbstractUIPlugin
        .imageDescriptorFromPlugin("com.obmenix.isxc.clipplayer",
        "resources/images/pause.png")
        .createImage();
        nextImage = AbstractUIPlugin
        .imageDescriptorFromPlugin("com.obmenix.isxc.clipplayer",
        "resources/images/next.png")
        .createImage();
        previousImage = AbstractUIPlugin
        .imageDescriptorFromPlugin("com.obmenix.isxc.clipplayer",
        "resources/images/previous.png")
        .createImage();

        ImageData data = AbstractUIPlugin
        .imageDescriptorFromPlugin("com.obmenix.isxc.clipplayer",
        "resources/images/audio.png").getImageData();

        // The audio icon is scaled to 16x16 to match the spacer size used in the same grid.
        data = data.scaledTo(16, 16);

        audioImage = ImageDescriptor.createFromImageData(data).createImage();

        signedImage = AbstractUIPlugin
        .imageDescriptorFromPlugin("com.obmenix.isxc.clipplayer",
        "resources/images/signing_info.png")
        .createImage();

        exportImage = AbstractUIPlugin
        .imageDescriptorFromPlugin("com.obmenix.isxc.clipplayer",
        "resources/images/export.png")
        .createImage();

        tagImage = AbstractUIPlugin
        .imageDescriptorFromPlugin("com.obmenix.isxc.clipplayer",
        "resources/images/tag.png")
        .createImage();

        // On Dispose release all system resources.
        addDisposeListener(new DisposeListener() {
            // The images created in the constructor must be disposed explicitly. The cache and
            // audio player are released here as well.
            public void widgetDisposed(DisposeEvent e) {
                if (cache != null) {
                    Runnable runnable = new Runnable() {
                        public void run() {
                            cache.dispose();
                        }
                    };
                    runnable.run();
                }

                if (audioPlayer != null) {
                    audioPlayer.done();
                }

                playImage.dispose();
                stopImage.dispose();
                pauseImage.dispose();
                nextImage.dispose();
                previousImage.dispose();
                audioImage.dispose();
                signedImage.dispose();
                exportImage.dispose();
                tagImage.dispose();
            }
        });

        // Create the main content where other Objects will be added.
        mainContent = new Composite(parent, SWT.NONE);
        mainContent.setLayoutData(new GridData(GridData.FILL_BOTH));

        GridLayout mainLayout = new GridLayout();
        mainLayout.marginHeight = 5;
        mainContent.setLayout(mainLayout);

        // The checkbox takes the parent's style bits in addition to SWT.CHECK.
        Button scaleModeButton = new Button(mainContent, parent.getStyle() | SWT.CHECK);
        scaleModeButton.setText(Messages.scaleVideoToWindow);

        scaleModeButton.setSelection(scaleMode);
        scaleModeButton.setEnabled(true);
        scaleModeButton.setVisible(true);

        scaleModeButton.addSelectionListener(new SelectionListener() {

            public void widgetDefaultSelected(SelectionEvent e) {
            }

            public void widgetSelected(SelectionEvent e) {
                if (e.widget instanceof Button) {
                    scaleMode = ((Button)e.widget).getSelection();
                }
                rebuildMovieCanvas(scaleMode);
            }
        });

        movieContent = new Composite(mainContent, SWT.BORDER);
        movieContent.setLayoutData(new GridData(GridData.FILL_BOTH));
        movieContent.setLayout(new GridLayout());

        addMovieCanvas(movieContent);

        // Now create the lower content.
        lowercontent = new Composite(mainContent, SWT.NONE);
        lowercontent.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, false, false));

        GridLayout lowerLayout = new GridLayout();
        lowerLayout.marginHeight = 0;
        lowercontent.setLayout(lowerLayout);


        addTimeLine(lowercontent);

        df = DateFormat.getDateInstance(DateFormat.MEDIUM);
        tf = DateFormat.getTimeInstance(DateFormat.MEDIUM);
        playState = MovieTimeLineWidget.Playback.STOP;
        currentIndex = 0;

        WidgetUtils.addTabHighlighting(parent);

        movieContent.addControlListener(new ControlListener() {


            // Only scaled mode depends on the container size, so a resize redraws the frame at the
            // time line position.
            public void controlResized(ControlEvent e) {
                if (scaleMode) {
                    updateFrame((movieTimeLine.getCurrentTime() + 1));
                }
            }

            public void controlMoved(ControlEvent e) {
            }

        });
    }


    private void addBelowTimeLine(Composite parent) {
        Composite content = new Composite(parent, SWT.NONE);
        content.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        GridLayout contentLayout = new GridLayout();
        contentLayout.numColumns = 2;
        contentLayout.marginHeight = 0;
        contentLayout.marginWidth = 0;
        contentLayout.horizontalSpacing = 0;
        content.setLayout(contentLayout);
        addClipStats(content);
    }

    /**
     * Create the Canvas to play the movie, either directly in the given
     * composite or in a scrolling composite.
     *
     * @param content -
     *            The Composite that movie player Canvas will get added to.
     */
    private void addMovieCanvas(Composite content) {
        if (scaleMode) {
            movieCanvas = new Canvas(content, 536870920);
            GridData griddata = new GridData(GridData.FILL_BOTH);
            griddata.widthHint = STANDARD_IMAGE_WIDTH;
            griddata.heightHint = STANDARD_IMAGE_HEIGHT;
            movieCanvas.setLayoutData(griddata);
            movieCanvas.addPaintListener(new MoviePaintListener());
            GridLayout gridlayout = new GridLayout();
            movieCanvas.setLayout(gridlayout);
        } else {
            // The scrolled composite is built only when none exists yet.
            if (sc == null) {
                buildScrolledComposite(content);
                movieCanvas = new Canvas(sc, 536870920);
                GridData griddata = new GridData(GridData.FILL_BOTH);
                griddata.widthHint = STANDARD_IMAGE_WIDTH;
                griddata.heightHint = STANDARD_IMAGE_HEIGHT;
                movieCanvas.setLayoutData(griddata);
                movieCanvas.addPaintListener(new MoviePaintListener());
                GridLayout gridlayout = new GridLayout();
                movieCanvas.setLayout(gridlayout);
                sc.setContent(movieCanvas);
            }
        }

    }

    /**
     * Moves the movie player canvas between the movie content (scaled mode)
     * and a scrolled composite (unscaled mode).
     *
     * @param scale
     *            - true to scale the video to the window
     */
    private void rebuildMovieCanvas(boolean scale) {
        scaleMode = scale;
        if (scaleMode) {
            // The canvas is detached from the scrolled composite and reparented before the
            // composite is disposed. Disposing a composite disposes its children, so reversing
            // these steps would dispose the canvas too.
            sc.setContent(null);
            movieCanvas.setParent(movieContent);
            sc.dispose();
            movieContent.layout();
            mainContent.layout();
        } else {

            // Each switch to unscaled mode builds a new scrolled composite. The previous one was
            // disposed on the switch back to scaled mode.
            buildScrolledComposite(movieContent);

            movieCanvas.layout();
            movieCanvas.setParent(sc);
            sc.setContent(movieCanvas);
            movieContent.layout();
        }

        // The shell is packed for the new layout, then the current frame is redrawn so its size
        // follows the new mode.
        getShell().pack();
        updateFrame((movieTimeLine.getCurrentTime() + 1));
    }

    /**
     * Build ScrolledComposite
     *
     * @param content -
     *            Composite that scrolled composite will be added to.
     */
    private void buildScrolledComposite(Composite content) {
        GridData griddata = new GridData(GridData.FILL_BOTH);
        griddata.widthHint = STANDARD_IMAGE_WIDTH;
        griddata.heightHint = STANDARD_IMAGE_HEIGHT;
        sc = new ScrolledComposite(content, SWT.H_SCROLL | SWT.V_SCROLL);
        sc.setLayoutData(new GridData(GridData.FILL_BOTH));
        sc.setLayout(new GridLayout(1, true));
        sc.setMinWidth(griddata.widthHint);
        sc.setMinHeight(griddata.heightHint);
        sc.setExpandHorizontal(true);
        sc.setExpandVertical(true);
    }

    private void addTimeLine(Composite parent) {
        Composite content = new Composite(parent, SWT.NONE);
        GridData gd = new GridData(GridData.FILL_BOTH);
        content.setLayoutData(gd);
        GridLayout gridlayout = new GridLayout();
        gridlayout.marginHeight = 0;
        gridlayout.numColumns = 3;
        gridlayout.marginWidth = 0;
        content.setLayout(gridlayout);

        addPlayButton(content);
        addTimeAndTimeLine(content);
        addFrameControl(content);
        // This placeholder fills the column under the play button, so the clip stats line up under
        // the time line. It is as wide as the play icon.
        Composite placeholder = new Composite(content, SWT.NONE);
        gd = new GridData();
        gd.widthHint = playImage.getImageData().width;
        placeholder.setLayoutData(gd);

        addBelowTimeLine(content);
    }

    private void addTimeAndTimeLine(Composite parent) {
        Composite content = new Group(parent, SWT.NONE);
        GridData gd = new GridData(GridData.FILL_BOTH);
        content.setLayoutData(gd);
        GridLayout gridlayout = new GridLayout();
        gridlayout.marginHeight = 0;
        gridlayout.numColumns = 5;
        content.setLayout(gridlayout);

        movieTimeLine = new MovieTimeLineWidget(content, SWT.NONE);
        // The group keeps at least the time line's preferred height.
        gd.minimumHeight = movieTimeLine.computeSize(-1, -1).y;
        movieTimeLine.setPlayer(this);
        movieTimeLine.setLayoutData(new GridData(-1, -1, true, true, 2, 1));

        frameSpinner = new Spinner(content, SWT.BORDER);
        // The arguments are selection, minimum, maximum, digits, increment and page increment.
        // This pins the spinner at 1 until clipDataAvailable sets the real maximum.
        frameSpinner.setValues(1, 1, 1, 0, 1, 0);
        frameSpinner.setLayoutData(new GridData());

        spinnerListener = new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Spinner values are 1-based frame numbers, so selection 3 moves the time line to
                // movieData[2].
                int index = frameSpinner.getSelection() - 1;
                if (index >= 0) {
                    movieTimeLine.setCurrentTime(movieData[index].getTime());
                }
            }
        };
        frameSpinner.addSelectionListener(spinnerListener);

        exportClip = new Button(content, SWT.NONE);
        exportClip.setImage(exportImage);
        exportClip.setToolTipText(Messages.exporttooltiptext);

        exportClip.setEnabled(false);
        exportClip.setLayoutData(new GridData(-1, SWT.CENTER, false, true, 1, 1));

        exportClip.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                launchWizard();
            }
        });

        if (isTaggingSupported) {
            Button tagButton = new Button(content, SWT.NONE);
            tagButton.setImage(tagImage);
            tagButton.setToolTipText(Messages.tagclipToolTipText);
            tagButton.setLayoutData(new GridData());

            tagButton.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    openEditTagDialog();
                }
            });
        } else {
            // The spacer keeps the five-column grid aligned when no tag button is created, so the
            // second row still starts under the time line.
            Composite spacer = new Composite(content, SWT.NONE);
            spacer.setLayoutData(new GridData(16, 16));
        }

        startTimeValue = new Label(content, SWT.NONE);
        startTimeValue.setLayoutData(new GridData(SWT.LEFT,
                                SWT.TOP, true, false, 1, 1));

        stopTimeValue = new Label(content, SWT.NONE);

        stopTimeValue.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP,
                                true, false, 1, 1));

        Label blankLabel = new Label(content, SWT.NONE);
        blankLabel.setEnabled(false);
        blankLabel.setLayoutData(new GridData(-1, SWT.CENTER, false, false, 1, 1));

        audioLabel = new Label(content, SWT.NONE);
        audioLabel.setImage(audioImage);
        audioLabel.setToolTipText(Messages.tooltipnoaudio);
        audioLabel.setEnabled(false);
        audioLabel.setLayoutData(new GridData(-1,
                                SWT.CENTER, true, false, 1, 1));

        signedLabel = new Label(content, SWT.NONE);
        signedLabel.setImage(signedImage);
        signedLabel.setToolTipText(Messages.tooltipnosigning);
        signedLabel.setEnabled(false);
        signedLabel.setLayoutData(new GridData(-1,
                                SWT.CENTER, true, false, 1, 1));
    }
    private void addFrameControl(Composite parent) {
        statusGroup = new Group(parent, SWT.NONE);
        GridData gd = new GridData(132, SWT.FILL, true, true);
        statusGroup.setLayoutData(gd);
        GridLayout gridlayout = new GridLayout();
        gridlayout.numColumns = 1;
        gridlayout.marginHeight = 0;
        statusGroup.setLayout(gridlayout);

        frameLabel = new Label(statusGroup, SWT.NONE);
        frameLabel.setText(Messages.statuslabel);
        frameLabel.setLayoutData(new GridData());

        loadingFrameLabel = new Label(statusGroup, SWT.WRAP);
        loadingFrameLabel.setText(Messages.statusloading);
        GridData griddata = new GridData(GridData.FILL_BOTH);
        // The minimum height leaves room for the wrapped status text.
        griddata.minimumHeight = 50;
        loadingFrameLabel.setLayoutData(griddata);
    }

    public void setDialog(Dialog newDialog) {
        dialog = newDialog;
    }

    // helper method for adding the clip information
    private void addClipStats(Composite parent) {
        Composite stats = new Group(parent, SWT.NONE);
        stats.setLayoutData(new GridData(GridData.FILL_BOTH));
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        layout.makeColumnsEqualWidth = false;
        stats.setLayout(layout);

        totalFrameLabel = new Label(stats, SWT.NONE);
        totalFrameLabel.setText(Messages.framecountlabel);
        totalFrameLabel.setLayoutData(new GridData());

        totalFrameValue = new Label(stats, SWT.NONE);

        totalFrameValue.setLayoutData(new GridData(
                                SWT.LEFT, -1, true, false));

        durationLabel = new Label(stats, SWT.NONE);
        durationLabel.setText(Messages.durationlabel);
        durationLabel.setLayoutData(new GridData());

        durationValue = new Label(stats, SWT.NONE);
        durationValue.setLayoutData(new GridData(
                                SWT.LEFT, -1, true, false));

        if (isTaggingSupported) {
            Label tagsLabel = new Label(stats, SWT.NONE);
            tagsLabel.setText(Messages.tagLabel);
            tagsLabel.setLayoutData(new GridData());

            tagsValue = new Text(stats, SWT.READ_ONLY | SWT.SINGLE);
            tagsValue.setLayoutData(new GridData(SWT.FILL,
                                    -1, true, false));

            Label descriptionLabel = new Label(stats, SWT.NONE);
            descriptionLabel.setText(Messages.descriptionLabel);
            descriptionLabel.setLayoutData(new GridData(-1, SWT.TOP, false, true, 1, 1));

            descriptionValue = new Text(stats, SWT.BORDER
                                    | SWT.V_SCROLL | SWT.READ_ONLY | SWT.WRAP | SWT.MULTI);
            GridData gd = new GridData();
            gd.heightHint = 50;
            gd.widthHint = stats.getBounds().width;
            gd.horizontalAlignment = SWT.FILL;
            descriptionValue.setLayoutData(gd);
        }

    }


    private void launchWizard() {
        ExportClipHandler exporter = new ExportClipHandler();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("CLIPS_KEY", clipContainer);
        params.put("WIZARD_KEY", new Object());
        params.put("CACHELOADER_KEY", cacheloader);
        params.put("IMAGE_DATA_KEY", currentFrame.getBytes());
        ExecutionEvent ee = new ExecutionEvent(null, params, null, null);
        try {
            exporter.execute(ee);
        } catch (ExecutionException e) {
        }
    }

    /**
     * Creates the play button icon and adds the selection listener that
     * toggles play/pause on the time line.
     *
     * @param parent
     *            - Composite that the play button will be added.
     */
    private void addPlayButton(Composite parent) {
        playButton = new Button(parent, SWT.PUSH);
        GridData data = new GridData();
        playButton.setLayoutData(data);
        playButton.setImage(playImage);
        playButton.pack();

        playButton.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                movieTimeLine.playpause();
            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });
        playButton.setToolTipText(Messages.playtooltip);

    }

    /**
     * Sets the clip to be played and initializes the cache with the given
     * cache loader, which then starts fetching the clip information.
     *
     * @param cameraClip
     * @param cl
     */
    public void setClip(IClipContainer cameraClip, ICacheLoader cl) {
        clipContainer = cameraClip;
        setupCache(cl);
    }

    /**
     * Assigned/Updated the clip attributes after setClip() has been called.
     */
    public void updateClipAttributes() {
        // The tag and description fields exist only with the TAG style, so they must not be
        // touched otherwise.
        if (isTaggingSupported) {
            if (clipContainer.isTagged()) {
                tagsValue.setText(clipContainer.getTagKeywords());
                descriptionValue.setText(clipContainer.getTagDescription());
            } else {
                tagsValue.setText(Messages.noTags);
                descriptionValue.setText(Messages.noDescription);
            }
            tagsValue.getParent().layout();
        }
    }

    /**
     * Stores the clip and updates the controls according to its frame count,
     * signing state and tag attributes.
     *
     * @param clip
     */
    private void setClip(final IClipContainer clip) {
        this.clip = clip;
        currentTime = clip.getStartTime();
        // A clip with one frame or none has nothing to step through or play, so the spinner, play
        // button and time line are disabled.
        if (clip.getFrameCount() <= 1) {
            frameSpinner.setEnabled(false);
            playButton.setEnabled(false);
            movieTimeLine.setEnabled(false);
        }
        signedLabel.setEnabled(clip.isSigned());
        String tttext = clip.isSigned() ? Messages.tooltipsigned : Messages.tooltipnosigning;
        signedLabel.setToolTipText(tttext);
        updateClipAttributes();
    }

    /**
     * Initializes the Cache using the provided Cache Loader
     *
     * @param cacheLoader -
     *            ICacheLoader object
     */
    private void setupCache(ICacheLoader cacheLoader) {
        cacheloader = cacheLoader;
        cache = new Cache(cacheloader);
        cache.addCacheListener(this);
        // Set clip will clear out the Cache so the set clip has to be called
        // first then cache notified of the Clip
        setClip(clipContainer);
        // Clips that ignore time are fetched with a 0 to 0 range instead of their start and stop
        // times.
        if(clipContainer.ignoreTimeForCacheFetch()) {
            cache.fetchClipInfo(0, 0, this);
        } else {
            cache.fetchClipInfo(clipContainer.getStartTime(), clipContainer.getStopTime(), this);
        }
    }

    /**
     * Update the on screen image using a given MovieFrame
     *
     * @param frame -
     *            MovieFrame
     */
    private void updateOnScreenImage(final MovieFrame frame) {
        // onscreen UI stuff - the canvas has to get painted if an image is on
        // the screen, so we request a redraw and the paint listener will
        // handle it for us.

        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                try {
                    // If decoding throws, currentImageData keeps the previous frame and the error
                    // is only logged.
                    currentImageData = new ImageData(
                                            new ByteArrayInputStream(frame.getBytes()));
                    if (scaleMode) {

                        // Scaling uses the size of movieContent, not the canvas, so resizing the
                        // content area changes the drawn size.
                        currentImageData = scaleImageToContainer(currentImageData,
                                                movieContent,true);
                    }
                    movieCanvas.redraw();
                    movieCanvas.update();

                    if (sc != null && !scaleMode) {
                        // In unscaled mode the scrolled composite's minimum size follows the
                        // image, so scroll bars appear once the image is larger than the view.
                        Point computeThis = movieCanvas.computeSize(currentImageData.width,currentImageData.height);
                        sc.setMinSize(computeThis);
                    }
                   // The flag is tested and cleared under one lock, so the shell is resized at
                   // most once, for the first image shown. It happens again only after
                   // startFirstRun.
                   synchronized (firstRun) {
                    if (firstRun.isFirstRun()) {
                        firstRun.endFirstRun();
                       //we'll make sure the shell is resized
                        recalcualteShellSize();
                    }
                   }


                } catch (Exception e) {
                    // catch this exception so that we can log it without
                    // killing the app
                    Logger.getInstance().logError("Bad Image");
                }
            }

            /**
             * A helper method used to scale images to fit the provided area.
             * @param iData The current image
             * @param container The Composite whose size the image is fitted to
             * @param fixedAspectRatio indicates if you want to preserve the aspect ratio of the image
             * @return Imagedata object re-sized to be the passed in dimensions.
             */
            private ImageData scaleImageToContainer(ImageData iData,
                            Composite container, boolean fixedAspectRatio) {
                int containerWidth = container.getSize().x;
                int containerHeight = container.getSize().y;
                    float defaultWidth = iData.width;
                    float defaultHeight = iData.height;
                    float multiplier = defaultWidth / defaultHeight;
                    if (fixedAspectRatio) {
                        // we're preserving the aspect ratio

                        if (Math.round(containerWidth / multiplier)<= containerHeight) {
                            containerHeight = Math.round(containerWidth / multiplier);
                        }
                        if (Math.round(containerHeight * multiplier) <= containerWidth) {
                            containerWidth = Math.round(containerHeight * multiplier);
                        }



                    }
                    // create our new image - that is bounded by the provided container parameters,
                    // falling back to 10x10 for very small containers

                    if (containerWidth > 9 && containerHeight > 9) {
                        return iData.scaledTo(containerWidth, containerHeight);
                    }
                    return iData.scaledTo(10,10);

            }


            private void recalcualteShellSize() {
                // The shell grows only when the image exceeds 600x450 in both width and height,
                // and then by exactly the excess. An 800x600 image in a 700x560 shell gives
                // 900x710.
                if (currentImageData.width > STANDARD_IMAGE_WIDTH
                                && currentImageData.height > STANDARD_IMAGE_HEIGHT) {
                    // resize the window to fit the dimensions of the image
                    if (dialog != null) {
                        Shell shell = dialog.getShell();
                        Point currentShellSize = shell.getSize();
                        Point newshellsize = new Point(currentShellSize.x
                                        + currentImageData.width
                                        - STANDARD_IMAGE_WIDTH, currentShellSize.y
                                        + currentImageData.height
                                        - STANDARD_IMAGE_HEIGHT);
                        Rectangle screenres = Display.getDefault().getBounds();
                        int arbitraryResize = 100;
                        // we don't want to create larger an image than the screen resolution.
                        if (screenres.height < newshellsize.y) {
                            newshellsize.y = screenres.height - arbitraryResize;
                        }
                        if (screenres.width < newshellsize.x) {
                            newshellsize.x = screenres.width - arbitraryResize;
                        }
                        shell.setSize(newshellsize);

                    }
                }
            }
        });
    }

    /**
     * Updates the frames / image based on a specified time.
     *
     * Note: This method does not touch the timeLine variable, that is done in
     * the appropriate listeners for user interaction.
     *
     * @param newTime -
     *            The time of the frame to be shown
     */
    public void updateFrame(long newTime) {
        if (movieData != null) {
            MovieData frameData = null;
            currentIndex = 0;
            // The scan always restarts at the first frame and stops at the first frame later than
            // newTime, so movieData must be in ascending time order. frameData ends as the last
            // frame at or before newTime, and currentIndex as its 1-based position. With frame
            // times 100, 200 and 300 and newTime 250, frame 200 is chosen and currentIndex is 2. A
            // newTime before the first frame leaves frameData null, so nothing is shown.
            for (int i = currentIndex;i < movieData.length;i++) {
                MovieData frame = movieData[i];
                if(frame.getTime() > newTime) {
                    break;
                }
                frameData = frame;
                currentIndex++;
            }

            try {

                // Only frames already in the cache are drawn. Otherwise the image, currentFrame
                // and the spinner all keep their previous values.
                if (frameData != null && cache.containsPicture(frameData.getTime())) {

                    // Audio follows the frame time only during playback.
                    if (playState == MovieTimeLineWidget.Playback.PLAY && audioPlayer != null) {
                        audioPlayer.play(newTime, true);
                    }
                    // currentFrame is kept because the export wizard sends the bytes of the frame
                    // last shown.
                    currentFrame = cache.getMovieFrame(frameData.getTime(), true);
                    updateOnScreenImage(currentFrame);
                    // currentIndex is 1-based, which matches the spinner range of 1 to the frame
                    // count set in clipDataAvailable.
                    frameSpinner.setSelection(currentIndex);
                }
            } catch (NotInCacheException e) {
                // frame is not in the cache; keep the UI running without it.
            }

        }
    }

    /**
     * This method is used to set the time for the canvas do not used it anywhere
     * except the cacheUpdate to make sure that ordering on the events in
     * maintained for the Cache Loading and not exposed for incorrect usage.
     */
    private void clipDataAvailable() {
        movieData = cache.getMovieData();

        if (movieData != null && movieData.length > 0) {

            clipStart = movieData[0].getTime();
            // Duration runs from the first to the last frame time. Frames from 1000 to 5000 give
            // 4000, and a single frame gives 0.
            clipDuration = movieData[movieData.length - 1].getTime() - clipStart;
            movieTimeLine.setDuration(clipDuration);

            Display.getDefault().syncExec(new Runnable() {
                public void run() {
                    // Cache events can arrive after this widget is disposed. The dispose listener
                    // disposes playImage, so its state is used to skip the UI updates.
                    if (!playImage.isDisposed()) {
                        // A first frame time of zero or less marks the clip as unusable. Only the
                        // error texts are set, and the time line, labels and spinner keep their
                        // initial values.
                        if (clipStart <= 0) {
                            // the clip start time is 0 , so we don't have a valid clip
                            loadingFrameLabel.setText(Messages.errorLoadingClip);
                            loadingFrameLabel.pack();
                            loadingFrameLabel.getParent().layout();

                            durationValue.setText(Messages.errorLoadingClip);
                            durationValue.pack();
                            durationValue.getParent().layout();
                        } else {
                            movieTimeLine.setNumberOfFrames(movieData.length);
                            movieTimeLine.setStartTime(clipStart);
                            movieTimeLine.setDuration(clipDuration);
                            movieTimeLine.setMovieData(movieData);
                            totalFrameValue.setText(String.valueOf(movieData.length));
                            totalFrameValue.pack();

                            String startTimeString = df.format(new Date(clipStart));
                            // Start and stop are shown as a medium date, a space and a medium
                            // time.
                            startTimeString = startTimeString.concat(SPACE_HERE)
                                        .concat(tf.format(new Date(clipStart)));
                            startTimeValue.setText(startTimeString);
                            startTimeValue.pack();

                            durationValue.setText(DurationFormatter.format(clipDuration));
                            durationValue.pack();

                            String stopTimeString = df.format(new Date(clipStart
                                        + clipDuration));
                            stopTimeString = stopTimeString.concat(SPACE_HERE).concat(
                                        tf.format(new Date(clipStart + clipDuration)));
                            stopTimeValue.setText(stopTimeString);
                            stopTimeValue.pack();

                            // The spinner range becomes 1 to the frame count, one value per frame.
                            frameSpinner.setMaximum(movieData.length);
                            frameSpinner.setMinimum(1);

                            startTimeValue.getParent().layout();
                            totalFrameValue.getParent().layout();
                        }
                        redraw();
                        update();
                    }
                }
            });
            // Fetching the full clip starts only after the frame list and time line are in place.
            cache.fetchClip(clipStart, clipStart + clipDuration);
        }
    }

    /**
     * Event sent by the Cache Loader thread when data is available.
     *
     * @param ce -
     *            CacheEvent
     */
    public void cacheUpdate(CacheEvent ce) {
        // Operation 0 delivers the frame list, 1 a cached picture and 2 audio. Any other value is
        // ignored.
        if (ce.getCacheOperation() == 0) {
            clipDataAvailable();
        } else if (ce.getCacheOperation() == 1) {
            // The time line is moved to the clip start only while no image has been shown yet, so
            // the first cached frame appears. Later events of this kind only advance the progress.
            if (currentImageData == null) {
                Display.getDefault().syncExec(new Runnable() {
                    public void run() {
                        movieTimeLine.setCurrentTime(clipStart);
                    }
                });

            }
            Display.getDefault().syncExec(new Runnable() {
                public void run() {
                    setProgress(1);
                }
            });
        } else if (ce.getCacheOperation() == 2) {
            clipAudioAvailable(ce);
        }

    }

    private void clipAudioAvailable(CacheEvent ce) {

        audioData = cache.getAudioData();
        // The first audio event creates the player and enables the audio indicator. Later events
        // pass the audio cached at the event time to the existing player.
        if (audioData != null && audioPlayer == null) {
            audioPlayer = new AudioPlayer(audioData);
           getDisplay().syncExec(new Runnable() {
                public void run() {
                    audioLabel.setEnabled(true);
                    audioLabel.setToolTipText(Messages.clipcontainsaudio);
                    audioLabel.pack();
                }
            });

        } else if(audioPlayer != null) {
            try {
                audioPlayer.cacheUpdate(ce.getCacheTime(), cache.getAudio(ce.getCacheTime()));
            } catch (NotInCacheException e) {
                // audio is not in the cache; keep the UI running without it.
            }
        }
    }

    /**
     * Paint listener that draws the current image centered on the movie canvas.
     */
    private class MoviePaintListener implements PaintListener {
        int x = 0;
        int y = 0;

        /**
         * Paint implementation for MoviePainter.
         *
         * @see PaintListener
         */
        public void paintControl(PaintEvent e) {
            e.gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_GREEN));
            if (currentImageData != null) {

                Point canvasSize = movieCanvas.getSize();

                // Centres the image on the canvas. A 400x300 image on a 600x450 canvas is drawn at
                // (100, 75). An image larger than the canvas gets negative offsets and is cropped
                // equally on both sides.
                x = (canvasSize.x - currentImageData.width) / 2;
                y = (canvasSize.y - currentImageData.height) / 2;

                // An Image holds an operating system resource, so one is built from the kept
                // ImageData for each paint and disposed right after drawing.
                Image image = new Image(Display.getDefault(), currentImageData);

                e.gc.drawImage(image, x, y);

                image.dispose();
            }
        }

    }

    /**
     * Messages from the Cache Loader thread are ignored.
     */
    public void setMessage(String title, String text) {
    }

    /**
     * Used by the Cache Loader thread to updated the TimeLine Widget.
     */
    public void setProgress(int workElement) {
        if (!movieTimeLine.isDisposed()) {
            movieTimeLine.setSelection(workElement);
        }
    }

    public void updateLoadingProgress(int loaded) {
        // Loading is complete when the loaded count equals the frame count, and only then is
        // export enabled.
        if (movieData != null && loaded == movieData.length) {
            loadingFrameLabel.setText(Messages.statusloadingcomplete);

            loadingFrameLabel.pack();
            loadingFrameLabel.getParent().layout();
            exportClip.setEnabled(true);

        }
    }

    /**
     * Used by the TimeLine Widget to update the state.
     */
    public void setState(MovieTimeLineWidget.Playback playback) {
        playState = playback;
        updateImageAndSpinner();
    }

    /**
     * Helper method to update the audio player and spinner widget when the
     * state changes -
     */
    private void updateImageAndSpinner() {
        // PLAY shows the pause icon and locks the spinner, and PAUSE restores play and unlocks it.
        // STOP changes neither the button nor the spinner.
        if (playState.equals(MovieTimeLineWidget.Playback.PLAY)) {
            playButton.setImage(pauseImage);
            playButton.setToolTipText(Messages.pausetooltip);
            playButton.pack();
            // The listener is removed during playback, so no spinner selection can move the time
            // line while it plays.
            frameSpinner.removeSelectionListener(spinnerListener);
            frameSpinner.setEnabled(false);
        } else if (playState.equals(MovieTimeLineWidget.Playback.PAUSE)) {
            playButton.setImage(playImage);
            playButton.setToolTipText(Messages.playtooltip);
            playButton.pack();
            frameSpinner.addSelectionListener(spinnerListener);
            frameSpinner.setEnabled(true);
            // Audio stops on pause. In updateFrame it plays only while the state is PLAY.
            if (audioPlayer != null) {
                audioPlayer.stop();
            }
        }
    }

    private void openEditTagDialog() {
        IWorkbenchPart viewpart = PlatformUI.getWorkbench()
                .getActiveWorkbenchWindow().getActivePage().getActivePart();
        // The tag command runs with a one-element list holding the current clip.
        ICommandService commandService = (ICommandService)viewpart.getSite().getService(ICommandService.class);
        Command tagClipCommand = commandService.getCommand("com.obmenix.isxc.surveillance.ui.commands.tagclip");
        Map<String, Collection<IClipContainer>> params = new HashMap<String, Collection<IClipContainer>>();
        List<IClipContainer> clips = new ArrayList<IClipContainer>(1);
        clips.add(clip);
        params.put("CLIPS_KEY", clips);
        ExecutionEvent ee = new ExecutionEvent(tagClipCommand, params, null, null);
        try {
            tagClipCommand.executeWithChecks(ee);
        } catch (Exception e) {
        }
    }

    public void cancel() {
        // nothing to do.
    }



    public void notifyException(Exception e) {
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                // Every loader exception shows the same error dialog. The calling thread waits
                // until it closes.
                MessageDialog.openError(getShell(), Messages.errorLoadingClipTitle, Messages.errorLoadingClipMessage);
            }
        });
    }

    public boolean hasExceptions() {
        // Failures are reported only through notifyException, so this always returns false.
        return false;
    }

    public void done() {
        // nothing to do.
    }

    public void begin(int totalWorkUnits) {
        // nothing to do
    }





   /**
    * Flag that handles the synchronization/setting of its state internally, so users of this object
    * just need to query the state rather than trying to synchronize on it themselves.
    */
    private static class SynchronizedFirstRunFlag {
        /**
         * The flag starts in the first-run state, so the first decoded image triggers the shell
         * resize.
         */
        private final AtomicBoolean imageUpdateFirstRunFlag = new AtomicBoolean(true);

        /**
         * Checks if this flag is still in it's first run state.
         * @return true if this flag is in it's first run state.
         */
        public boolean isFirstRun() {
            return imageUpdateFirstRunFlag.get();
        }

        /**
         * Progresses this flag to it's "not the first run" state.
         */
        public void endFirstRun() {
            imageUpdateFirstRunFlag.set(false);
        }

        /**
         * Notifies this flag that another "first run" has occurred.
         */
        public void startFirstRun() {
            imageUpdateFirstRunFlag.set(true);
        }
    }
}
