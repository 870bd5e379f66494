/*
 * Renders each conversion task as a row holding its source name, a status text and a progress bar,
 * all chosen from the entry's ConvertState. The upload and download states show byte counts and a
 * 0-100 bar, and convert shows an indeterminate bar. For end, one message is chosen by checking,
 * in order, the error text, the not-found flag, the download flags, success and the retry flag.
 * Rows are reused through a view holder stored in the view's tag.
 */
package com.drarivio.ebookconverter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarivio.djvutopdfconverter.R;
import com.drarivio.ebookconverter.utils.FileSizeFormatter;

import java.util.List;

public class ResultListAdapter extends ArrayAdapter<ConvertFile> {
    private final Activity activity;
    private final List<ConvertFile> items;

    public ResultListAdapter(Activity activity, List<ConvertFile> items) {
        super(activity, R.layout.row_list_convert, items);
        this.activity = activity;
        this.items = items;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ConvertFile cf;
        // A position past the end of the list leaves the row's texts as they were.
        if (position < items.size())
            cf = items.get(position);
        else
            cf = null;

        if (view == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            view = inflater.inflate(R.layout.row_list_result, null);
            // configure view holder
            ResultViewHolder viewHolder = new ResultViewHolder();
            viewHolder.output = view.findViewById(R.id.output);
            viewHolder.progress = view.findViewById(R.id.progressBar2);
            viewHolder.input = view.findViewById(R.id.input);
            view.setTag(viewHolder);
        }

        // fill data
        ResultViewHolder holder = (ResultViewHolder) view.getTag();

        if (holder.input != null && cf != null) {
            holder.input.setText(activity.getString(R.string.source_file) + cf.getName());
        }
        if (holder.output != null && cf != null) {
            switch (cf.getState()) {
                // A just-added task shows no status, and run means queued, with the bar hidden.
                case add:
                    holder.output.setText("");
                    holder.progress.setVisibility(View.INVISIBLE);
                    break;
                case run:
                    holder.progress.setVisibility(View.INVISIBLE);
                    holder.output.setText(R.string.in_queue);
                    break;
                case upload:
                    // Uploaded bytes are estimated from the percentage: a 2,000,000-byte file at
                    // 25 percent gives 500,000 of 2,000,000. The multiplication is done in long
                    // before the division, so large files do not overflow int.
                    holder.output.setText(activity.getString(R.string.upload_file)
                            + FileSizeFormatter.formatSize(cf.getFileSize() * cf.getUploadProgress() / 100)
                            + "/" + FileSizeFormatter.formatSize(cf.getFileSize()) + ")");
                    holder.progress.setVisibility(View.VISIBLE);
                    holder.progress.setIndeterminate(false);
                    holder.progress.setProgress(cf.getUploadProgress());
                    holder.progress.setMax(100);
                    break;
                case convert:
                    holder.output.setText(R.string.converting);
                    holder.progress.setVisibility(View.VISIBLE);
                    holder.progress.setIndeterminate(true);
                    break;
                case download:
                    holder.output.setText(activity.getString(R.string.download_file) +
                            FileSizeFormatter.formatSize(cf.getDownloadedBytes()) + "/" +
                            FileSizeFormatter.formatSize(cf.getDownloadSize()) + ")");
                    holder.progress.setVisibility(View.VISIBLE);
                    holder.progress.setIndeterminate(false);
                    // The bar follows the stored percentage, not the byte counts shown in the
                    // text.
                    holder.progress.setProgress(cf.getDownloadProgress());
                    holder.progress.setMax(100);
                    break;
                case end:
                    holder.progress.setVisibility(View.INVISIBLE);

                    String error = items.get(position).getError();

                    // Errors starting with "android" skip this mapping and fall through to the
                    // checks below; any other unmatched error text shows the generic contact
                    // message.
                    if (error != null && !error.startsWith("android")) {
                        String errorStr;
                        errorStr = activity.getString(R.string.error_converting_please_contact);

                        if (error.equals("not support")) {
                            errorStr = activity.getString(R.string.not_support);
                        } else if (error.equals("not file e-book in archive")) {
                            errorStr = activity.getString(R.string.not_ebook_inside);
                        } else if (error.equals("DRMError")) {
                            errorStr = activity.getString(R.string.protected_drm);
                        } else if (error.equals("try")) {
                            errorStr = activity.getString(R.string.server_broken);
                        } else if (error.equals("error;Terminated")) {
                            errorStr = activity.getString(R.string.terminated);
                        } else if (error.equals("error;filecorrupt")) {
                            errorStr = activity.getString(R.string.filecorrupt);
                        } else if (error.equals("server error")) {
                            errorStr = activity.getString(R.string.server_error);
                        }
                        holder.output.setText(errorStr);
                    } else if (cf.isFileNotFound()) {
                        holder.output.setText(R.string.file_not_found);
                    } else if (cf.isDownloadRequested()) {
                        // A requested download reads as downloading or as not yet downloaded,
                        // depending on the downloading flag.
                        if (cf.isDownloading())
                            holder.output.setText(R.string.file_downloading);
                        else
                            holder.output.setText(R.string.file_not_download);
                    } else if (!items.get(position).isSucceeded()) {
                        // A failed task that can no longer retry is reported as a connection
                        // problem; otherwise it is reported as a conversion error.
                        if (!cf.isRetryable()) {
                            holder.output.setText(R.string.no_internet_conn);
                        } else {
                            holder.output.setText(R.string.error_converting_please_contact);
                        }
                    } else {
                        // Success shows the result label followed by the full output path.
                        String res = activity.getString(R.string.result_r);
                        res += cf.getOutputPath();
                        holder.output.setText(res);
                    }
                    break;
                case file_oversize:
                    // The limit comes from ConverterApp.getFileLimit and is shown with a "Mb"
                    // suffix, so a limit of 20 reads as the too-big text followed by "20 Mb".
                    error = activity.getString(R.string.file_too_big) + Integer.toString(ConverterApp.getFileLimit()) + " Mb";
                    holder.output.setText(error);
                    holder.progress.setVisibility(View.INVISIBLE);
                    break;
                case file_not_read:
                    holder.output.setText(R.string.file_not_read);
                    holder.progress.setVisibility(View.INVISIBLE);
                    break;
            }
        }
        return view;
    }

    static class ResultViewHolder {
        protected TextView output;
        protected TextView input;
        protected ProgressBar progress;
    }
}
