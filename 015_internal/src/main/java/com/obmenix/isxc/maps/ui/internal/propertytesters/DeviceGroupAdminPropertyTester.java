package com.obmenix.isxc.maps.ui.internal.propertytesters;

import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.permissions.model.IPermissionsService;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * Property tester for testing if the user has the rights to apply/remove/reset groups.
 */
public class DeviceGroupAdminPropertyTester extends PropertyTester {

    public static final String PERMISSION_PROPERTY = "hasPermission";

    public static final String NAMESPACE = "com.obmenix.isxc.maps.ui";

    /**
     * Returns true if the property to test is equal to 'hasPermission' and the user has the required
     * permissions.
     * 
     * @see org.eclipse.core.expressions.IPropertyTester#test(java.lang.Object, java.lang.String,
     *      java.lang.Object[], java.lang.Object)
     */
    @Override
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
        if (PlatformUI.getWorkbench() != null && PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null
            && PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage() != null) {

            // Only 'hasPermission' is answered, and only while an active page exists; anything
            // else gives false.
            if (property.equals(PERMISSION_PROPERTY)) {
                return hasPermission();
            }

        }

        return false;
    }

    /**
     * Returns true if the user has the rights to apply/remove/reset groups.
     * 
     * @return true if the user has the permission, false otherwise
     */
    public boolean hasPermission() {
        // Stays false unless a branch below proves otherwise, so a closed group view or a null
        // selection denies permission.
        boolean hasPermission = false;

        // Admins always have permission; otherwise the permission service decides for the group
        // selected in the device group view.
        if (ServerConnectionData.getInstance().getUser().isAdmin()) {
            hasPermission = true;
        } else if (PlatformUI.getWorkbench() != null && PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null
            && PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage() != null) {

            // The selection comes from the device group view found by id, whether or not that view
            // is the active part.
            final ViewPart groupView = (ViewPart) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                .findView("com.obmenix.isxc.device.ui.views.devicegroupview");

            if (groupView != null) {
                final IPermissionsService permService = (IPermissionsService) PlatformUI.getWorkbench().getService(
                    IPermissionsService.class);
                // Sized for the two entries put below.
                final Map<String, Object> map = new HashMap<String, Object>(2);

                if ((groupView.getViewSite() != null) && (groupView.getViewSite().getSelectionProvider() != null)
                    && (groupView.getViewSite().getSelectionProvider().getSelection() != null)) {
                    // Only the first selected element is checked, even when several groups are
                    // selected.
                    map.put("selectedObject", ((StructuredSelection) groupView.getViewSite().getSelectionProvider()
                        .getSelection()).getFirstElement());
                    map.put("permParam", "PERM_BOT_CONFIG");

                    hasPermission = permService.hasPermission("com.obmenix.isxc.device.model.deviceGroupPermissionsVerifier", map);
                }
            }
        }

        return hasPermission;
    }
}
