/*
 * Creates a new FirmwareUpdateService when asked for IFirmwareUpdateService and returns null for
 * any other interface, so each create call yields a separate instance.
 */
package com.obmenix.isxc.firmwareupdate.model.internal;

import com.obmenix.isxc.firmwareupdate.model.IFirmwareUpdateService;

import org.eclipse.ui.services.AbstractServiceFactory;
import org.eclipse.ui.services.IServiceLocator;

public class FirmwareUpdateServiceFactory extends AbstractServiceFactory {

  public FirmwareUpdateServiceFactory() {
    super();
  }

  public Object create(Class serviceInterface, IServiceLocator parentLocator, IServiceLocator locator) {
    if (serviceInterface.equals(IFirmwareUpdateService.class)) {
      return new FirmwareUpdateService();
    }
    return null;
  }

}
