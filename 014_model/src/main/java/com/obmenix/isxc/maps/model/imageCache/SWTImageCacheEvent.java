package com.obmenix.isxc.maps.model.imageCache;

import java.util.EventObject;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * The public constructors set either an icon or a throwable, never both.
 */
public class SWTImageCacheEvent extends EventObject
{
	/** The ImageDescriptor for the cached image, or the default icon after removal; null if caching failed. */
	private ImageDescriptor _icon;

	/** The path of the requested resource. */
	private String _path;

	/** The name of the requested resource. */
	private String _name;

	/** Non-null if an exception occured. */
	private Throwable _throwable;

	/**
	 * Creates an event carrying an icon for the requested resource.
	 *
	 * @param	source	the event's source.
	 * @param	path	the path in the cache of the requested resource.
	 * @param	name	the name of the requested resource in the cache.
	 * @param	icon	the generated icon or the default icon upon removal.
	 */
	public SWTImageCacheEvent( SWTImageCache source, String path, String name, ImageDescriptor icon )
	{
		this( source, path, name );
		_icon = icon;
	}

	/**
	 * Creates an event signifying that the image failed to be cached, and the exception is described
	 * by the supplied throwable.
	 *
	 * @param	source		the event's source.
	 * @param	path		the path in the cache of the requested resource.
	 * @param	name		the name of the requested resource in the cache.
	 * @param	throwable	the exception that was generated.
	 */
	public SWTImageCacheEvent( SWTImageCache source, String path, String name, Throwable throwable )
	{
		this( source, path, name );
		_throwable = throwable;
	}

	/**
	 * Shared by both public constructors to set the source, path and name.
	 */
	private SWTImageCacheEvent( SWTImageCache source, String path, String name )
	{
		super( source );
		_path = path;
		_name = name;
	}

	/**
	 * Whether or not the cache job completed successfully.
	 */
	public boolean isSuccess()
	{
		// Depends only on the icon. A failure may still have a null throwable, for example when
		// the callable returned no bytes.
		return _icon != null;
	}

	/**
	 * Gets the exception that was generated if the cache job failed.
	 */
	public Throwable getThrowable()
	{
		return _throwable;
	}

	/**
	 * Gets the generated icon or the default icon used after removal.
	 */
	public ImageDescriptor getIcon()
	{
		return _icon;
	}

	/**
	 * Gets the path in the cache of the requested resource.
	 */
	public String getPath()
	{
		return _path;
	}

	/**
	 * Gets the name of the requested resource.
	 */
	public String getName()
	{
		return _name;
	}
}
