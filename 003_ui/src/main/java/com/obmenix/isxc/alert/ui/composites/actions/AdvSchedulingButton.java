/*
 * Wraps an SWT button that opens AdvSchedulingDialog with the current schedule string. It stores
 * the dialog's result only when the dialog closes with OK. Callers move the string in and out with
 * setSchedule and getSchedule.
 */
package com.obmenix.isxc.alert.ui.composites.actions;

import com.obmenix.isxc.alert.ui.Messages;
import com.obmenix.isxc.alert.ui.dialogs.AdvSchedulingDialog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class AdvSchedulingButton
{
   private String schedule;
   private Button button;
   
   public AdvSchedulingButton(final Composite parent)
   {
      // Defaults to a push button with the generic scheduling dialog title.
      this(parent, SWT.PUSH, Messages.advancedSchedulingDialog);
   }
   
   public AdvSchedulingButton(final Composite parent, final String title)
   {
      this(parent, SWT.PUSH, title);
   }
   
   public AdvSchedulingButton(final Composite parent, final int style, final String title)
   {
      this.button = new Button(parent, style);
      this.button.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent e)
         {
            AdvSchedulingDialog dlg = new AdvSchedulingDialog(button.getShell(), title);
            // The dialog starts from the held schedule, which may still be null.
            dlg.setSchedule(AdvSchedulingButton.this.schedule);
            
            if (dlg.open() == Dialog.OK)
            {
               AdvSchedulingButton.this.schedule = dlg.getSchedule();
            }
         }
      });
   }
   
   public Button getButton()
   {
      return this.button;
   }
   
   public String getSchedule()
   {
      return this.schedule;
   }
   
   public void setSchedule(String schedule)
   {
      // Null clears the schedule, while an empty string is ignored and the previous value is kept.
      if (schedule == null || !schedule.isEmpty())
      {
         this.schedule = schedule;
      }
   }
}
