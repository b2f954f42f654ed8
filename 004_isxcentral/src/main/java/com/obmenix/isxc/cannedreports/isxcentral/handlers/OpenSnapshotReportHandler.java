package com.obmenix.isxc.cannedreports.isxcentral.handlers;

import com.obmenix.isxc.cannedreports.modelobjects.IReportsModel;
import com.obmenix.isxc.cannedreports.reports.IReport;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.ui.PlatformUI;

/**
* Open Snapshot Report handler.
*
* This class is the handler to execute the menu command to open the 
* selected built-in CR report.
*/
@SuppressWarnings("restriction")
public class OpenSnapshotReportHandler extends AbstractHandler
{
	/**
	 * This handler command class is associated with the "com.obmenix.isxc.cannedreports.isxcentral.openReport" command
	 */
	public static final String OPEN_REPORT_COMMAND = "com.obmenix.isxc.cannedreports.isxcentral.openReport"; 
	/** Same name/value as COMMAND_PARAM. */ 
	public static final String OPEN_REPORT_COMMAND_PARAM_ID = "com.obmenix.isxc.cannedreports.isxcentral.commandParameter.reportId";
	/** The parameter name for the report Id */
	public static final String COMMAND_PARAM = "com.obmenix.isxc.cannedreports.isxcentral.commandParameter.reportId";
	
	
	@Override
	/**
	 * Execute the identifier command of the specific report:
	 * retrieve the param (name = id/value = report ID).  Look through the report
	 * instances from the report model with this ID.  If matching execute command.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException 
	{
		// The id comes from the parameter each menu item sets under COMMAND_PARAM. If it is absent
		// the value is null, and since equals(null) is false for any non-null key, no report runs.
		String reportId = event.getParameter(COMMAND_PARAM);
		IReportsModel reportModel = (IReportsModel) PlatformUI.getWorkbench().getService(IReportsModel.class);
		Map<String, IReport> reports = reportModel.getReports();
		// Every entry is scanned, so a report runs once for each key that matches. With unique map
		// keys that is at most once.
		for (Map.Entry<String, IReport> entry : reports.entrySet())
		{
			if (entry.getKey().equals(reportId))
			{
				IReport report = entry.getValue();
				IHandler handler = report.getReportType().getRunReportActionHandler();
				// "reportId" is put first, so an entry of the same name in the report's UI
				// parameters overwrites it.
				Map<String, Object> parameters = new HashMap<String, Object>();
				parameters.put("reportId", report.getId());
				parameters.putAll(report.getUIParameters());
				try 
				{
					// The report itself is passed as the trigger of the event. No command or
					// application context is supplied.
					handler.execute(new ExecutionEvent(null, parameters, report, null));
				} catch (ExecutionException e) 
				{
					throw e;
				}
			}
		}
		// Always null: the outcome of the run handler is not passed back to the caller.
		return null;
	}

}
