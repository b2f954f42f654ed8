/*
 * Builds the dynamic menu for choosing a sensor type for an average composite sensor. The base
 * constructor calls setupCommands, which fills an insertion-ordered map of thirteen command ids to
 * sensor filters. getCommands returns those ids in that order, and each position indexes the
 * parallel display-name and mnemonic arrays. generateMenuList walks the positions, folds the
 * powerva/powerkva and powerwatts/powerkwatts pairs into submenus, and gives each entry its
 * classpath and the average type as command parameters. Each entry's enabled state is computed on
 * demand from the captured selection through the base class checks.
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

public class AverageSensorTypeCompoundContributionItem extends
		BaseSensorTypeCompoundContributionItem {

	/**
	 * Value sent under TYPE_ID with every entry's command.
	 */
	protected static final String AVERAGE_TYPE = "average";

	/**
	 * Position i labels the i-th command put in setupCommands. Adding or reordering a command
	 * needs the same change here and in SENSOR_MNEMONIC_ADD, or labels and mnemonics land on the
	 * wrong entries.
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

	/**
	 * Runs from the base constructor, before any instance initializer of this class. The
	 * LinkedHashMap keeps insertion order, which is what lines up index i with the label arrays.
	 */
	protected void setupCommands() {
		commandToSensorMap = new LinkedHashMap<String, SensorTypeFilter.IFilter>();
		commandToSensorMap.put(BASE_COMMAND_ID + "airflow", SensorTypeFilter.Filter.AIRFLOW);
		commandToSensorMap.put(BASE_COMMAND_ID + "audio", SensorTypeFilter.Filter.AUDIO);
		commandToSensorMap.put(BASE_COMMAND_ID + "amp", SensorTypeFilter.Filter.AMP_DETECTOR);
		commandToSensorMap.put(BASE_COMMAND_ID + "dewpoint", SensorTypeFilter.Filter.DEW_POINT);
		commandToSensorMap.put(BASE_COMMAND_ID + "energykwh", SensorTypeFilter.Filter.ENERGY_KWH);
		commandToSensorMap.put(BASE_COMMAND_ID + "humidity", SensorTypeFilter.Filter.HUMIDITY);
		commandToSensorMap.put(BASE_COMMAND_ID + "othernumeric", SensorTypeFilter.GenericFilter.OTHER_NUMERIC);
		commandToSensorMap.put(BASE_COMMAND_ID + "powerva", SensorTypeFilter.Filter.POWER_VA);
		commandToSensorMap.put(BASE_COMMAND_ID + "powerkva", SensorTypeFilter.Filter.POWER_KVA);
		commandToSensorMap.put(BASE_COMMAND_ID + "powerwatts", SensorTypeFilter.Filter.POWER_WATTS);
		commandToSensorMap.put(BASE_COMMAND_ID + "powerkwatts", SensorTypeFilter.Filter.POWER_KWATTS);
		commandToSensorMap.put(BASE_COMMAND_ID + "temperature", SensorTypeFilter.Filter.TEMPERATURE);
		commandToSensorMap.put(BASE_COMMAND_ID + "voltage", SensorTypeFilter.Filter.VOLTAGE);
	}

	protected List<IContributionItem> generateMenuList(
			final StructuredSelection ss) {
		List<IContributionItem> list = new ArrayList<IContributionItem>();

		final List<Object> commands = getCommands();
		final String[] sesnorDisplayName = getDisplayNames();
		final String[] sensorMnemonic = getMnemonics();
		String classpath = null;

		// When the selection resolves to no devices, a single entry labelled Messages.noneBrackets
		// and bound to the none command replaces the sensor types.
		if (deviceService.getDeviceListFromCurrentSelection(ss, false).isEmpty()) {
			CommandContributionItemParameter contributionParameterNP2 = new CommandContributionItemParameter(PlatformUI
					.getWorkbench().getActiveWorkbenchWindow(), null,
					"com.obmenix.isxc.compositesensors.ui.commands.none",
					CommandContributionItem.STYLE_PUSH);
			contributionParameterNP2.label = Messages.noneBrackets;

			final CommandContributionItem cci = new CommandContributionItem(
					contributionParameterNP2);
			list.add(cci);
		} else {
			for (int i = 0; i < commands.size(); i++) {

				final String commandId = (String) commands.get(i);

				// Positions 7 and 9 each start a pair that goes into a submenu, and makeSubMenu
				// gets i and i+1. The extra i++ plus the loop's own increment skip the second
				// entry of the pair. With 13 commands the top level therefore gets positions 0 to
				// 6, two submenus, then 11 and 12.
				if (i == 7) {
					list.add(makeSubMenu(Messages.powervaSubmenuLabel, ss, i, (i + 1)));
					i++;
				} else if (i == 9) {
					list.add(makeSubMenu(Messages.powerwattsSubmenuLabel, ss, i, (i + 1)));
					i++;
				} else {
					classpath = getClasspath(commandId, i);
					String commandparamsuffix = classpath;
					// Slashes become underscores and the position is appended, so item ids stay
					// distinct; for example, classpath a/b at position 3 gives the id paramida_b3
					// after the common prefix.
					commandparamsuffix = commandparamsuffix.replace('/', '_');
					final CommandContributionItemParameter contributionParameter = new CommandContributionItemParameter(
							PlatformUI.getWorkbench().getActiveWorkbenchWindow(),
							"com.obmenix.isxc.compositesensors.ui.commands.paramid" + commandparamsuffix + i, commandId,
							CommandContributionItem.STYLE_PUSH);
					contributionParameter.label = sesnorDisplayName[i];
					contributionParameter.mnemonic = sensorMnemonic[i];
					contributionParameter.tooltip = "";
					contributionParameter.parameters = buildCommandParams(commandId, i);

					// A final copy is needed because classpath is reassigned on every pass, and
					// the anonymous class can only capture a final local.
					final String useClassPath = classpath;

					CommandContributionItem cc = new CommandContributionItem(contributionParameter) {
						// Enablement is re-evaluated whenever the framework asks, against the
						// selection captured when the menu was built.
						@Override
						public boolean isEnabled() {
							return AverageSensorTypeCompoundContributionItem.this.isEnabled(ss.toList(),
									useClassPath);
						}
					};
					list.add(cc);
				}

			}
		}

		return list;
	}

	public MenuManager makeSubMenu(String name, final StructuredSelection ss,
			final int... commandIndices) {

		MenuManager mm = new MenuManager(name);

		// This inner contribution rebuilds the submenu's items each time the submenu is filled,
		// using only the listed command positions; ids here use dots instead of underscores and a
		// paramid. prefix.
		mm.add(new CompoundContributionItem() {
			protected IContributionItem[] getContributionItems() {
				List<IContributionItem> list = new ArrayList<IContributionItem>();

				final List<Object> commands = getCommands();
				final String[] sesnorDisplayName = getDisplayNames();
				final String[] sensorMnemonic = getMnemonics();
				String classpath = null;

				for (int i : commandIndices) {

					final String commandId = (String) commands.get(i);

					classpath = getClasspath(commandId, i);
					String commandparamsuffix = classpath;
					commandparamsuffix = commandparamsuffix.replace('/', '.');
					final CommandContributionItemParameter contributionParameter = new CommandContributionItemParameter(
							PlatformUI.getWorkbench()
									.getActiveWorkbenchWindow(),
							"com.obmenix.isxc.compositesensors.ui.commands.paramid."
									+ commandparamsuffix + i,
							commandId,
							CommandContributionItem.STYLE_PUSH);
					contributionParameter.label = sesnorDisplayName[i];
					contributionParameter.mnemonic = sensorMnemonic[i];
					contributionParameter.tooltip = "";
					contributionParameter.parameters = buildCommandParams(
							commandId, i);

					final String useClassPath = classpath;

					CommandContributionItem cc = new CommandContributionItem(
							contributionParameter) {
						@Override
						public boolean isEnabled() {
							return AverageSensorTypeCompoundContributionItem.this
									.isEnabled(ss.toList(), useClassPath);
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
	 * Each entry carries two parameters: the filter's classpath under paramId, which is PARAM_ID
	 * unless getParamId is overridden, and AVERAGE_TYPE under TYPE_ID.
	 */
	protected Map<String, String> buildCommandParams(String commandId, int order) {

		Map<String, String> params = new HashMap<String, String>();
		String classpath = getClasspath(commandId, order);
		params.put(paramId, classpath);
		params.put(TYPE_ID, AVERAGE_TYPE);
		return params;
	}

	/**
	 * Returns the shared static array itself, so writing into it changes the labels for every
	 * instance.
	 */
	public String[] getDisplayNames() {
		return SENSOR_DISPLAYNAME_ADD;
	}

	public String[] getMnemonics() {
		return SENSOR_MNEMONIC_ADD;
	}
}
