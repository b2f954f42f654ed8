package com.obmenix.isxc.maps.model.imageCache;

import com.obmenix.isxc.util.MessageDigestUtils;
import com.netbotz.util.FileUtils;
import com.netbotz.util.NBConstants;

import java.io.File;
import java.io.IOException;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageLoader;

/**
 * The <code>SWTImageCache</code> is responsible for caching images to a
 * file.
 */
public class SWTImageCache
{
	/**
	 * The default maximum size of an image (in bytes) permitted to
	 * be maintained in memory upon loading.
	 */
	@SuppressWarnings( "nls" )
	private static final int DEFAULT_MEMORY_SIZE_LIMIT_PER_IMAGE = 4092;

	/** Cache directory. */
	private final File _directory;

	/** The maximum size of an image (in bytes) the cache will hold in memory. */
	private int _memorySizeLimitPerImage;

	/**
	 * A mapping between files and their cache entries.
	 */
	private final EntryMap _entries = new EntryMap();

	/**
	 * A list of all image cache listeners registered with the cache.
	 */
	private final ConcurrentLinkedQueue<SWTImageCacheListener> _listeners = new ConcurrentLinkedQueue<SWTImageCacheListener>();

	/**
	 * Constructs a cache saving to the default image cache directory.
	 */
	public SWTImageCache()
	{
		// Defaults to an image-cache folder under the home directory.
		this( new File( NBConstants.getHomeDirectory(), "image-cache" ) ); //$NON-NLS-1$
	}

	/**
	 * Constructs a cache saving to a particular directory.
	 */
	public SWTImageCache( File directory )
	{
		_directory = directory;
		_memorySizeLimitPerImage = DEFAULT_MEMORY_SIZE_LIMIT_PER_IMAGE;
		// Creates a missing directory, but rejects a path that exists as a plain file.
		if ( !_directory.exists() ) {
			_directory.mkdirs();
		}
		else if ( !_directory.isDirectory() ) {
			throw new IllegalArgumentException( "[" + _directory + "] is not a directory" ); //$NON-NLS-1$//$NON-NLS-2$
		}
	}

	/**
	 * Sets the maximum size of an image (in bytes) that can be loaded into
	 * memory.
	 *
	 * @param	size	the size in bytes.
	 */
	public void setMemorySizeLimitPerImage( int size )
	{
		// Affects only later puts. A value of 0 or less keeps no image in memory.
		_memorySizeLimitPerImage = size;
	}

	/**
	 * Registers a cache listener with the provider.
	 *
	 * @param	listener	listener
	 */
	public void addImageCacheListener( SWTImageCacheListener listener )
	{
		// The concurrent queue lets listeners be added or removed while events are firing. Adding
		// a listener twice delivers each event twice.
		_listeners.add( listener );
	}

	/**
	 * Removes a registered cache listener from the provider.
	 *
	 * @param	listener	listener
	 */
	public void removeImageCacheListener( SWTImageCacheListener listener )
	{
		_listeners.remove( listener );
	}

	/**
	 * Gets the directory this cache saves to.
	 *
	 * @return	the directory where this cache saves files.
	 */
	public File getDirectory()
	{
		return _directory;
	}

	/**
	 * Verifies that a cached image is up to date.
	 *
	 * @param	path	the path in the cache directory
	 * @param	name	the name of the cached image
	 * @param	md5		The MD5 sum of the image in memory.
	 * @return	true if the image is up to date.
	 */
	public boolean isUpToDate( String path, String name, String md5 )
	{
		// Returns false when the file is missing or unreadable. The md5 argument must match the
		// string format of MessageDigestUtils.md5 exactly.
		boolean isUpToDate = false;
		File file = getFile( path, name );
		try {
			if ( file.exists() ) {
				isUpToDate = md5.equals( MessageDigestUtils.md5( file ) );
			}
		}
		catch ( IOException e ) {
			// ignore
		}
		return isUpToDate;
	}

	/**
	 * Removes the cached image from memory and disk, then notifies listeners
	 * with the default image.
	 *
	 * @param	path			the path of the image
	 * @param	name			the image name
	 * @param	defaultIcon		the image icon
	 */
	public void remove( String path, String name, ImageDescriptor defaultIcon )
	{
		remove( path, name );
		// Listeners receive the default icon as a normal event, so isSuccess follows from whether
		// defaultIcon is null.
		fireImageEvent( new SWTImageCacheEvent( this, path, name, defaultIcon ) );
	}

	/**
	 * Removes the cached image from memory and file.
	 *
	 * @param	path	the path of the image
	 * @param	name	the image name
	 */
	public void remove( String path, String name )
	{
		File file = getFile( path, name );
		// Drops the memory entry as well, so get stops returning the old icon once the file is
		// gone.
		_entries.remove( file );
		if ( file.exists() ) {
			file.delete();
		}
	}

