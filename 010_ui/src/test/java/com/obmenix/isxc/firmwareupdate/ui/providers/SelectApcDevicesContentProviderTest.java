package com.obmenix.isxc.firmwareupdate.ui.providers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.obmenix.firmwareUpdate.catalog.UpdateDefinition;
import com.obmenix.isxc.firmwareupdate.model.IFirmwareUpdateService;
import com.obmenix.varlib.model.devices.Device;

public class SelectApcDevicesContentProviderTest {

	@Test
	public void aMatchingUpdateKeepsAllItsDevicesOtherwiseOnlyMatchingDevicesAndUpdatesWithoutAnyAreLeftOut() {
		UpdateDefinition botzware = new UpdateDefinition("b", "botzware", "4.6.0", "", List.of());
		UpdateDefinition pod = new UpdateDefinition("p", "pod", "1.3.0", "", List.of());
		UpdateDefinition ups = new UpdateDefinition("u", "ups", "6.2.0", "", List.of());
		Device rackA = new Device("a", "Rack A", "Appliance", null);
		Device rackB = new Device("b", "Rack B", "Appliance", null);
		Map<UpdateDefinition, List<Device>> updates = new LinkedHashMap<UpdateDefinition, List<Device>>();
		updates.put(botzware, List.of(rackA, rackB));
		updates.put(pod, List.of(rackA, rackB));
		updates.put(ups, List.of(rackA));
		IFirmwareUpdateService service = (IFirmwareUpdateService) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { IFirmwareUpdateService.class }, (proxy, method, args) -> updates);
		SelectApcDevicesContentProvider provider = new SelectApcDevicesContentProvider();
		provider.inputChanged(null, null, service);
		provider.setTextFilter(element -> element == botzware || element == rackB);
		assertEquals(2, provider.getElements(service).length);
		assertArrayEquals(new Object[] { rackA, rackB }, provider.getChildren(botzware));
		assertArrayEquals(new Object[] { rackB }, provider.getChildren(pod));
	}
}
