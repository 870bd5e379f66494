/*
 * Shows a dialog that renames a file within its own directory. onCreateDialog reads the path from
 * ConverterApp.getRenamePath() and casts the hosting activity to ResultViewActivity, so the
 * fragment must be shown from that activity. Confirming renames the file on disk, and only when
 * File.renameTo returns true does it pass the new absolute path to the activity's renameFile.
 */
package com.drarivio.ebookconverter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.drarivio.djvutopdfconverter.R;

import java.io.File;

public class RenameFileDialog extends DialogFragment {

	static RenameFileDialog newInstance(String currentPath) {

		RenameFileDialog f = new RenameFileDialog();
		// Supply the file path as an argument.
		Bundle args = new Bundle();
		args.putString("filename", currentPath);
		f.setArguments(args);

		return f;
	}
	private String currentPath = null;
	ConverterApp app;
	private ResultViewActivity resultActivity;

	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		app = (ConverterApp) getActivity().getApplication();
		currentPath = app.getRenamePath();
		resultActivity = (ResultViewActivity) getActivity();

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		@SuppressLint("InflateParams")
		final View v = inflater.inflate(R.layout.rename_dialog, null);
		final EditText edit = v.findViewById(R.id.new_filename);
		Log.d("renamedialog", currentPath);
		// Both views show only the last path segment; the edit field starts with the old name so
		// the user can change it rather than retype it.
		final File file = new File(currentPath);
		edit.setText(file.getName());
		final TextView text = v.findViewById(R.id.old_filename);
		text.setText(file.getName());

		builder.setView(v);
		builder.setPositiveButton("Rename",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Resolving the typed text against the old file's parent keeps the file in
						// its folder; for /books/a.pdf and input "b.pdf" the target is
						// /books/b.pdf.
						File newFile = new File(file.getParent(), edit.getText().toString());

						// If renameTo returns false, the dialog simply closes and the activity is
						// not told anything.
						if (file.renameTo(newFile)) {
							resultActivity.renameFile(newFile.getAbsolutePath());
						}
					}
				}
		);
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// User cancelled the dialog
					}
				}
		);

		AlertDialog dialog = builder.create();
		// Requests that the soft keyboard appear with the dialog so the name can be typed at once.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		return dialog;
	}
}
