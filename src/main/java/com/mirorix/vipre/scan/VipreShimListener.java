/*
 * Relays engine lifecycle callbacks to ScanService as numeric progress broadcasts and keeps the
 * helper's device records in step. Start, stop and failure each record the engine state and save
 * the definitions version before sending it with progress type 11, 13 or 12.
 * ScanService.defsSemaphore is released on start, on failure, on a failed download and on an
 * up-to-date result. A download that brings new definitions leaves the semaphore held in this
 * class.
 */
package com.mirorix.vipre.scan;

import com.caldabex.vipre.engine.EngineApi;
import com.caldabex.vipre.engine.EngineListener;

class VipreShimListener implements EngineListener {
	final ScanService service;
	final VipreEngineHelper helper;
	final EngineApi engine;

	VipreShimListener(ScanService service, VipreEngineHelper helper, EngineApi engine) {
		this.service = service;
		this.helper = helper;
		this.engine = engine;
	}
	
	@Override
	public void onRefresh() {
		final String LOG_TAG = "VipreShimListener::downloadStarted()";
		service.log(LOG_TAG + " thread id=" + Thread.currentThread().getId() );
		service.sendEngineProgress(14); // downloading defs
	}
	
	@Override
	public void onDownloadResult(final int status) {
		final String LOG_TAG = "VipreShimListener::downloadFinished()";
		service.log(LOG_TAG + " - status=" + status);
		// Status 3 sends progress 16 and releases the wait; 1 sends 15 flagged as new definitions;
		// any other status sends 15 flagged as not new and releases.
		switch (status) {
		case 3: // download failed
			service.log("updateDefs() - downloadFinished failed");
			service.sendEngineProgress(16); // defs download failed

			if (ScanService.defsSemaphore != null) {
				ScanService.defsSemaphore.release();
			}
			break;

		case 1: // defs have been updated!
			service.log("updateDefs() - new defs downloaded");
			service.sendNewDefs(15, true); // defs downloaded
			break;

		default:
			service.log("updateDefs() - current defs up to date");
			service.sendNewDefs(15, false); // defs downloaded

			if (ScanService.defsSemaphore != null) {
				// already had these, release the lock
				ScanService.defsSemaphore.release();
			}

			break;
		}
	}
	
	@Override
	public void onBeforeReplace() {
		final String LOG_TAG = "VipreShimListener::installingEngine()";
		service.log(LOG_TAG + " thread id=" + Thread.currentThread().getId() );
		service.sendEngineProgress(10); // installing engine
	}
	
	@Override
	public void onStarted() {
		final String LOG_TAG = "VipreShimListener::engineStarted()";
		service.log(LOG_TAG);
		// Must come before applyConfiguration, which does nothing until the started flag is set.
		helper.markEngineStarted();
		helper.recordEngineStatus(engine, "started"); // local update
		// Runs before sendDefsVersion, so getDefsVersion returns the engine's current version
		// rather than a stale or null value.
		helper.saveDefsVersion(engine);
		helper.applyConfiguration(engine);

		service.sendDefsVersion(11, helper.getDefsVersion()); // engine started

		if (ScanService.defsSemaphore != null) {
			// we have engine and defs version, release the lock
			ScanService.defsSemaphore.release();
		}
	}
	
	@Override
	public void onStopped() {
		final String LOG_TAG = "VipreShimListener::engineStopped()";
		service.log(LOG_TAG);
		// Stop records state and version but releases no semaphore, unlike start and failure.
		helper.recordEngineStatus(engine, "stopped"); // local update
		helper.saveDefsVersion(engine);

		service.sendDefsVersion(13, helper.getDefsVersion()); // engine stopped
	}
	
	@Override
	public void onFailed() {
		final String LOG_TAG = "VipreShimListener::engineInitFailed()";
		service.log(LOG_TAG);
		helper.recordEngineStatus(engine, "failed"); // local update
		helper.saveDefsVersion(engine);

		service.sendDefsVersion(12, helper.getDefsVersion()); // engine init failed

		if (ScanService.defsSemaphore != null) {
			// release the lock
			ScanService.defsSemaphore.release();
		}
	}
}
