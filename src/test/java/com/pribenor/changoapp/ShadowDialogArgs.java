/*
 * Replaces Activity.showDialog(int, Bundle) under Robolectric. It works on ShadowActivity's own
 * id-to-dialog map, read by reflection, so dialogs it makes live in the same cache the parent
 * shadow uses elsewhere. The first show of an id calls onCreateDialog(id, args); every show then
 * calls onPrepareDialog(id, dialog, args) before showing, so the arguments reach the dialog each
 * time.
 */
package com.pribenor.changoapp;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Map;

/**
 * The host's part for managed dialogs with arguments: Robolectric's Activity shadow makes them with
 * onCreateDialog(int), dropping the Bundle, where Android calls onCreateDialog(int, Bundle) and
 * onPrepareDialog(int, Dialog, Bundle). This one does as Android does and keeps the dialog until
 * removeDialog.
 */
@Implements(Activity.class)
public class ShadowDialogArgs extends ShadowActivity {

	@RealObject
	private Activity activity;

	@Implementation
	protected boolean showDialog(int id, Bundle args) {
		// Reads the private dialogForId field of the ShadowActivity superclass; a dialog stored
		// here is the one the parent shadow knows for that id.
		Map<Integer, Dialog> dialogs = ReflectionHelpers.getField(this, "dialogForId");
		ClassParameter<Integer> which = ClassParameter.from(int.class, id);
		// A cached dialog skips creation, so onCreateDialog runs once per id until that id's entry
		// is removed.
		Dialog dialog = dialogs.get(id);
		if (dialog == null)
			dialog = ReflectionHelpers.callInstanceMethod(activity, "onCreateDialog", which, ClassParameter.from(Bundle.class, args));
		// When the activity creates no dialog for the id, nothing is cached or shown and false is
		// returned.
		if (dialog == null)
			return false;
		dialogs.put(id, dialog);
		// Runs on every show, cached or new, with the current args, so a reused dialog is updated
		// to the latest Bundle.
		ReflectionHelpers.callInstanceMethod(activity, "onPrepareDialog", which, ClassParameter.from(Dialog.class, dialog), ClassParameter.from(Bundle.class, args));
		dialog.show();
		return true;
	}
}
