/*
 * The states a transfer of a file from a device can be in.
 */
package com.obmenix.isxc.fileTransferClient;

/**
 * Where the transfer of a file from a device stands.
 */
public enum FileTransferStatus {
	STARTED, IN_PROGRESS, COMPLETE, FAILED
}
