/*
 * Builds the dynamic menu of sensor types offered for "total" composite sensors. setupCommands
 * fills the command-to-sensor map in a fixed order, and generateMenuList walks getCommands by
 * index, pairing position i with the display name and mnemonic at i. Positions 7 to 10 are folded
 * into two submenus by makeSubMenu, and every other position becomes one push item. Each item
 * carries its classpath and the total type as parameters, and it checks its enablement against the
 * selection captured when the menu was built.
 */
package com.obmenix.isxc.compositesensors.ui.handlers;

import com.obmenix.isxc.compositesensors.ui.Messages;
import com.obmenix.isxc.sensors.model.sensors.SensorTypeFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.CompoundContributionItem;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;

public class TotalSensorTypeCompoundContributionItem extends BaseSensorTypeCompoundContributionItem {

	/**
	 * Sent as the type parameter of every command built here.
	 */
	protected static final String TOTAL_TYPE = "total";
	
	/**
	 * Parallel to SENSOR_MNEMONIC_ADD and to the order in setupCommands, 13 entries each; for
	 * example, index 2 is Messages.current, paired with the amp command, and indices 7 to 10 are
	 * the four power entries grouped into submenus.
	 */
	static String[] SENSOR_DISPLAYNAME_ADD = {
		Messages.airflow,
		Messages.audio,
		Messages.current,
		Messages.dewpoint,
		Messages.energyKWH,
		Messages.humidity,
		Messages.othernumeric,
		Messages.powerva,
		Messages.powerkva,
		Messages.powerwatts,
		Messages.powerkwatts,
		Messages.temperature,
		Messages.voltage
	};
	static String[] SENSOR_MNEMONIC_ADD = {
		Messages.airflowMnemonic,
		Messages.audioMnemonic,
		Messages.currentMnemonic,
		Messages.dewpointMnemonic,
		Messages.energyKWHMnemonic,
		Messages.humidityMnemonic,
		Messages.othernumericMnemonic,
		Messages.powerVAMnemonic,
		Messages.powerkVAMnemonic,
		Messages.powerWattsMnemonic,
		Messages.powerkWattsMnemonic,
		Messages.tempMnemonic,
		Messages.voltageMnemonic
	};
	
	@Override
	protected void setupCommands() {
		// A LinkedHashMap keeps insertion order, which must line up entry for entry with the two
		// arrays above and with the submenu indices 7 and 9.
		commandToSensorMap = new LinkedHashMap<>();
		commandToSensorMap.put("com.obmenix.isxc.compositesensors.ui.commands.airflow", SensorTypeFilter.Filter.AIRFLOW);
		commandToSensorMap.put("com.obmenix.isxc.compositesensors.ui.commands.audio", SensorTypeFilter.Filter.AUDIO);
		commandToSensorMap.put("com.obmenix.isxc.compositesensors.ui.commands.amp", SensorTypeFilter.Filter.AMP_DETECTOR);
		commandToSensorMap.put("com.obmenix.isxc.compositesensors.ui.commands.dewpoint", SensorTypeFilter.Filter.DEW_POINT);
		commandToSensorMap.put("com.obmenix.isxc.compositesensors.ui.commands.energykwh", SensorTypeFilter.Filter.ENERGY_KWH);
		commandToSensorMap.put("com.obmenix.isxc.compositesensors.ui.commands.humidity", SensorTypeFilter.Filter.HUMIDITY);
		commandToSensorMap.put("com.obmenix.isxc.compositesensors.ui.commands.othernumeric", SensorTypeFilter.GenericFilter.OTHER_NUMERIC);
		commandToSensorMap.put("com.obmenix.isxc.compositesensors.ui.commands.powerva", SensorTypeFilter.Filter.POWER_VA);
		commandToSensorMap.put("com.obmenix.isxc.compositesensors.ui.commands.powerkva", SensorTypeFilter.Filter.POWER_KVA);
		commandToSensorMap.put("com.obmenix.isxc.compositesensors.ui.commands.powerwatts", SensorTypeFilter.Filter.POWER_WATTS);
		commandToSensorMap.put("com.obmenix.isxc.compositesensors.ui.commands.powerkwatts", SensorTypeFilter.Filter.POWER_KWATTS);
		commandToSensorMap.put("com.obmenix.isxc.compositesensors.ui.commands.temperature", SensorTypeFilter.Filter.TEMPERATURE);
		commandToSensorMap.put("com.obmenix.isxc.compositesensors.ui.commands.voltage", SensorTypeFilter.Filter.VOLTAGE);
	}
	
