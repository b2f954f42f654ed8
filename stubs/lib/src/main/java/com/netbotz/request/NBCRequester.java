/* Replacement for the outside request library: written from its callers in this project. */
package com.netbotz.request;

/**
 * A request to the central server that reports its answer to a feedback listener.
 */
public interface NBCRequester {
}
