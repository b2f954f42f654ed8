package com.obmenix.isxc.cannedreports.isxcentral.handlers;

import com.obmenix.isxc.cannedreports.modelobjects.IReportsModel;
import com.obmenix.isxc.cannedreports.reports.IReport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.CompoundContributionItem;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;

/**
 * SnapshotReportsContributionItem.java
 *
 * This is a Contribution that will be used to provide the set of
 * items for the inventory category reports sub-menu.
 * 
 */
public class SnapshotReportsContributionItem extends CompoundContributionItem 
{

	/**
	 * Build one command item per report in the inventory category.
	 */
	@Override
	protected IContributionItem[] getContributionItems() 
	{
		List<IContributionItem> items = new ArrayList<IContributionItem>();
		
		// get Reports Model
		IReportsModel reportModel = (IReportsModel) PlatformUI.getWorkbench().getService(IReportsModel.class);
		
		// get the list of Reports that are in our category
		List<IReport> reports = reportModel.getReportListByCategory("com.obmenix.isxc.cannedreports.isxcentral.reportCategoryInventory");
		
		// One set is shared by all items of a single menu build, so items get different mnemonics
		// while unused characters remain.
		Collection<String> uniqueMnemonics = new HashSet<String>();
		
		// iterate over the results
		for (IReport report : reports) 
		{
			// build parameter list
			Map params = new HashMap<String, String>(); 
			// This key must match the parameter that OpenSnapshotReportHandler reads in execute.
			params.put(OpenSnapshotReportHandler.COMMAND_PARAM, report.getId());

		    CommandContributionItemParameter param;
		    
			// The item id is "paramId." plus the report id, so it is unique only as long as report
			// ids are.
			param = new CommandContributionItemParameter(
					PlatformUI.getWorkbench(),
					"paramId." + report.getId(), 
					OpenSnapshotReportHandler.OPEN_REPORT_COMMAND,
					params,
					null,
					null,
					null,
					report.getName(),
					getUniqueMnemonic(report.getName(), uniqueMnemonics),
					report.getName(),
					CommandContributionItem.STYLE_PUSH,
					null,
					false );
		    CommandContributionItem ci = new CommandContributionItem( param );
		    
		    items.add(ci);
		} 
		
		return items.toArray(new IContributionItem[items.size()]); 
	}	
	
	/**
	 * Returns the first character of the name that is not yet a mnemonic. Example: for "Battery"
	 * then "Bus", the first gets "B" and the second gets "u". Matching is case-sensitive. If every
	 * character is taken, the last one is reused, and an empty name yields "".
	 */
	private String getUniqueMnemonic(String name, Collection<String> existingMnemonics) 
	{
		String mnemonic = "";
		for (int i=0; i<name.length(); i++) 
		{
			mnemonic = name.substring(i,i+1);
			if ( !existingMnemonics.contains(mnemonic) ) 
			{
				break;
			}
		}
		// A reused character is added again, which the set ignores.
		existingMnemonics.add(mnemonic);
		return mnemonic;
	}

}
