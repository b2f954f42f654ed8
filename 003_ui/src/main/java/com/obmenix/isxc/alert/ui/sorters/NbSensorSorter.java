package com.obmenix.isxc.alert.ui.sorters;

import com.obmenix.isxc.alert.model.IAlertThresholdsService;
import com.obmenix.isxc.widgetutils.sorters.AbstractInvertableViewerSorter;
import com.netbotz.parser.datatype.NumberType;
import com.netbotz.parser.variable.NbUnits;
import com.netbotz.parser.variable.sensor.NbNumSensor;
import com.netbotz.parser.variable.sensor.NbSensor;

import java.util.Map;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.PlatformUI;

/**
 * Sorter on the NbSensor values.
 */
public class NbSensorSorter extends AbstractInvertableViewerSorter {

  protected NbSensor sensor1;
  protected NbSensor sensor2;

  protected NbUnits unit1;
  protected NbUnits unit2;

  /**
   * Looked up once when the sorter is built, so the workbench must already be running.
   */
  protected final IAlertThresholdsService thresholdsService = (IAlertThresholdsService) PlatformUI
      .getWorkbench().getService(IAlertThresholdsService.class);

  @Override
  public int compare(Viewer viewer, Object e1, Object e2) {

    if (extractParameters(e1, e2)) {
      // Sensors with different unit labels are grouped by unit label before any value is compared;
      // if either unit is null, the values are compared directly.
      if (unit1 != null && unit2 != null && !unit1.getShortLabel().equals(unit2.getShortLabel())) {
        return collator.compare(unit1.getShortLabel(), unit2.getShortLabel());
      } else {
        // A sensor with a null value sorts after one that has a value.
        if (sensor1.getValue() == null) {
          if (sensor2.getValue() != null) {
            return 1;
          }
        } else if (sensor2.getValue() == null) {
          return -1;
        } else if (sensor1 instanceof NbNumSensor && sensor2 instanceof NbNumSensor) {
          // Only numeric sensors compare by number, so 9 comes before 10, which text order would
          // reverse.
          return ((NumberType) sensor1.getValue()).compareTo((NumberType) sensor2.getValue());
        } else {
          String str1 = getDisplayValue(sensor1);
          String str2 = getDisplayValue(sensor2);
          // A null display value, returned when there is no unit map, sorts last.
          if (str1 != null) {
            if (str2 == null) {
              return -1;
            }
            return collator.compare(str1, str2);
          } else {
            if (str2 != null) {
              return 1;
            }
          }
        }
      }
    } else {
      // Reached for non-sensor elements; sensor1 and sensor2 then still hold whatever the last
      // sensor pair left in them.
      if (sensor1 == null) {
        if (sensor2 != null) {
          return 1;
        }
      } else if (sensor2 == null) {
        return -1;
      }
    }

    // when the types are equal or unknown, default to no sorting
    return 0;
  }

  /**
   * Extract the needed parameters from the Viewer elements.
   * 
   * @param e1
   * @param e2
   * @return true if both elements are sensors, false otherwise.
   */
  protected boolean extractParameters(Object e1, Object e2) {
    if (e1 instanceof NbSensor && e2 instanceof NbSensor) {
      sensor1 = (NbSensor) e1;
      unit1 = getUnit(sensor1);

      sensor2 = (NbSensor) e2;
      unit2 = getUnit(sensor2);

      return true;
    }
    return false;
  }

  /**
   * Return the units of measurement associated with the given sensor, if any.
   * 
   * @param sensor
   * @return The units of measurement associated, or null.
   */
  protected NbUnits getUnit(NbSensor sensor) {
    Map<String, NbUnits> sensorUnits = this.thresholdsService.getSensorUnits(sensor.getGuid());
    if (sensorUnits != null) {
      return sensor.getUnits(sensorUnits);
    } else {
      return null;
    }
  }

  /**
   * Return the display value for the given sensor.
   * 
   * @param sensor
   * @return The display value, or null if the sensor has no units.
   */
  protected String getDisplayValue(NbSensor sensor) {
    Map<String, NbUnits> sensorUnits = this.thresholdsService.getSensorUnits(sensor.getGuid());
    if (sensorUnits != null) {
      return sensor.getDisplayValue(sensorUnits);
    }
    return null;
  }

}
