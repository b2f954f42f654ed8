/* Replacement for the outside firmware update library: written from its callers in this project. */
package com.obmenix.firmwareUpdate;

import java.io.Serializable;

/**
 * The counters of a round of firmware updates; a round with nothing left to do is complete.
 */
public class UpdateProgress implements Serializable {

	private static final long	serialVersionUID	= 1L;

	private final int			totalCount;
	private final int			completedCount;
	private final int			cancelledCount;
	private final int			successfulCount;
	private final int			pendingCount;

	/**
	 * No updates: complete.
	 */
	public UpdateProgress() {
		this(0, 0, 0, 0, 0);
	}

	public UpdateProgress(int totalCount, int completedCount, int cancelledCount, int successfulCount, int pendingCount) {
		this.totalCount = totalCount;
		this.completedCount = completedCount;
		this.cancelledCount = cancelledCount;
		this.successfulCount = successfulCount;
		this.pendingCount = pendingCount;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public int getCompletedCount() {
		return completedCount;
	}

	public int getCancelledCount() {
		return cancelledCount;
	}

	public int getSuccessfulCount() {
		return successfulCount;
	}

	/**
	 * @return how many updates wait to start
	 */
	public int getPendingCount() {
		return pendingCount;
	}

	public boolean isComplete() {
		return completedCount + cancelledCount >= totalCount;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof UpdateProgress)) {
			return false;
		}
		UpdateProgress other = (UpdateProgress) obj;
		return totalCount == other.totalCount && completedCount == other.completedCount && cancelledCount == other.cancelledCount
				&& successfulCount == other.successfulCount && pendingCount == other.pendingCount;
	}

	@Override
	public int hashCode() {
		return ((totalCount * 31 + completedCount) * 31 + cancelledCount) * 31 + successfulCount;
	}
}
