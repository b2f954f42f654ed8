/*
 * Answers the canUndo and canRedo expression properties from the command stack that the active
 * workbench part supplies as an adapter. Any break in that chain, such as no active page, a part
 * that is not a ViewPart or no adapted stack, gives false, as does any other property name.
 */
package com.obmenix.isxc.maps.ui.internal.propertytesters;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * Property tester for testing the command stack.
 */
public class CommandStackPropertyTester extends PropertyTester {

    public static final String CAN_UNDO_PROPERTY = "canUndo";

    public static final String CAN_REDO_PROPERTY = "canRedo";

    public static final String NAMESPACE = "com.obmenix.isxc.maps.ui";

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
        // Each step of the window and page chain is checked first, so a test made while no window
        // or page is active returns false rather than throwing.
        if (PlatformUI.getWorkbench() != null && PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null
            && PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage() != null) {

            final Object activePart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                .getActivePart();

            if (activePart instanceof ViewPart) {
                final ViewPart viewPart = (ViewPart) activePart;
                final CommandStack commandStack = (CommandStack) viewPart.getAdapter(CommandStack.class);

                if (commandStack != null) {

                    if (property.equals(CAN_UNDO_PROPERTY)) {
                        return commandStack.canUndo();
                    }

                    if (property.equals(CAN_REDO_PROPERTY)) {
                        return commandStack.canRedo();
                    }

                }

            }

        }

        return false;
    }

}
