/*
 * Startup service that subscribes itself to the event channel in loadModel and unsubscribes in
 * unloadModel. While subscribed, each private handleEventChannel overload reacts to one server
 * event type. Connection loss, shutdown, forced logout, changes to the current user and inactivity
 * timeouts all end in ServerEventHandler.restartClient with a fitting title, message and delay.
 * Alert events play a sound chosen from preferences. RebootServerHandler's static flag decides
 * whether the shutdown and logout notices are shown.
 */
package com.obmenix.isxc.monitoring.internal;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.eventsystem.ServerEventHandler;
import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.monitoring.ICommunicationService;
import com.obmenix.isxc.monitoring.internal.handlers.RebootServerHandler;
import com.obmenix.isxc.services.AbstractStartupService;
import com.obmenix.isxc.widgetutils.audio.AudioUtils;
import com.obmenix.varlib.model.alert.Alert;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.usergroup.IUser;
import com.obmenix.varlib.model.usergroup.User;
import com.netbotz.event.EventChannel;
import com.netbotz.event.EventChannelListener;
import com.netbotz.model.alert.AlertEvent;
import com.netbotz.xfer.events.CommunicationsLostEvent;
import com.netbotz.xfer.events.ForceLogoutEvent;
import com.netbotz.xfer.events.InactivityTimeoutEvent;
import com.netbotz.xfer.events.ServerShutdownEvent;
import com.netbotz.xfer.events.UserGroupEvent;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

public class CommunicationsService extends AbstractStartupService implements ICommunicationService, EventChannelListener
{

	/**
	 * Preference keys: whether alert sounds play at all, which built-in sound to play, and whether
	 * to use a custom sound file instead.
	 */
	public static final String PLAY_SOUNDS = "ServerEventHandler_Play_Audio"; 
	public static final String SOUND_TO_PLAY = "ServerEventHandler_Audio_File"; 
	private static final String PLAY_CUSTOM_SOUND = "ServerEventHandler_Play_Custom_Audio";
	private static final String CUSTOM_SOUND_FILE = "ServerEventHandler_Custom_Audio_File";
	
	public CommunicationsService()
	{
		super();
	}
	
	@Override
	public String getTaskMessage()
	{
		return null;
	}
	
	/**
	 * Subscription is the only loading work, so this always reports success.
	 */
	@Override
	public boolean loadModel()
	{
		EventChannel.getInstance().subscribe(this);
		return true;
	}

	@Override
	public void unloadModel()
	{
		EventChannel.getInstance().unsubscribe(this);
	}
	
	private void handleEventChannel(final CommunicationsLostEvent ev)
	{
		// The check and restart run later on the UI thread through asyncExec.
		Display.getDefault().asyncExec(new Runnable(){

			public void run()
			{
				// Only loss of the host this client is connected to triggers a restart; events
				// about other hosts are ignored.
				if( ev.getHost().equals(ServerConnectionData.getInstance().getHost()))
				{
					ServerEventHandler.getInstance().restartClient(Messages.requesterFailError, Messages.requesterFailMessage, 3000);
				}
			}});
	}

	public void restartClient(String title, String message, int delay)
	{
		ServerEventHandler.getInstance().restartClient(title, message, delay);
	}
	/**
	 * When this client asked for the reboot, the restart passes null title and message instead of
	 * the server-rebooting notice; both paths wait 3000 ms.
	 */
	private void handleEventChannel(ServerShutdownEvent ev)
	{
		if(!RebootServerHandler.isThisUser())
		{
			ServerEventHandler.getInstance().restartClient(Messages.serverRebootingTitle, Messages.serverRebootingMessage, 3000);
		}
		else 
		{
			ServerEventHandler.getInstance().restartClient(null, null, 3000);
		}
	}
	