	/**
	 * Puts an image into the cache. Fires a cache event with either a generated icon or a
	 * <code>Throwable</code>.
	 *
	 * @param	path	the path of the image
	 * @param	name	the image name
	 * @param	file	the image file
	 */
	public void putAsync( String path, String name, final File file )
	{
		Callable<byte[]> callable = new Callable<byte[]>() {
			@Override
			public byte[] call() throws Exception
			{
				return FileUtils.readRawContents( file );
			}
		};

		// Runs on the calling thread. It copies the file's bytes into the cache location and fires
		// exactly one event.
		new ImageJob( path, name, callable ).run();
	}

	/**
	 * Opens an <b>existing</b> image from the cache.
	 *
	 * @param	path		the path of the image
	 * @param	name		the image name
	 * @return	the cached image.  May return null if name does not exist.
	 */
	public ImageDescriptor get( String path, String name )
	{
		File file = getFile( path, name );
		// Checks memory first, then falls back to disk. Returns null when neither has the image or
		// decoding fails.
		ImageDescriptor icon = _entries.getIcon( file );
		if ( icon == null && file.exists() ) {
			icon = loadFromDisk( file );
		}
		return icon;
	}

	/**
	 * Loads an image into the cache. Fires a cache event with either a generated icon or a
	 * <code>Throwable</code>.
	 *
	 * @param	path		the path of the image
	 * @param	name		the image name
	 * @param	callable	the callable which reads the data
	 */
	public void load( String path, String name, Callable<byte[]> callable )
	{
		ImageDescriptor icon = get( path, name );
		// On a hit the callable is never invoked, and the event fires right away.
		if ( icon == null ) {
			runImageJob( path, name, callable );
		}
		else {
			fireImageEvent( new SWTImageCacheEvent( this, path, name, icon ) );
		}
	}

	/**
	 * Reloads an image into the cache. Fires a cache event with either a generated icon or a
	 * <code>Throwable</code>.
	 *
	 * @param	path		the path of the image
	 * @param	name		the image name
	 * @param	callable	the callable which reads the data
	 */
	public void reload( String path, String name, Callable<byte[]> callable )
	{
		// Always invokes the callable, which overwrites the cached file and any memory entry.
		runImageJob( path, name, callable );
	}

	/**
	 * Runs a job that will load the image into
	 * this cache
	 * @param	path		the path of the image
	 * @param	name		the image name
	 * @param	callable	the callable which reads the file data
	 */
	private void runImageJob( String path, String name, Callable<byte[]> callable )
	{
		File file = getFile( path, name );
		ImageJob job = new ImageJob( path, name, callable, file );
		job.run();
	}

	/**
	 * Passes the given cache event to all registered listeners.
	 *
	 * @param	event		the event to deliver
	 */
	private void fireImageEvent( SWTImageCacheEvent event )
	{
		// Delivery is synchronous and in registration order. An exception from one listener stops
		// delivery to the rest.
		for ( SWTImageCacheListener listener : _listeners ) {
			listener.imageCacheEvent( event );
		}
	}

	/**
	 * Returns true if the image exists in the cache.
	 *
	 * @param	path		the path of the image
	 * @param	name		the image name
	 * @return	true if the image can be retrieved from the cache.
	 */
	public boolean exists( String path, String name )
	{
		File file = getFile( path, name );
		// An entry whose icon was garbage collected counts as absent, so the check falls through
		// to the disk.
		boolean exists = _entries.exists( file );
		if ( !exists ) {
			exists = file.exists();
		}
		return exists;
	}

	/**
	 * Loads the image from disk. The image must already exist on disk
	 * for the image to be loaded.
	 *
	 * @param	file	the file from which to load the image.
	 * @return	the image descriptor.
	 */
	private ImageDescriptor loadFromDisk( File file )
	{
		ImageDescriptor icon = null;
		if ( file.exists() ) {
			try {
				ImageLoader loader = new ImageLoader();
				// Only the first frame is kept, and any later frames are ignored.
				icon = ImageDescriptor.createFromImageData( loader.load( file.getPath() )[0] );
				// Larger files are still returned but never held in memory. With the default limit
				// of 4092, a 5000-byte file is decoded again on every get.
				if ( file.length() < _memorySizeLimitPerImage ) {
					_entries.put( file, icon );
				}
			}
			catch ( Exception e ) {
				// ignore for now
			}
		}
		return icon;
	}

	/**
	 * Gets the target file for a particular image name.
	 */
	private File getFile( String path, String name )
	{
		// Both path and name resolve under the cache directory, and path may include subfolders.
		File parent = new File( getDirectory(), path );
		return new File( parent, name );
	}

	/**
	 * Maps files to cache entries that weakly reference their image descriptors.
	 */
	private static class EntryMap
	{
		/** Map of image cache entries. */
		private final Map<File, CacheEntry> _map = new HashMap<File, CacheEntry>();

		/** Reference queue for referenced images. */
		private final ReferenceQueue _queue = new ReferenceQueue();

		/**
		 * Constructor.
		 */
		public EntryMap()
		{
			// CTOR has nothing to do.
		}

		/**
		 * Determines if an image descriptor exists for a given file.
		 *
		 * @param	file	the file.
		 * @return	true if an image exists.
		 */
		public boolean exists( File file )
		{
			synchronized ( _map ) {
				return get( file ) != null;
			}
		}