	@Override
	protected List<IContributionItem> generateMenuList(final StructuredSelection ss) {

		List<IContributionItem> list = new ArrayList<>();
		List<Object> commands = getCommands();
		final String[] sensorDisplayName = getDisplayNames();
		final String[] sensorMnemonic = getMnemonics();

		String classpath = null;
		// When the selection resolves to no devices, the menu holds just one "none" push item and
		// no sensor types.
		if(deviceService.getDeviceListFromCurrentSelection(ss, false).isEmpty())
		{
			CommandContributionItemParameter noneParameter = new CommandContributionItemParameter(
					PlatformUI.getWorkbench().getActiveWorkbenchWindow(), null,
					"com.obmenix.isxc.compositesensors.ui.commands.none", CommandContributionItem.STYLE_PUSH);
			noneParameter.label = Messages.noneBrackets;
			final CommandContributionItem cci = new CommandContributionItem(noneParameter);
			list.add(cci);
		}
		else
		{
			for (int i = 0; i < commands.size(); i++) {
				final String commandId = (String) commands.get(i);

				// power VA/kVA and power W/kW are each grouped into a submenu
				if (i == 7) {
					list.add(makeSubMenu(Messages.powervaSubmenuLabel, ss, i, i + 1));
					i++;
				} else if (i == 9) {
					list.add(makeSubMenu(Messages.powerwattsSubmenuLabel, ss, i, i + 1));
					i++;
				} else {
				
						// getClasspath is called for the command id and position; the result both
						// names the item and is captured for enablement.
						classpath= getClasspath(commandId, i);
						
						String commandparamsuffix = classpath; 
						// The item id is the prefix plus the classpath with '/' turned into '_'
						// plus the index; submenu items use '.' and an extra dot, so the two forms
						// never share an id.
						commandparamsuffix = commandparamsuffix.replace('/', '_');
						CommandContributionItemParameter contributionParameter = new CommandContributionItemParameter(
								PlatformUI.getWorkbench().getActiveWorkbenchWindow(),
								"com.obmenix.isxc.compositesensors.ui.commands.paramid" + commandparamsuffix + i, commandId,
								CommandContributionItem.STYLE_PUSH);

						contributionParameter.label = sensorDisplayName[i];
						contributionParameter.mnemonic = sensorMnemonic[i];
						contributionParameter.tooltip = "";
						contributionParameter.parameters = buildCommandParams(commandId, i);
						// classpath is reassigned, so the anonymous class needs this final copy.
						final String useClassPath = classpath;
						// Enablement is recomputed on each call, always against the selection
						// captured when the menu was built.
						CommandContributionItem cc = new CommandContributionItem(contributionParameter) {
							@Override
							public boolean isEnabled() {
								return TotalSensorTypeCompoundContributionItem.this.isEnabled(ss.toList(), useClassPath);
							}
						};
						list.add(cc);
					}
			}
		}
		return list;
	}
	
	/**
	 * The submenu's items are built when its compound item is asked for contributions, not when
	 * makeSubMenu runs. The commands are looked up by the given indices into getCommands.
	 */
	public MenuManager makeSubMenu(final String name, final StructuredSelection ss,
			final int... commandIndices) {
		final MenuManager mm = new MenuManager(name);
		mm.add(new CompoundContributionItem() {

			@Override
			protected IContributionItem[] getContributionItems() {
				List<IContributionItem> list = new ArrayList<>();
				List<Object> commands = getCommands();
				final String[] sensorDisplayName = getDisplayNames();
				final String[] sensorMnemonic = getMnemonics();
				String classpath;
				classpath = null;
				for (int i : commandIndices) {
					final String commandId = (String) commands.get(i);
			
					classpath = getClasspath(commandId, i);
					String commandparamsuffix =classpath;
					// The separator is '.' here, unlike the '_' used for top-level items.
					commandparamsuffix = commandparamsuffix.replace('/', '.');
					CommandContributionItemParameter contributionParameter = new CommandContributionItemParameter(
							PlatformUI.getWorkbench().getActiveWorkbenchWindow(),
							"com.obmenix.isxc.compositesensors.ui.commands.paramid."+ commandparamsuffix + i,
							commandId, CommandContributionItem.STYLE_PUSH);
					
					contributionParameter.label = sensorDisplayName[i];
					contributionParameter.mnemonic = sensorMnemonic[i];
					contributionParameter.tooltip = "";
					contributionParameter.parameters = buildCommandParams(commandId,i);
					final String useClassPath = classpath;
					CommandContributionItem cc = new CommandContributionItem(contributionParameter) {
						@Override
						public boolean isEnabled() {
							return TotalSensorTypeCompoundContributionItem.this.isEnabled(ss.toList(),useClassPath);
						}
					};
					list.add(cc);
				}
		
				return list.toArray(new IContributionItem[0]);
			}
		});		
		return mm;
	}
	
	/**
	 * Maps the base class's paramId to the classpath for this command and position, and adds the
	 * total type.
	 */
	protected Map<String, String> buildCommandParams(String commandId, int order) {
		
		final Map<String, String> params  = new HashMap<>();
		String classpath = getClasspath(commandId, order);
		params.put(paramId, classpath);
		params.put("com.obmenix.isxc.compositesensors.ui.commands.parameter.type", TOTAL_TYPE);
		return params;
		
	}
	
	/**
	 * Returns the static array itself; subclasses can override this with another list parallel to
	 * the commands.
	 */
	public String[] getDisplayNames() {
		return SENSOR_DISPLAYNAME_ADD;
	}

	public String[] getMnemonics() {
		return SENSOR_MNEMONIC_ADD;
	}

}
