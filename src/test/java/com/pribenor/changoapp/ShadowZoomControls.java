/*
 * Turns the enable and visibility calls on ZoomButtonsController into no-ops, because the parent
 * shadow has no zoom controls for them to act on.
 */
package com.pribenor.changoapp;

import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowZoomButtonsController;

/**
 * The host's part for osmdroid's MapView: Robolectric's ZoomButtonsController shadow builds no zoom
 * controls, so the calls that MapView makes on them are no-ops here.
 */
@Implements(ZoomButtonsController.class)
public class ShadowZoomControls extends ShadowZoomButtonsController {

	/**
	 * The enabled flag is ignored; tests can read nothing back from these calls.
	 */
	@Implementation
	protected void setZoomInEnabled(boolean enabled) {
	}

	@Implementation
	protected void setZoomOutEnabled(boolean enabled) {
	}

	@Implementation
	protected void setVisible(boolean visible) {
	}
}
