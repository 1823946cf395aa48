/*
 * Builds a table view of ranked high scores from JSON data. createTopScoresLayout adds one row per
 * entry of the top array, ranked from 1 and shaded on every second row. It then marks the
 * requested entry: in place if its rank falls within the list, otherwise as an extra row appended
 * below. createItemView fills each row from an object's nickname, date, score and comment fields,
 * passing the score through the injected formatter.
 */
package com.miletec.framework.scoring.android.ui;

import android.content.Context;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.miletec.corners.R;
import com.miletec.framework.scoring.android.format.ScoresFormatter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopScoresViewBuilder {


	private final Context context;
	private final ScoresFormatter formatter;


	public TopScoresViewBuilder(final Context CONTEXT, final ScoresFormatter SCORES_FORMATTER) {
		this.context = CONTEXT;
		this.formatter = SCORES_FORMATTER;
	}//public TopScoresViewBuilder(final Context CONTEXT, final ScoresFormatter SCORES_FORMATTER)


	public View createTopScoresLayout(final JSONArray TOP_ARRAY, final JSONObject REQUESTED_ITEM, final int REQUESTED_PLACE) throws JSONException {
		final View view = View.inflate(context, R.layout.tnt_framework_scoring_top_scores_table_view, null);
		final TableLayout table = (TableLayout) view.findViewById(R.id.tnt_framework_scoring_top_scores_dialog_table);
		// Keeps the rows by index so that a requested place inside the top list can be marked
		// afterwards.
		final ArrayList<TableRow> rows = new ArrayList<>();


		//XXX show top scores
		{
			TableRow row;
			for (int i = 0; i < TOP_ARRAY.length(); i++) {
				final JSONObject JSON_OBJECT = TOP_ARRAY.getJSONObject(i);
				row = createItemView(JSON_OBJECT, 1+i);


				// Indexes 1, 3 and 5 (ranks 2, 4 and 6) get the odd background; the other rows
				// keep the layout's default.
				if (1 == i % 2) {
					row.setBackgroundResource(R.drawable.tnt_framework_scoring_dialog_score_item_bg_odd);
				}
				rows.add(row);
				table.addView(row);
			}//for (int i = 0; i < TOP_ARRAY.length(); i++)
		}


		//XXX show requested score item (if any)
		if (null != REQUESTED_ITEM) {
			{
				// Places are 1-based: with 10 top rows, place 3 marks rows.get(2), while place 12
				// builds a new marked row from REQUESTED_ITEM and appends it after rank 10.
				if (REQUESTED_PLACE <= TOP_ARRAY.length()) {
					rows.get(REQUESTED_PLACE - 1).setBackgroundResource(R.drawable.tnt_framework_scoring_dialog_score_item_bg_marked);
				} else {
					final TableRow row = createItemView(REQUESTED_ITEM, REQUESTED_PLACE);
					row.setBackgroundResource(R.drawable.tnt_framework_scoring_dialog_score_item_bg_marked);

					table.addView(row);
				}
			}
		}


		return view;
	}//public View createTopScoresLayout(final JSONArray TOP_ARRAY, final JSONObject REQUESTED_ITEM, final int REQUESTED_PLACE) throws JSONException


	private TableRow createItemView(final JSONObject JSON_OBJECT, final int rank) throws JSONException {
		final TableRow row = (TableRow) View.inflate(context, R.layout.tnt_framework_scoring_top_scores_item_view, null);
		final TextView rankLbl = ((TextView) row.findViewById(R.id.tnt_framework_scoring_top_scores_dialog_rank));
		final TextView nicknameDateLbl = ((TextView) row.findViewById(R.id.tnt_framework_scoring_top_scores_dialog_nickname_date));
		final TextView scoreLbl = ((TextView) row.findViewById(R.id.tnt_framework_scoring_top_scores_dialog_score));
		final TextView commentLbl = ((TextView) row.findViewById(R.id.tnt_framework_scoring_top_scores_dialog_comment));


		rankLbl.setText(Integer.toString(rank));
		// getString and getInt throw JSONException when a key is missing, and that exception
		// propagates out of createTopScoresLayout.
		nicknameDateLbl.setText(JSON_OBJECT.getString("nickname") + "   " + JSON_OBJECT.getString("date"));

		scoreLbl.setText(formatter.formatScore(JSON_OBJECT.getInt("score")));

		commentLbl.setText(JSON_OBJECT.getString("comment"));


		return row;
	}//private TableRow createItemView(final JSONObject JSON_OBJECT, final int rank) throws JSONException
}//public class TopScoresViewBuilder
