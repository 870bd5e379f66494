/*
 * Tracks app launches and positive ratings in the private "settings" SharedPreferences and decides
 * when to offer a feedback dialog; every counter is stored as a decimal string and parsed back
 * with Integer.parseInt. The constructor counts one launch per instance and arms shouldPrompt.
 * onGoodRating raises both the stored total and an in-memory session count. shouldShowFeedback
 * stays false until markPrompted has been called. buildFeedbackDialog disarms the prompt, and its
 * buttons open the market page, record a refusal, or start an email.
 */
package com.drarivio.ebookconverter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.drarivio.djvutopdfconverter.R;

public class ConverterRepository {

	private String packageName;
	private SharedPreferences prefs;
	Context context;
	private final String goodKey = "Good";
	private final String feedbackKey = "feedback";
	private int goodTotal = 0;
	/**
	 * Set only by the constructor and cleared by buildFeedbackDialog, so at most one dialog is
	 * offered per instance.
	 */
	private boolean shouldPrompt = false;
	private int goodThisSession = 0;
	/**
	 * 0 or 1; only markPrompted sets it, and shouldShowFeedback requires it to be non-zero.
	 */
	private int prompted = 0;

	ConverterRepository(String packageName, Context context) {
		this.packageName = packageName;
		this.context = context;

		prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		int startTimes = 0;
		// A stored value that is not a decimal integer makes parseInt throw NumberFormatException
		// here, so the constructor fails.
		if (prefs.contains("Start")) {
			startTimes = Integer.parseInt(prefs.getString("Start", "0"));
		}
		if (prefs.contains(goodKey)) {
			goodTotal = Integer.parseInt(prefs.getString(goodKey, "0"));
		}
		int hasFeedback = 0;
		if (prefs.contains(feedbackKey)) {
			hasFeedback = Integer.parseInt(prefs.getString(feedbackKey, "0"));
		}

		// Each construction counts as one launch; apply writes asynchronously, so the new count is
		// visible in memory at once.
		startTimes += 1;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("Start", Integer.toString(startTimes));
		editor.apply();

		// Arms the prompt only on every third launch (3, 6, 9…), after more than ten good ratings
		// in total, and while no feedback flag is stored. For example, launch 6 with 11 ratings
		// arms it, but launch 6 with exactly 10 ratings does not.
		if ((startTimes % 3 == 0) && (goodTotal > 10) && (hasFeedback == 0)) {
			shouldPrompt = true;
		}

	}

    /**
     * The "ok" and "no" buttons both store feedback "1", which blocks the prompt on all later
     * launches; the "write us" button only sends email and leaves the flag unset.
     */
    android.support.v7.app.AlertDialog buildFeedbackDialog(final Activity activity) {
        android.support.v7.app.AlertDialog.Builder feedbackDialogBuilder = new android.support.v7.app.AlertDialog.Builder(activity);
        feedbackDialogBuilder.setMessage(activity.getString(R.string.feedback));
        String cancel = activity.getString(R.string.no);
        String ok = activity.getString(R.string.ok);
        String write = activity.getString(R.string.write_us);

        feedbackDialogBuilder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                openMarket();
            }
        });
        feedbackDialogBuilder.setNeutralButton(cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putString(feedbackKey, "1");
                editor.apply();
            }
        });
        feedbackDialogBuilder.setNegativeButton(write, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String appName = activity.getString(R.string.app_name);
                sendFeedbackEmail(appName);
            }

        });
        shouldPrompt = false;
        return feedbackDialogBuilder.create();
    }

    void openMarket() {
        // The flag is stored before the intent is tried, so the prompt stays off even when no app
        // can open the link.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(feedbackKey, "1");
        editor.apply();

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Skipped when no app handles market links, as for the feedback email below.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    void sendFeedbackEmail(String appName) {
        Intent intent = new Intent(Intent.ACTION_SENDTO); // it's not ACTION_SEND
        intent.setData(Uri.parse("mailto:")); // only email apps should handle this
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, appName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    /**
     * goodTotal persists across launches; goodThisSession lives only as long as this object.
     */
    void onGoodRating() {
        goodTotal++;

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(goodKey, Integer.toString(goodTotal));
        editor.apply();

        goodThisSession++;
    }

    boolean shouldShowFeedback() {
        // Needs at least two good ratings since construction, a prior markPrompted call, and an
        // armed prompt that no built dialog has cleared yet.
        return (goodThisSession >= 2) &&
                (prompted != 0)
                && shouldPrompt;
    }

    void markPrompted() {
        prompted = 1;
    }
}
