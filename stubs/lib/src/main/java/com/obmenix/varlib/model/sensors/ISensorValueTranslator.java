/* Replacement for the outside variable library (varlib): written from its callers in this project. */
package com.obmenix.varlib.model.sensors;

/**
 * Translates a sensor's raw values before they are calculated. The calculations take one; the client
 * passes none, so values are calculated as read.
 */
public interface ISensorValueTranslator {
}
