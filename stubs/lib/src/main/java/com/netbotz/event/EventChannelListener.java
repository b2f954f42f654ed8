/* Replacement for the outside event library: written from its callers in this project. */
package com.netbotz.event;

/**
 * Marks a subscriber of the EventChannel. Events reach its handleEventChannel(<event type>) methods.
 */
public interface EventChannelListener {
}
