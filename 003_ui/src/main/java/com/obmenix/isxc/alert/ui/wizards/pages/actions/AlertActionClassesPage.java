package com.obmenix.isxc.alert.ui.wizards.pages.actions;

import com.obmenix.isxc.alert.model.IAlertActionsService;
import com.obmenix.isxc.alert.ui.Messages;
import com.obmenix.isxc.alert.ui.wizards.AlertActionWizard;
import com.obmenix.isxc.alert.ui.wizards.pages.actions.config.BaseActionConfigPage;
import com.obmenix.isxc.widgetutils.ErrorMessagingWizardPage;
import com.netbotz.parser.variable.NbAlertActionClass;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

/**
 * The wizard page for selecting the alert action class
 *
 */
public class AlertActionClassesPage extends ErrorMessagingWizardPage 
{
    private Set<NbAlertActionClass> alertActionClasses;

    public final static String NAME="alertActionClassesPage";
    
    //the alert action model
    private final IAlertActionsService actionsService=(IAlertActionsService)PlatformUI.getWorkbench().getService(IAlertActionsService.class);    

	private TableViewer actionClassViewer;  // content is set of action classes
	
    /**
	 * Creates a new action class page.
	 */
	public AlertActionClassesPage() 
    {
		super(NAME);

		// Lets pop up a busy dialog while we load all the action classes
        final IProgressService progress = 
            PlatformUI.getWorkbench().getProgressService();
          
        try 
        { 
            // This runs in a forked thread with cancel disabled and blocks until done, so
            // alertActionClasses is filled before createControl reads it.
            progress.run(true, false, new IRunnableWithProgress()
            {
                public void run(IProgressMonitor monitor)
                         throws InvocationTargetException, InterruptedException
                {
                	monitor.beginTask(Messages.loadingActionClasses,IProgressMonitor.UNKNOWN);										        	
                	    	
                	alertActionClasses=actionsService.getActionClasses();
                	
                	monitor.done();	
                }
            });
        } catch (Exception e) {
            alertActionClasses = new HashSet<NbAlertActionClass>();
        }
              

		setTitle(Messages.alertActionClassTitle);
		setMessage(Messages.selectAlertActionClassType);
	}

	/**
	 * Creates the table with the action classes listed in it
	 */
	public void createControl(Composite parent) 
    {
		 // Create a container to house the content of this page
		  Composite pageArea = new Composite(parent, SWT.NONE);
		  pageArea.setLayout(new GridLayout(1, false));
		  pageArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		  
		  actionClassViewer = new TableViewer( pageArea, SWT.FULL_SELECTION | SWT.BORDER );
		  actionClassViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		  actionClassViewer.setLabelProvider(new AlertActionClassLabelProvider());
		  actionClassViewer.setContentProvider(new AlertActionClassContentProvider());
		  //remove any unconfigurable action classes, there not to be displayed to the user
		  List<NbAlertActionClass> unconfigurableActionClasses = new ArrayList<NbAlertActionClass>();
		  // Unconfigurable classes are collected first and removed after the loop, because
		  // removing from the set while iterating it would throw ConcurrentModificationException.
		  for(NbAlertActionClass alertActionClass: alertActionClasses){
				if(!((AlertActionWizard)getWizard()).isConfigableAlertAction(alertActionClass))
				{
					unconfigurableActionClasses.add(alertActionClass);	
				}					
			}
			alertActionClasses.removeAll(unconfigurableActionClasses);
	    	actionClassViewer.setInput(alertActionClasses);
	    	// This preselects the first row so getAlertActionClass has a class without a click; on
	    	// an empty table SWT ignores index 0 and nothing is selected.
	    	actionClassViewer.getTable().setSelection(0);
	    	
	    	setControl(pageArea);
	}

	/**
	 * Returns the first selected action class, or null when nothing is selected. The table has no
	 * SWT.MULTI style, so at most one row is selected.
	 */
	public NbAlertActionClass getAlertActionClass()
	{
		NbAlertActionClass actionClass=null;
		if(actionClassViewer.getSelection()!=null)
		{
			actionClass=(NbAlertActionClass)((IStructuredSelection)actionClassViewer.getSelection()).getFirstElement();
		}
		return actionClass;
	}

	
	/**
	 * Always continues to the new-or-existing choice, whatever class is selected.
	 */
	public IWizardPage getNextPage()
	{
		return getWizard().getPage("selectNewOrExistingActionPage");		
	}
	
	/**
	 * This is the first page, so Back has no target.
	 */
	public IWizardPage getPreviousPage()
	{
		return null;
	}
		
	/**
	 * Sets initial focus on the action class table
	 */
	public void setInitialFocus() 
    {
		actionClassViewer.getControl().setFocus();
	}

	/**
	 * An action class content provider that allows us to populate the actionClasses table
	 * from the set of action classes attached to the table
	 */	
	private static class AlertActionClassContentProvider implements IStructuredContentProvider
	{
		public Object[] getElements(Object inputElement)
		{
			if (inputElement instanceof Set)
			{
				// A typed array is built from the set; any input other than a Set yields null.
				return ((Set)inputElement).toArray( new NbAlertActionClass[((Set)inputElement).size()]);				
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
	
	
	/**
	 * A label provider that displays the action class human readable value
	 */		
	private class AlertActionClassLabelProvider implements ILabelProvider
	{
		public Image getImage(Object element)
		{
			//No image needed	
			return null;
		}
	
		/**
		 * The label comes from the config page whose action class id matches; a class with no
		 * matching page shows an empty label.
		 */
		public String getText(Object element)
		{
			String text="";
			
			AlertActionWizard wizard=(AlertActionWizard)getWizard();
			List<BaseActionConfigPage> configPages = wizard.getConfigPages();
			//search for config panel from this action class
			for(BaseActionConfigPage baseActionConfigPage: configPages){
				if(baseActionConfigPage.getActionClassId().equals(((NbAlertActionClass)element).getId()))
				{
					//set the display label of the panel as the name to display for this action class
					text=baseActionConfigPage.getDisplayLabel();
					break;
				}
			}		

			return text;
		}
		
		public void addListener(ILabelProviderListener listener)
		{
		}
	
		public void dispose()
		{
		}
	
		public boolean isLabelProperty(Object element, String property)
		{
			return false;
		}
	
		public void removeListener(ILabelProviderListener listener)
		{
		}
	}

}
