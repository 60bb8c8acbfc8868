/*
 * Download and install states of a package, with predicates for some of them.
 */
package com.alrolix.market.model;

/** The download/install state of a package. */
public enum PackageState {
	INITIAL, WAITING, WAITING_IGNORED, DOWNLOADING, DOWNLOADING_PAUSED, DOWNLOAD_FAILED,
	UPDATE_WAIT, UPDATE_FAILED, INSTALL_WAIT, INSTALLING, SILENT_INSTALLING, INSTALL_FAILED;

	public boolean isWaiting() {
		return this == WAITING;
	}

	public boolean isWaitingIgnored() {
		return this == WAITING_IGNORED;
	}

	public boolean isDownloading() {
		return this == DOWNLOADING;
	}

	public boolean isDownloadingPaused() {
		return this == DOWNLOADING_PAUSED;
	}

	public boolean isDownloadFailed() {
		return this == DOWNLOAD_FAILED;
	}

	/**
	 * Counts silent installing as installing, so callers that check progress need no separate case
	 * for it.
	 */
	public boolean isInstalling() {
		return this == INSTALLING || this == SILENT_INSTALLING;
	}
}
