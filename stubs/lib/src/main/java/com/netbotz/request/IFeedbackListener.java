/* Replacement for the outside request library: written from its callers in this project. */
package com.netbotz.request;

/**
 * Told the answer of a request.
 */
public interface IFeedbackListener {

	/**
	 * @param source the request that was answered
	 * @param event what came: for a mass-configuration request, its data container (its requester
	 *            then holds the answer), or the problem when the request failed
	 */
	void feedbackReceived(NBCRequester source, Object event);
}
