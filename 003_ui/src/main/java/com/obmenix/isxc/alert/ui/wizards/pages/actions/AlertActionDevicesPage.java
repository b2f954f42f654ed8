/*
 * Lets the user tick the appliances (bots) that an alert action applies to, using a checkbox table
 * with one sortable hostname column and a "select all" box. The wizard calls createControl first,
 * then setActionClass, then updatePage. setActionClass uses the select-all button, so the controls
 * must already exist. updatePage fills the table from the device model for a new action, or from
 * the action model under a busy dialog for an existing one. A selection listener keeps page
 * completion, the single-select error and the select-all box in step with the checked rows.
 * getBotList and getBotActionPairList read the checked rows back, and getNextPage and
 * getPreviousPage route by the wizard's named pages.
 */
package com.obmenix.isxc.alert.ui.wizards.pages.actions;

import com.obmenix.isxc.alert.model.IAlertActionsService;
import com.obmenix.isxc.alert.ui.Messages;
import com.obmenix.isxc.alert.ui.sorters.BotNameLabelSorter;
import com.obmenix.isxc.alert.ui.wizards.AlertActionWizard;
import com.obmenix.isxc.alert.ui.wizards.pages.BotzLabellProvider;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.widgetutils.ErrorMessagingWizardPage;
import com.obmenix.isxc.widgetutils.sorters.AbstractInvertableViewerSorter;
import com.obmenix.isxc.widgetutils.sorters.TableSortSelectionListener;
import com.obmenix.varlib.model.devices.Bot;
import com.netbotz.parser.variable.NbAlertAction;
import com.netbotz.parser.variable.NbAlertActionClass;
import com.netbotz.util.Pair;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

public class AlertActionDevicesPage extends ErrorMessagingWizardPage
{

    public final static String NAME="alertActionDevicesPage";
    
    /**
     * Key for the single-select error in the page's error list, so the same entry is added and
     * removed each time.
     */
    protected static final String SINGLE_SELECT_ID = "alertActionsSingleSelectOnly";

    //the alert action model
    private final IAlertActionsService actionsModel=(IAlertActionsService)PlatformUI.getWorkbench().getService(IAlertActionsService.class);
    
    //the device model
    private final IDeviceService deviceModel=(IDeviceService)PlatformUI.getWorkbench().getService(IDeviceService.class);
    
    /**
     * Rows shown in the table; set to null after a failed or interrupted load, which
     * getPreviousPage treats the same as an empty list.
     */
    private List<Bot> bots;

	private CheckboxTableViewer botzViewer;		
	
    private NbAlertActionClass alertActionClass;
    
    /**
     * Turned on by setActionClass for two action classes; the page is then complete only with
     * exactly one checked bot.
     */
    private boolean singleSelectOnly = false;
    
    private Button selectAll; 
    
    public AlertActionDevicesPage()
	{
    	super(NAME);
		setTitle(Messages.alertActionDevicesTitle);
    }

	public void createControl(Composite parent)
	{		
	      // Create a container to house the content of this page
		  Composite pageArea = new Composite(parent, SWT.NONE);
		  pageArea.setLayout(new GridLayout(1, false));
		  pageArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		  botzViewer = CheckboxTableViewer.newCheckList(pageArea, SWT.FULL_SELECTION | SWT.BORDER);
		  botzViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		  botzViewer.setContentProvider(new BotzContentProvider());
		  botzViewer.getTable().setHeaderVisible(true);
		  // Recomputes completion from scratch on every selection change, starting from
		  // incomplete.
		  botzViewer.addSelectionChangedListener(new ISelectionChangedListener()
		  {
			
			  public void selectionChanged(SelectionChangedEvent event)
			  {
				TableItem[] items=botzViewer.getTable().getItems();
				setPageComplete(false);	
				int checkedCount = 0;
				for(int i=0;i<items.length;i++)
				{
					if(items[i].getChecked())
					{
                        // In single select mode, count checked items until more than one is found
                        if (singleSelectOnly)
                        {
                            // Counting stops at two because only none, one or more than one
                            // matters. Example: rows A, B and C checked, the loop breaks at B with
                            // a count of 2, the error is added and the page stays incomplete.
                            if (++checkedCount > 1)
                                break;
                        }
                        else
                        {
    						//any selections, all is well
    						setPageComplete(true);
                            break;
                        }
					}
				}
				
				if (singleSelectOnly)
				{
                    if (checkedCount > 1)
                    {
                        getErrorList().addError(SINGLE_SELECT_ID, Messages.singleSelectDeviceOnly);
                    }
                    else
                    {
                        // With no rows checked the error is cleared but the page stays incomplete;
                        // with one row checked it also becomes complete.
                        getErrorList().removeError(SINGLE_SELECT_ID);
                        if (checkedCount == 1) setPageComplete(true);
                    }				    
				}
				
				// Ticks the select-all box only when every row is checked; an empty table gives 0
				// == 0 and ticks it.
				if (botzViewer.getCheckedElements().length == botzViewer.getTable().getItemCount())
				{
				    selectAll.setSelection(true);
				}
				else
				{
				    selectAll.setSelection(false);
				}
			  }
			});            
		  
		  // The listener above reads selectAll, which is created just below, so it depends on no
		  // selection event firing before then.
		  setupUsersColumns(botzViewer);

          selectAll = new Button(pageArea, SWT.CHECK);
          selectAll.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
          selectAll.setText(Messages.selectAll);
          selectAll.addSelectionListener(new SelectionListener()
                  {

                    public void widgetDefaultSelected(SelectionEvent e)
                    { }

                    // Applies the box state to every row and sets completion to match, without the
                    // single-select count, which is why setActionClass disables this box in
                    // single-select mode.
                    public void widgetSelected(SelectionEvent e)
                    {
                        TableItem[] items=botzViewer.getTable().getItems();
                        for(int i=0;i<items.length;i++)
                        {
                            items[i].setChecked(selectAll.getSelection());
                        }
                        setPageComplete(selectAll.getSelection());
                    }
          });
		  setControl(pageArea);		  
	}
    
