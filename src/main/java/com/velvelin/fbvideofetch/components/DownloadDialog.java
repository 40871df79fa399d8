/*
 * Edit-text preference for a download path whose OK button is taken over once the dialog opens, so
 * the typed text is cleaned before it is stored. If a reserved character is found, it becomes '-'
 * and the dialog stays open with a warning. Otherwise the preference's own positive click runs and
 * the dialog closes.
 */
package com.velvelin.fbvideofetch.components;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.velvelin.fbvideofetch.R;

public class DownloadDialog extends EditTextPreference {

	public DownloadDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	final static String reservedChars = "|?*<\":>+[]'";
	
	@Override
	public void showDialog(Bundle state) {
		super.showDialog(state);
		// The positive button exists only after super.showDialog has built the dialog, so the
		// listener has to be set after that call.
		final AlertDialog dialog = (AlertDialog) getDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						StringBuilder s = new StringBuilder(getEditText()
								.getText().toString());

						// Replace reserved characters with '-' and backslashes with '/'
						boolean wrong = false;
						for (int i = 0; i < reservedChars.length(); i++) {
							for (int j = 0; j < s.length(); j++) {
								if (s.charAt(j) == reservedChars.charAt(i)) {
									wrong = true;
									s.setCharAt(j, '-');
								}
								else
									if (s.charAt(j) == '\\') {
										s.setCharAt(j, '/');
									}
							}
						}

						getEditText().setText(s.toString());

						// Only reserved characters set this flag, so a path whose only change is
						// backslashes turned into slashes is accepted at once.
						if (wrong) {
							Toast.makeText(getContext(),
									R.string.wrong_dlpath_string,
									Toast.LENGTH_LONG).show();
						} else {
							DownloadDialog.this.onClick(getDialog(),
									DialogInterface.BUTTON_POSITIVE);
							DownloadDialog.this.getDialog().dismiss();
						}
					}
				});
	}

}