		/**
		 * Gets the icon for a given file.
		 *
		 * @param	file	the file.
		 * @return	the icon.
		 */
		public ImageDescriptor getIcon( File file )
		{
			CacheEntry entry = get( file );
			return entry != null ? entry.getIcon() : null;
		}

		/**
		 * Gets a cache entry for a given file.
		 * @param	file	the file.
		 * @return	the cache entry.
		 */
		public CacheEntry get( File file )
		{
			synchronized ( _map ) {
				CacheEntry entry = _map.get( file );
				// A cleared reference found during lookup is removed right away.
				if ( entry != null && entry.get() == null ) {
					_map.remove( entry.getFile() );
					entry = null;
				}
				return entry;
			}
		}

		/**
		 * Removes a cache entry for a given file. The entry is no longer cached.
		 * @param	file	the file.
		 */
		public void remove( File file )
		{
			_map.remove( file );
		}

		/**
		 * Puts a cache entry for a given file. The entry is now cached.
		 * @param	file	the file.
		 * @param	icon	associated image descriptor.
		 */
		private void put( File file, ImageDescriptor icon )
		{
			synchronized ( _map ) {
				// Clears entries for collected icons before adding a new one, so the map does not
				// grow with dead references.
				purge();
				_map.put( file, new CacheEntry( file, icon, _queue ) );
			}
		}

		/**
		 * Purges the map for garbage collected entries.
		 */
		private void purge()
		{
			CacheEntry ref;
			while ( ( ref = (CacheEntry) _queue.poll() ) != null ) {
				_map.remove( ref.getFile() );
			}
		}
	}

	/**
	 * Holds a weak reference to a file's image descriptor.
	 */
	private static class CacheEntry extends WeakReference<ImageDescriptor>
	{
		/** The represents the cached image. */
		private final File _file;

		/**
		 * Constructs the entry.
		 *
		 * @param	file	the cached file
		 * @param	icon	the associated image
		 * @param	queue	the reference queue for the entry
		 */
		public CacheEntry( File file, ImageDescriptor icon, ReferenceQueue queue )
		{
			// Registering with the queue lets purge find this entry after its icon is collected.
			super( icon, queue );
			_file = file;
		}

		/**
		 * Gets the associated image descriptor.
		 *
		 * @return	the associated image descriptor.
		 */
		public ImageDescriptor getIcon()
		{
			return get();
		}

		/**
		 * Gets the file represented.
		 *
		 * @return	the file represented.
		 */
		public File getFile()
		{
			return _file;
		}
	}

	/**
	 * Writes bytes from the callable to the cache file, decodes them, optionally keeps the icon in
	 * memory, and always fires exactly one event.
	 */
	private class ImageJob implements Runnable
	{
		private final Callable<byte[]> _callable;
		private final File _file;
		private final String _path;
		private final String _name;

		public ImageJob( String path, String name, Callable<byte[]> callable )
		{
			this( path, name, callable, getFile( path, name ) );
		}

		/**
		 * This job will generate the image from a byte array, then cache it to file.
		 * If the image cannot be cached, it will instead return a <code>Throwable</code>
		 * detailing the error.
		 *
		 * @param	path		the cache path
		 * @param	name		the name of the file
		 * @param	callable	the callable which reads the file data
		 * @param	file		the file to load image from.
		 */
		public ImageJob( String path, String name, Callable<byte[]> callable, File file )
		{
			_path = path;
			_name = name;
			_callable = callable;
			_file = file;
		}

		public String getPath()
		{
			return _path;
		}

		public String getName()
		{
			return _name;
		}

		@Override
		public void run()
		{
			ImageDescriptor icon = null;
			Throwable throwable = null;
			try {
				byte[] bytes = _callable.call();
				// Null bytes write nothing. The failure event then carries a null throwable.
				if ( bytes != null ) {
					File parent = _file.getParentFile();
					if ( !parent.exists() ) {
						// Creates the parent folders for a nested path.
						parent.mkdirs();
					}
					FileUtils.writeContents( _file, bytes );
					// Locks the EntryMap itself, so decode-and-put steps from different jobs never
					// overlap. EntryMap methods also lock their inner map.
					synchronized ( _entries ) {
						ImageLoader loader = new ImageLoader();
						// Decodes the file just written, not the byte array.
						loader.load( _file.getPath() );
						icon = ImageDescriptor.createFromImageData( loader.data[0] );

						// Uses the byte count, which equals the length of the file just written.
						// This matches the check in loadFromDisk.
						if ( bytes.length < _memorySizeLimitPerImage ) {
							_entries.put( _file, icon );
						}
					}
				}
			}
			catch ( Throwable e ) {
				throwable = e;
			}
			finally {
				SWTImageCacheEvent event;
				// A non-null icon means success, and anything else is reported as failure.
				if ( icon != null ) {
					event = new SWTImageCacheEvent( SWTImageCache.this, _path, _name, icon );
				}
				else {
					// Icon is null -- problem occured.
					event = new SWTImageCacheEvent( SWTImageCache.this, _path, _name, throwable );
				}
				fireImageEvent( event );
			}
		}
	}
}