	/**
	 * Forced logout reuses the reboot notice by default and switches to the session-terminated
	 * text only when the event's message equals that exact key.
	 */
	private void handleEventChannel(ForceLogoutEvent ev)
	{
		if (!RebootServerHandler.isThisUser())
		{
			String title = Messages.serverRebootingTitle;
			String message = Messages.serverRebootingMessage;
			
			/* a more specific title/message for forced logout */
			if ("session.terminated.by.admin.msg".equals(ev.getMessage()))
			{
				title = Messages.sessionTerminatedTitle;
				message = Messages.sessionTerminatedMessage;
			}
			ServerEventHandler.getInstance().restartClient(title, message, 3000);
		}
		else
		{
			ServerEventHandler.getInstance().restartClient(null, null, 3000);
		}
	}

	private void handleEventChannel(AlertEvent event)
	{
		// Nothing plays if the event is null or the master sound preference is off.
		if (event != null && PlatformUI.getPreferenceStore().getBoolean(PLAY_SOUNDS) )
		{
			Alert a = event.getAlert();
			// The alert carries only a device id, so the device is looked up through the
			// workbench's device service to check its maintenance mode.
			IDeviceService service = (IDeviceService) PlatformUI.getWorkbench().getService(IDeviceService.class);
			Device d = service.getDevice(a.getDeviceId());
			// A sound plays only for an unresolved alert-level severity on a device not in
			// maintenance mode.
			if (!d.getMaintenanceMode() && a.getSeverity().isAlert() && !a.isResolved())
			{
				// The custom-file setting takes precedence; otherwise the configured built-in
				// sound is played.
				if (PlatformUI.getPreferenceStore().getBoolean(PLAY_CUSTOM_SOUND))
				{
					AudioUtils.playCustomAudioFile(PlatformUI.getPreferenceStore().getString(CUSTOM_SOUND_FILE));
				}
				else
				{
					AudioUtils.playAudioFile(PlatformUI.getPreferenceStore().getString(SOUND_TO_PLAY));
				}
			}
		}
	}
	
	/**
	 * Detects whether a user has changed, or the user group which he/she
	 * belongs to has changed. If it's the current user, then restarts the
	 * client.
	 * 
	 * @param ev
	 *            is the user group event which occurred
	 */
	private void handleEventChannel(UserGroupEvent ev) 
	{
		short evType = ev.getEventType();
		User changedUser = ev.getUser();
		// Event types 1 and 2 are handled the same way, and all other types are ignored.
		switch (evType)
		{
			case 1:
				// The restart happens only when the changed user's username equals the logged-in
				// user's username, with no delay.
				if (((IUser) changedUser).getUsername().equals(ServerConnectionData.getInstance().getUser().getUsername()))
				{
					ServerEventHandler.getInstance().restartClient(Messages.userChangedTitle, Messages.userChangedDescription, 0);
				}
				break;
			case 2:
				if (((IUser) changedUser).getUsername().equals(ServerConnectionData.getInstance().getUser().getUsername()))
				{
					ServerEventHandler.getInstance().restartClient(Messages.userChangedTitle, Messages.userChangedDescription, 0);
				}
				break;
			default:
				break;
		}
	}


	@SuppressWarnings("unused")
	private void handleEventChannel(InactivityTimeoutEvent ev)
	{
		// Dialog and timer are created on the UI thread through asyncExec.
		Display.getDefault().asyncExec(new Runnable(){ 
			public void run()
			{
				IWorkbench workbench = PlatformUI.getWorkbench();
				
				MessageDialog dlg = new MessageDialog(
					workbench.getDisplay().getActiveShell(),
					Messages.sessionTimeoutTitle,
					null,
					Messages.sessionTimeoutMessage, 
					MessageDialog.INFORMATION, 
					new String[] {IDialogConstants.OK_LABEL}, 
					0);
				// Non-blocking, so the scheduled restart proceeds while the dialog is shown.
				dlg.setBlockOnOpen(false);
				dlg.open();

				// The restart is scheduled 5000 ms later so the message can be read before it,
				// without holding the UI thread.
				workbench.getDisplay().timerExec(5000, new Runnable(){
					public void run()
					{
						// Title and message are null and the delay is 0 because the timeout dialog
						// has already informed the user.
						ServerEventHandler.getInstance().restartClient(null, null, 0);
					}});
			}});
	}
}
