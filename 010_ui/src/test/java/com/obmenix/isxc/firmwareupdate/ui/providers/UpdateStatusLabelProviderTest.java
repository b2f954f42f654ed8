package com.obmenix.isxc.firmwareupdate.ui.providers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.obmenix.firmwareUpdate.UpdateStatus;
import com.obmenix.varlib.model.devices.Device;

public class UpdateStatusLabelProviderTest {

	private final UpdateStatusLabelProvider	provider	= new UpdateStatusLabelProvider();

	private String text(UpdateStatus.Status step, String appVersion, int retries) {
		return provider.getText(new UpdateStatus(new Device("d", "D", "Appliance", null), step, "botzware", appVersion,
				"4.5.0", retries, null));
	}

	@Test
	public void aStepNamesTheApplicationAndItsVersionOrTheOperatingSystemWhenThereIsNoApplicationVersion() {
		assertEquals("Transferring Botzware 4.6.0", text(UpdateStatus.Status.START_TRANSFER, "4.6.0", 0));
		assertEquals("Verifying AOS 4.5.0", text(UpdateStatus.Status.START_VERIFY, "", 0));
	}

	@Test
	public void failuresWithRetriesLeftSayTheyRetryAndTimeoutsReadAsConnectFailures() {
		assertEquals("Failed to connect, retrying", text(UpdateStatus.Status.TRANSFER_FAILURE_TIMEOUT, "4.6.0", 2));
		assertEquals("Failed to connect", text(UpdateStatus.Status.TRANSFER_FAILURE_TIMEOUT, "4.6.0", 0));
		assertEquals("Failed to transfer Botzware 4.6.0", text(UpdateStatus.Status.TRANSFER_FAILURE_UNKNOWN, "4.6.0", 2));
		assertEquals("Update complete, no communication with the device",
				text(UpdateStatus.Status.COMM_CHECK_FAILURE_LOGIN, "4.6.0", 2));
	}
}
