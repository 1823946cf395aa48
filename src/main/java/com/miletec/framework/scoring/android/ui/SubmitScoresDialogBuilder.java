/*
 * Builds an alert dialog that asks for a nickname and a comment before scores are submitted. The
 * constructor fixes the context and the header title. createDialog inflates the form and prefills
 * both fields from a private preferences file. It wires the submit button to trim the input, store
 * it back and pass it to the caller's callback. The returned dialog is not shown; the caller must
 * show it.
 */
package com.miletec.framework.scoring.android.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.miletec.corners.R;

final public class SubmitScoresDialogBuilder {

	/**
	 * Receives the trimmed nickname and comment once the submit button is pressed.
	 */
	public static interface SubmitScoresCallback {
		void submitScores(final String NICKNAME, final String COMMENT);
	}//public static interface SubmitScoresCallback


	private final Context context;
	private final String scoringDialogTitle;


	public SubmitScoresDialogBuilder(final Context CONTEXT, final String SCORING_DIALOG_TITLE) {
		this.context = CONTEXT;
		this.scoringDialogTitle = SCORING_DIALOG_TITLE;
	}//public SubmitScoresDialogBuilder(final Context CONTEXT, final String SCORING_DIALOG_TITLE)


	public Dialog createDialog(final SubmitScoresCallback CALLBACK) {
		final View content = View.inflate(context, R.layout.tnt_framework_scoring_dialog_submit_scores, null);
		final TextView headerText = ((TextView) content.findViewById(R.id.tnt_framework_scoring_dialog_submit_scores_header));
		final EditText nicknameEdit = ((EditText) content.findViewById(R.id.tnt_framework_scoring_dialog_submit_scores_nickname_txt));
		final EditText commentEdit = ((EditText) content.findViewById(R.id.tnt_framework_scoring_dialog_submit_scores_comment_txt));


		//TODO check & test to make sure is not null ?
		headerText.setText(scoringDialogTitle);

		//prefill with the last submitted nickname & comment
		final SharedPreferences cache = context.getSharedPreferences("tnt_framework_scoring_nickname_comment_cached_scores", Context.MODE_PRIVATE);
		// With nothing stored yet, the fields show the literal words "nickname" and "comment" as
		// defaults.
		nicknameEdit.setText(cache.getString("nickname", "nickname"));
		commentEdit.setText(cache.getString("comment", "comment"));


		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(content);
		builder.setPositiveButton(R.string.tnt_framework_scoring_dialog_submit_scores_submit_btn_lbl, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface DIALOG, final int WHICH) {
				final String NICKNAME = nicknameEdit.getText().toString().trim();
				final String COMMENT = commentEdit.getText().toString().trim();


				// Saving before the callback runs means the next dialog is prefilled with these
				// values; apply() writes in the background, so this returns at once.
				cache.edit()
				.putString("nickname", NICKNAME)
				.putString("comment", COMMENT)
				.apply();


				CALLBACK.submitScores(NICKNAME, COMMENT);
			}//public void onClick(final DialogInterface DIALOG, final int WHICH)
		});
		// A null listener means Cancel just closes the dialog, without storing input or calling
		// back.
		builder.setNegativeButton(R.string.tnt_framework_scoring_dialog_submit_scores_cancel_btn_lbl, null);


		return builder.create();
	}//public Dialog createDialog(final SubmitScoresCallback CALLBACK)
}//final public class SubmitScoresDialogBuilder