  //adds columns to the bots viewer
    private void setupUsersColumns(final TableViewer viewer)
    {
    	// Parallel arrays: entry i of clps, titles, widths and sorters describe column i, so all
    	// four must stay the same length because the loop runs to clps.length.
    	ColumnLabelProvider clps[] = new ColumnLabelProvider[]{
    			new BotzLabellProvider()
    	};
    	
    	String titles[] = new String[]{Messages.columnNetbotzAppliance};
        int widths[] = new int[]{200};
                
    	AbstractInvertableViewerSorter sorters[] = new AbstractInvertableViewerSorter[]{
    			new BotNameLabelSorter()
    	};
    	
    	for( int i = 0; i < clps.length; i++)
    	{
    		ColumnLabelProvider clp = clps[i];
    		String title = titles[i];
    		
            TableViewerColumn tvc = new TableViewerColumn(viewer, SWT.LEFT);
            tvc.setLabelProvider(clp);
            tvc.getColumn().setText(title);
            tvc.getColumn().setWidth(widths[i]);

    		TableSortSelectionListener tssl = new TableSortSelectionListener(
    				viewer, tvc.getColumn(), sorters[i], SWT.DOWN, false);
    		
    		// Only the first column is chosen as the initial sort column, so the table opens
    		// sorted with BotNameLabelSorter.
    		if( i == 0)
    		{
    			tssl.chooseColumnForSorting();
    		}
    	}
    }
    
    public void setActionClass(NbAlertActionClass actionClass)
    {
    	alertActionClass=actionClass;

        // These two ids switch the page into single-select mode; any other id leaves the mode as
        // it was, because singleSelectOnly is never set back to false here.
        if (alertActionClass.getId().equals("nbAlertActCls_nbSetSwitchOut") 
                || alertActionClass.getId().equals("nbAlertActCls_nbActButtonOut"))
        {
            singleSelectOnly = true;
            selectAll.setEnabled(false);
        }
    }
        
