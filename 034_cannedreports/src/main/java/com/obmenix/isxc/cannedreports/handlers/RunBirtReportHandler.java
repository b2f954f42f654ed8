/*
 * Renders a report type's design into an HTML file and opens that file in the browser. execute
 * loads the design from the type's bundle and runs it through one BIRT engine that every handler
 * shares. The run gets the event's parameters plus the group ids from getGroupIds, and writes its
 * output into the cannedreports bundle's state folder. The engine is created lazily under a lock
 * and reused afterwards, since nothing resets it. The browser opens only after a run that threw
 * nothing; any failure is logged and rethrown as ExecutionException.
 */
package com.obmenix.isxc.cannedreports.handlers;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.birt.report.engine.api.EngineConfig;
import org.eclipse.birt.report.engine.api.EngineConstants;
import org.eclipse.birt.report.engine.api.HTMLRenderOption;
import org.eclipse.birt.report.engine.api.IReportEngine;
import org.eclipse.birt.report.engine.api.IReportEngineFactory;
import org.eclipse.birt.report.engine.api.IRunAndRenderTask;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;
import org.osgi.framework.wiring.BundleWiring;

import com.obmenix.isxc.cannedreports.reports.AbstractBirtReportType;
import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.isxc.device.ui.views.DeviceGroupView;
import com.obmenix.isxc.widgetutils.browser.LaunchBrowserHelper;
import com.obmenix.varlib.model.devices.DeviceGroup;

/**
 * Runs a BIRT report in the client: renders the type's design, from the bundle the type names, into
 * an HTML file and opens it in the browser. The design's scripts (data sources, data sets, chart
 * handlers) are classes of that bundle. The event's parameters are the report's; the report parameter
 * "groupparam" holds the ids of the groups selected in the device group view, or of every group when
 * none is selected.
 */
public class RunBirtReportHandler extends AbstractHandler {

	/** The report parameter holding the ids of the groups to report on. */
	public static final String			GROUP_PARAM	= "groupparam";	//$NON-NLS-1$

	private static final Logger			LOG			= Logger.getLogger(RunBirtReportHandler.class);

	/**
	 * Shared by all handler instances and assigned only in getEngine, under the class lock; read
	 * it through getEngine so the BIRT platform has been started first.
	 */
	private static IReportEngine		engine;

	private final AbstractBirtReportType	type;

	public RunBirtReportHandler(AbstractBirtReportType type) {
		this.type = type;
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		Bundle bundle = Platform.getBundle(type.getReportLocation());
		// Taken before the try so the same File can be opened in the browser and returned after
		// the block; the call also creates the reports folder.
		File output = getOutputFile(type);
		// A null from Platform.getBundle or from getEntry fails here with a NullPointerException,
		// which the catch below logs and wraps, because resource initializers are covered by the
		// try's catch clauses. The design stream stays open for the whole run and closes when the
		// block ends.
		try (InputStream design = bundle.getEntry(type.getReportDesign()).openStream()) {
			// Both getEngine calls return the same instance, because only the first call creates
			// it.
			IRunAndRenderTask task = getEngine().createRunAndRenderTask(getEngine().openReportDesign(design));
			// The design's scripts name classes of the report's own bundle, so the engine is given
			// that bundle's class loader to resolve them.
			task.getAppContext().put(EngineConstants.APPCONTEXT_CLASSLOADER_KEY,
					bundle.adapt(BundleWiring.class).getClassLoader());
			// The event's parameters are set first, so the group parameter set on the next line
			// replaces any groupparam the event carried.
			task.setParameterValues(event.getParameters());
			task.setParameterValue(GROUP_PARAM, getGroupIds());
			HTMLRenderOption options = new HTMLRenderOption();
			options.setOutputFormat(HTMLRenderOption.OUTPUT_FORMAT_HTML);
			options.setOutputFileName(output.getPath());
			// Images the report produces go into an images folder beside the HTML file, for
			// example <state>/reports/images next to <state>/reports/<id>.html.
			options.setImageDirectory(new File(output.getParentFile(), "images").getPath());	//$NON-NLS-1$
			task.setRenderOption(options);
			// Errors the report records are collected rather than thrown. The loop below only logs
			// them, and the run still counts as successful, so the browser opens.
			task.run();
			for (Object error : task.getErrors()) {
				LOG.error(error);
			}
			task.close();
		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
			// Rethrown so the command framework sees the failure; in this case the browser is not
			// opened and no file is returned.
			throw new ExecutionException(e.getMessage(), e);
		}
		LaunchBrowserHelper.openBrowser(output.toURI().toString());
		return output;
	}

	/**
	 * @return the HTML file the report of the type is rendered into
	 */
	public static File getOutputFile(AbstractBirtReportType type) {
		// The folder is the same for every report type: the cannedreports bundle's state location
		// plus "reports". mkdirs creates it on first use and does nothing when it already exists;
		// its result is ignored.
		File folder = Platform.getStateLocation(Platform.getBundle("com.obmenix.isxc.cannedreports")).append("reports").toFile();	//$NON-NLS-1$ //$NON-NLS-2$
		folder.mkdirs();
		// There is one file per type id, so running a type again overwrites its previous page, and
		// two types with equal ids write to the same file.
		return new File(folder, type.getId() + ".html");	//$NON-NLS-1$
	}

	/**
	 * @return the ids of the groups selected in the device group view; of every group when none is
	 */
	private static List<String> getGroupIds() {
		List<String> ids = new ArrayList<String>();
		// Must run on the UI thread, because getActiveWorkbenchWindow returns null elsewhere. The
		// selection is the device group view's current one, even when that view is not active.
		ISelection selection = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService()
				.getSelection(DeviceGroupView.ID);
		// A null selection, as when the view is not open, or a selection of another kind leaves
		// the list empty.
		if (selection instanceof IStructuredSelection) {
			for (Object selected : ((IStructuredSelection) selection).toList()) {
				// Selected elements that are not DeviceGroup are skipped.
				if (selected instanceof DeviceGroup) {
					ids.add(((DeviceGroup) selected).getId());
				}
			}
		}
		// With no group selected, every group known to the device group service is used, in the
		// order of that map's key set.
		if (ids.isEmpty()) {
			ids.addAll(PlatformUI.getWorkbench().getService(IDeviceGroupService.class).getGroups().keySet());
		}
		return ids;
	}

	/**
	 * Synchronized so that two concurrent first runs cannot start the platform twice or create two
	 * engines.
	 */
	private static synchronized IReportEngine getEngine() throws Exception {
		if (engine == null) {
			EngineConfig config = new EngineConfig();
			// The platform must be started before the next line can look up the engine factory.
			org.eclipse.birt.core.framework.Platform.startup(config);
			engine = ((IReportEngineFactory) org.eclipse.birt.core.framework.Platform
					.createFactoryObject(IReportEngineFactory.EXTENSION_REPORT_ENGINE_FACTORY)).createReportEngine(config);
		}
		return engine;
	}
}
