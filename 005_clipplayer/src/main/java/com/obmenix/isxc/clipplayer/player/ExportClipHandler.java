/*
 * Exports a clip in one of several formats, chosen by which keys the command event carries.
 * execute stores the image data, cache loader and clip from the parameters, then either opens the
 * export wizard or calls export. export runs the first matching format path. MPEG, AVI and audio
 * exports write into a temporary part file by fetching the clip through a new Cache whose listener
 * receives frames. Progress shows in a cancellable dialog, and when the progress callback's done
 * runs, the part file is copied to the chosen output. The cache, listener, dialog, monitor and
 * file fields are shared by these methods and the inner classes, and each export overwrites them.
 */
package com.obmenix.isxc.clipplayer.player;

import com.obmenix.isxc.clipplayer.Activator;
import com.obmenix.isxc.clipplayer.Messages;
import com.obmenix.isxc.clipplayer.wizard.ClipExportWizard;
import com.netbotz.util.JpegToAVIProcessor;
import com.netbotz.util.NewJpegToMpegProcessor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class ExportClipHandler extends AbstractHandler
{
    /**
     * Only whether this key is present matters; its value is never read.
     */
    public static final String WIZARD_KEY = "WIZARD_KEY"; //$NON-NLS-1$
    /**
     * The value must be an ICacheLoader; every Cache the handler builds is constructed from it.
     */
    public static final String CACHELOADER_KEY = "CACHELOADER_KEY"; //$NON-NLS-1$
    private static final String ENCODER_PATH = "./platform"; //$NON-NLS-1$

    /**
     * Set only when the CLIP_KEY value is an IClipContainer; its start and stop times bound every
     * fetch.
     */
    IClipContainer cameraClip = null;
    private Cache cache;
    private ProgressMonitorDialog proggy;
    /**
     * Taken from the open progress dialog; the progress callback's methods report to it through
     * Display.syncExec.
     */
    private IProgressMonitor ultramonitor;
    private CacheListener cacheListener;
    /**
     * Either encoded image bytes or an SWT ImageData; it is read only by the image export path.
     */
    private Object imageData;
    private ICacheLoader cacheloader;
    /**
     * outputFile is the user's chosen destination, and partFile is the temporary file that
     * encoders write before the copy.
     */
    private File outputFile;
    private File partFile;
    private static final boolean SIGNED = true;

    /* (non-Javadoc)
     * @see org.eclipse.core.commands.AbstractHandler#execute(org.eclipse.core.commands.ExecutionEvent)
     */
    @Override
	public Object execute(ExecutionEvent event) throws ExecutionException
    {
        Map<?, ?> params = event.getParameters();
        if (params.containsKey(IClipContainer.IMAGE_DATA_KEY))
        {
        	imageData = params.get(IClipContainer.IMAGE_DATA_KEY);
        }
        if (params.containsKey(ExportClipHandler.CACHELOADER_KEY))
        {
        	cacheloader = (ICacheLoader) params.get(ExportClipHandler.CACHELOADER_KEY);
        }
        // If the clip key is missing or its value is not an IClipContainer, nothing is exported
        // and null is returned.
        if (params.containsKey(IClipContainer.CLIP_KEY))
        {
            Object clips = params.get(IClipContainer.CLIP_KEY);
            if (clips instanceof IClipContainer)
            {
                cameraClip = (IClipContainer) clips;

            	if (params.containsKey(ExportClipHandler.WIZARD_KEY))
            	{
            		createWizard();
            	}
				// no wizard, so just export
            	else
            	{
            		export(params);
            	}
            }
        }

        return null;
    }
    
    /**
     * The format keys are checked in a fixed order: MPEG, AVI, signed AVI, image, then audio. Only
     * the first one present is used, and its value is cast to a String path. Any exception,
     * including a failed cast, shows the generic export error dialog.
     */
    private void export(Map<?, ?> params)
    {
        try
        {
        	if (params.containsKey(IClipContainer.MPEG_KEY))
        	{
        		String path = (String)params.get(IClipContainer.MPEG_KEY);
        		exportMpeg(path);
        	}
        	else if (params.containsKey(IClipContainer.AVI_KEY))
        	{
        		String path = (String)params.get(IClipContainer.AVI_KEY);
        		exportAVI(path, false);
        	}
        	else if (params.containsKey(IClipContainer.SIGNED_AVI_KEY))
        	{
        		String path = (String)params.get(IClipContainer.SIGNED_AVI_KEY);
        		exportAVI(path, true);
        	}
        	else if (params.containsKey(IClipContainer.IMAGE_KEY))
        	{
        		String path = (String)params.get(IClipContainer.IMAGE_KEY);
        		ImageData imgd = null;
        		// If imageData is neither bytes nor ImageData, imgd stays null and the image
        		// export silently does nothing.
        		if (imageData instanceof byte[])
        		{
        			imgd = new ImageData(new ByteArrayInputStream((byte[])imageData));
        		}
        		else if (imageData instanceof ImageData)
        		{
        			imgd = (ImageData) imageData;
        		}
        		if (imgd != null)
        		{
        			exportImage(path, imgd);
        		}
        			
        	}
        	else if (params.containsKey(IClipContainer.AUDIO_KEY))
        	{
        		String path = (String)params.get(IClipContainer.AUDIO_KEY);
        		exportAudio(path);
        	}
        }
        catch (Exception e)
        {
        	MessageDialog.openError(getShell(), Messages.exportErrorTitle, Messages.exportErrorMessage);
        }
    }
    
    /**
     * Always writes a single-frame JPEG to path, whatever extension the path has.
     */
    private void exportImage(String path, ImageData imgd)
	{
		ImageLoader imageLoader = new ImageLoader();
		imageLoader.data = new ImageData [] {imgd};
		imageLoader.save(path, SWT.IMAGE_JPEG);
	}
    
    private void createWizard()
    {
		ClipExportWizard wizard = new ClipExportWizard(cameraClip, this);
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		dialog.create();
		dialog.open();
    }
    
	/**
	 * Opens the progress dialog before creating the files. A failure in createFiles reports the
	 * error and closes that dialog. The fetch is started with a null progress callback, and the
	 * audio listener writes into partFile.
	 */
	private void exportAudio(String selected) 
	{
        proggy = new EncodeProgressMonitorDialog(getShell());
        proggy.setCancelable(true);
        proggy.open();
        ultramonitor = proggy.getProgressMonitor();
        IProgressCallback progress = new EncodingProgressCallback(Messages.exportAudio);
			
        try
        {
        	createFiles(selected, false);
        }
        catch (IOException e)
        {
            progress.notifyException(e);
            progress.cancel();
        	return;
        }
        cache = new Cache(cacheloader);
        cache.addCacheListener(new AudioExportCacheListener(partFile, progress));
        cache.fetchClipInfo(cameraClip.getStartTime(), cameraClip.getStopTime(), null);	
	}
	
    /**
     * Resolves ./platform inside this plugin's bundle; FileLocator.find returns null when the
     * entry is not found.
     */
    public static URL getEncoderPath()
    {
    	Path path = new Path(ENCODER_PATH);
        return FileLocator.find(Activator.getDefault().getBundle(), path, Collections.EMPTY_MAP);
    }
    
    /**
     * Splits off the directory by cutting the name from the end of the path string:
     * "/tmp/out/clip.avi" gives the name "clip.avi" and the directory "/tmp/out/". An IOException
     * is thrown if an existing output file or directory is not writable. The temp file goes to the
     * system temp directory with the prefix ".clip.avi" and the suffix ".mpg" for MPEG, otherwise
     * ".part".
     */
    private void createFiles(String selected, boolean isMpeg) throws IOException
    {
        outputFile = new File (selected);
        String name = outputFile.getName();
        File dir = new File(selected.substring(0, selected.length() - name.length()));
        if ((outputFile.exists() && !outputFile.canWrite()) || (dir.exists() && !dir.canWrite()))
        {
        	throw new IOException();
        }
        if (isMpeg)
        {
        	partFile = File.createTempFile(".".concat(name), ".mpg"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        else
        {
            partFile = File.createTempFile(".".concat(name), ".part"); //$NON-NLS-1$ //$NON-NLS-2$
        }
   }
    
    /**
     * Copies the part file into the output file in 1 KB chunks, then schedules deletion of the
     * part file.
     */
    private void createFullFile() throws IOException
    {
        InputStream in = new FileInputStream(partFile);
        OutputStream out = new FileOutputStream(outputFile);
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0){
        	out.write(buf, 0, len);
        }
        in.close();
        out.close();
        deleteTempFile();
    }
    
    /**
     * A background thread retries the delete every 100 ms until it succeeds or about 5 seconds
     * pass, then gives up without reporting. It reads the partFile field when the thread runs, not
     * when it is scheduled.
     */
    private void deleteTempFile()
    {
        // set a background thread to kill the temp file
        Thread thready = new Thread()
        {
        	public void run()
        	{
        		File f = partFile;
        		Date d = new Date();
        		Long time = d.getTime();
        		while (!f.delete())
        		{
        			if (d.getTime() < time + 5000)
        			{
        				try {
        					sleep(100);
        				} catch (InterruptedException e1) {
        				}
        				d = new Date();
        			}
        			else
        			{
        				return;
        			}
        		}
        	}
        };
    	thready.start();
    }

    /**
     * The bundled encoder location is converted to a real file-system path for the MPEG processor.
     * The listener is registered before the dialog opens and before the fetch starts, so the
     * monitor exists before frames report progress. The task is sized at twice the frame count.
     */
    private void exportMpeg(String selected) throws IOException
    {
        // get path to encoder
        URL earl = getEncoderPath();
        URL earlOfFile = FileLocator.toFileURL(earl);
        File f = new File(earlOfFile.getPath());
        String filepath = f.getCanonicalPath();
        
        EncodingProgressCallback ef = new EncodingProgressCallback();
        try
        {
        	createFiles(selected, true);
        }
        catch (IOException e)
        {
        	ef.notifyException(e);
        	ef.cancel();
        	return;
        }
        NewJpegToMpegProcessor j2mp = new NewJpegToMpegProcessor(filepath, partFile);
        cache = new Cache(cacheloader);
        cacheListener = new MPEGEncodeCacheListener(cache, cacheloader, j2mp, ef);

        cache.addCacheListener(cacheListener);
        proggy = new EncodeProgressMonitorDialog(getShell());
        proggy.setCancelable(true);
        proggy.open();
        ultramonitor = proggy.getProgressMonitor();
        ultramonitor.beginTask(Messages.EncodeToMpegMessage, cameraClip.getFrameCount() * 2);
        fetchClips(cache);
    }

    /**
     * Returns the active shell, or that shell's parent's shell when it has a parent, so error
     * dialogs attach to the owning window. It returns null when no shell is active.
     */
    private Shell getShell() 
    {
		Shell shell = Display.getDefault().getActiveShell();
		if (shell != null) 
		{
			synchronized (shell) 
			{
				if (shell.getParent() != null)
				{
					shell = shell.getParent().getShell();	
				}
			}
		}
		return shell;
	}
	
	/**
	 * aviLock is shared by the encoder callback and the cache listener. A null path does nothing.
	 * Unlike the MPEG path, the fetch is given the progress callback and runs on its own thread.
	 */
	public void exportAVI(String selected, boolean signed)
	{
		final Object aviLock = new Object();
		if (selected != null)
		{
			cache = new Cache(cacheloader);
			IProgressCallback progress = new EncodingProgressCallback();
			try
			{
				createFiles(selected, false);
			}
			catch (IOException e)
			{
				progress.notifyException(e);
				progress.cancel();
				return;
			}
			NBAVIEncoderCallback myCallBack = new NBAVIEncoderCallback(aviLock, cache, cacheloader, partFile, progress);
	        JpegToAVIProcessor j2avip = new JpegToAVIProcessor(signed, myCallBack);
	        cacheListener = new AVIEncodeCacheListener(cache, j2avip, signed, aviLock);

			cache.addCacheListener(cacheListener);
			// Stops before opening the dialog if anything holding progress has already reported an
			// exception.
			if (progress.hasExceptions())
			{
				return;
			}
			proggy = new EncodeProgressMonitorDialog(getShell());
			proggy.setCancelable(true);
			proggy.open();
			ultramonitor = proggy.getProgressMonitor();
			ultramonitor.beginTask(Messages.EncodeToAVIMessage, cameraClip.getFrameCount());
			fetchAVIClips(cache, progress);
		}
	}
  
  /**
   * Runs on the calling thread with no progress callback.
   */
  private void fetchClips(Cache cache)
  {
      cache.fetchClipInfo(cameraClip.getStartTime(), cameraClip.getStopTime(), null);
  }
  
  /**
   * The fetch runs on a new named thread, so exportAVI returns while frames are still being
   * fetched.
   */
  private void fetchAVIClips(final Cache aviCache, final IProgressCallback progress)
  {
  	Thread t = new Thread("Fetching clip for avi encoding") {
  		public void run()
  		{
  	        aviCache.fetchClipInfo(cameraClip.getStartTime(), cameraClip.getStopTime(), progress);
  		}
  	};
  	t.start();
  }
  
  /**
   * Cancel stops the current encoder listener, disposes the cache, deletes the part file, and
   * closes the dialog with CANCEL instead of the default cancel handling. It acts on whatever the
   * cacheListener and cache fields hold at that moment.
   */
  private class EncodeProgressMonitorDialog extends ProgressMonitorDialog
  {

		public EncodeProgressMonitorDialog(Shell parent) {
			super(parent);
		}
	  
		protected void cancelPressed()
		{
			if (cacheListener instanceof MPEGEncodeCacheListener)
			{
				((MPEGEncodeCacheListener)cacheListener).markCancelled();
			}
			else if (cacheListener instanceof AVIEncodeCacheListener)
			{
				((AVIEncodeCacheListener)cacheListener).markCancelled();		
			}
			cache.dispose();
            deleteTempFile();
			setReturnCode(CANCEL);
			close();
		}

  }
  
  /**
   * Runs every monitor and dialog update on the UI thread with syncExec, which blocks the worker
   * thread until each update finishes. With the no-argument constructor, taskName stays null for
   * begin.
   */
  private class EncodingProgressCallback implements IProgressCallback
  {
    private boolean hasException;
    private String taskName;

	public EncodingProgressCallback()
    {
    }
    
    public EncodingProgressCallback(String taskName)
    {
    	this.taskName = taskName;
    }

    public void setMessage(final String message, String detail) 
    {
        Display.getDefault().syncExec(new Runnable()
        {
            public void run()
            {
                ultramonitor.setTaskName(message);
            }	        
        });
	}

    public void setProgress(final int units) 
    {
        Display.getDefault().syncExec(new Runnable()
        {
            public void run()
            {
                ultramonitor.worked(units);
            }	        
        });
	}

    public void cancel() 
    {
        Display.getDefault().syncExec(new Runnable()
        {
            public void run()
            {
                if (proggy != null)
                {
                	proggy.close();
                }
            }	        
        });
	}

    public void notifyException(Exception e) 
    {
    	// Set before the error dialog is shown, so hasExceptions is already true while the dialog
    	// is open.
    	hasException = true;
		Display.getDefault().syncExec(new Runnable()
		{
			public void run()
			{
		        MessageDialog.openError(getShell(), Messages.exportErrorTitle, Messages.exportErrorMessage);
		     }
		});
	}

    public boolean hasExceptions()
    {
    	return hasException;
    }
    
    /**
     * On the UI thread, copies the part file to the output, reports a failed copy, then closes the
     * dialog and finishes the monitor.
     */
    public void done() 
    {
		Display.getDefault().syncExec(new Runnable()
		{
			public void run()
			{
				try
				{
					createFullFile();
				}
				catch (IOException e)
				{
					notifyException(e);
				}
				proggy.close();
				ultramonitor.done();
			}
		});
	}
    
    public void begin(final int totalWorkUnits)
    {
    	Display.getDefault().syncExec(new Runnable()
        {
            public void run()
            {
            	ultramonitor.beginTask(taskName, totalWorkUnits);
            }	        
        });
    }

  }
  
}