    /**
     * Returns true only when the table received a non-empty list of bots; it returns false after
     * an error dialog, an interrupted load, or a dialog saying no devices are available.
     */
    public boolean updatePage(final boolean isNewAction)
    {
        if (isNewAction)
        {
            setMessage(Messages.selectDevicesForNewAction);
            bots = deviceModel.getAllBotz(false);
        }
        else
        {
            setMessage(Messages.selectDevicesForExistingAction);
            
            final IProgressService progress = PlatformUI.getWorkbench().getProgressService();
            bots = null;
          
            try 
            { 
            	// Runs the load in a forked thread with no cancel button; bots is assigned there
            	// and read after run returns, and the server bot is removed from the loaded list
            	// before it is shown.
            	progress.run(true, false, new IRunnableWithProgress()
            	{
            		public void run(IProgressMonitor monitor)
            		throws InvocationTargetException, InterruptedException
            		{
            			monitor.beginTask(Messages.loadingActionDevices, IProgressMonitor.UNKNOWN);				        	  	
            			bots=actionsModel.getBotzForActionClass(alertActionClass);

            			// the server is not offered for existing actions
                        bots.remove(deviceModel.getServer());

            			monitor.done();	
            		}
            	});
            } catch (InvocationTargetException e) {
                // Clearing bots here makes getPreviousPage route back to the new-or-existing page.
                bots = null;
                MessageDialog.openError(Display.getDefault().getActiveShell(), getTitle(), messageOf(e));
                return false;
            } catch (InterruptedException e) {
                bots = null;
                return false;
            }        
              
        }
    	
        if (bots != null && !bots.isEmpty())
        {
        	// Completion is taken from the checks on the rows currently in the table, before
        	// setInput replaces them with the new list.
        	setPageComplete(false);
        	TableItem[] items=botzViewer.getTable().getItems();
        	for(int i=0;i<items.length;i++)
        	{
        		if(items[i].getChecked())
        		{
        			//any selections, all is well
        			setPageComplete(true);
        			break;
        		}
        	}
        	
            botzViewer.setInput(bots);
        }
        else
        {
        	// The dialog's title and text depend on whether a new action or an existing one is
        	// being set up.
        	MessageDialog.openInformation(Display.getDefault().getActiveShell(),
        			isNewAction?Messages.noBotSupportTheActionTitle:Messages.noExistingDevicesTitle,
        			isNewAction?Messages.noBotSupportTheActionMessage:Messages.noExistingDevicesMessage);

        	return false;
        }
        
        return true;
    }

	/**
	 * Returns the checked bots in table order; each TableItem's data holds the Bot that the viewer
	 * placed there.
	 */
	public List<Bot> getBotList()
	{
		List<Bot> botList=new ArrayList<Bot>();
		TableItem[] tableItems=botzViewer.getTable().getItems();
		for(int i=0;i<tableItems.length;i++)
		{
			if(tableItems[i].getChecked())
			{
				Bot bot=(Bot)tableItems[i].getData();
				botList.add(bot);
			}
		}	
		return botList;
	}

		
    /**
     * Each checked bot expands into one pair per existing action of the current class on that bot.
     * Example: bot A with two actions and bot B with none give two pairs, both for A. The action
     * model is queried once for each checked bot.
     */
    public List<Pair<Bot,NbAlertAction>> getBotActionPairList()
	{
    	List<Pair<Bot,NbAlertAction>> botActionPairList=new ArrayList<Pair<Bot,NbAlertAction>>();
    				
		TableItem[] tableItems=botzViewer.getTable().getItems();
		for(int i=0;i<tableItems.length;i++)
		{
			if(tableItems[i].getChecked())
			{
				Bot bot=(Bot)tableItems[i].getData();
				List<NbAlertAction> actions=actionsModel.getActionsForBot(bot, alertActionClass);
				for(NbAlertAction nbAlertAction: actions){
					botActionPairList.add(new Pair<Bot,NbAlertAction>(bot,nbAlertAction));
				}
			}
		}	
		return botActionPairList;
	}
	

	/**
	 * Goes to the wizard's config page for a new action; when the new-or-existing page says an
	 * existing action is chosen, it goes to the existing-actions page.
	 */
	public IWizardPage getNextPage()
	{		
		IWizardPage page=((AlertActionWizard)getWizard()).getConfigPage();
		
		if(!((SelectNewOrExistingActionPage)getWizard().getPage("selectNewOrExistingActionPage")).isCreateNewAction())
		{
			page=getWizard().getPage("selectExistingActionsPage");
		}
		
		return page;
	}
	
	public IWizardPage getPreviousPage()
	{
		// Stays null, so there is no back step, while bots are loaded; only a null or empty list
		// points back to the new-or-existing page.
		IWizardPage page=null;
		if(bots==null || bots.isEmpty())
		{
			page=getWizard().getPage("selectNewOrExistingActionPage");
		} 
		
		return page;
	}
	
	/**
	 * Sets initial focus on the bots table
	 */
	public void setInitialFocus() 
    {
		botzViewer.getControl().setFocus();
	}

	/**
	 * A bots content provider that allows us to populate the bots table
	 * from the list of bots attached to the table
	 */	
	private static class BotzContentProvider implements IStructuredContentProvider
	{
		public Object[] getElements(Object inputElement)
		{
			// Accepts only a List input and copies it into a Bot array; any other input yields
			// null.
			if (inputElement instanceof List)
			{
				return ((List)inputElement).toArray( new Bot[((List)inputElement).size()]);				
			}		
			return null;
		}
	
		public void dispose()
		{
		
		}
	
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
		{
		}	
	}
    
}
