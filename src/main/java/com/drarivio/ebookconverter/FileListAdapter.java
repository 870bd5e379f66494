/*
 * Draws the file browser rows for a list of ConvertFile entries and routes row clicks back to the
 * FileManager: ".." goes back, a directory opens, and a file toggles its selection when the
 * FileManager's check permits it. Each row's checkbox carries the ConvertFile it currently shows
 * as its tag, set when the row is created and again on every reuse. Both the checkbox listener and
 * the shared click listener read the entry from that tag. Entries with a non-empty title are drawn
 * as plain labels showing the title and subtitle, with no checkbox.
 */
package com.drarivio.ebookconverter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivio.djvutopdfconverter.R;
import com.drarivio.ebookconverter.utils.FileTypes;

import java.io.File;
import java.util.List;

public class FileListAdapter extends ArrayAdapter<ConvertFile> {
    public final FileManager fileManager;
    private final Activity activity;
    private final List<ConvertFile> files;

    public FileListAdapter(Activity activity, List<ConvertFile> files, FileManager parent) {
        super(activity, R.layout.row_new, files);
        this.activity = activity;
        this.files = files;
        this.fileManager = parent;
    }

    /**
     * Picks the largest fitting unit in powers of 1024, with one decimal: 500 gives "500 B", 1536
     * gives "1.5 KB" and 5,242,880 gives "5.0 MB". The decimal separator follows the default
     * locale.
     */
    public static String formatSize(long size) {
        if (size < 1024) {
            return String.format("%d B", size);
        } else if (size < 1024 * 1024) {
            return String.format("%.1f KB", size / 1024f);
        } else if (size < 1024 * 1024 * 1024) {
            return String.format("%.1f MB", size / 1024f / 1024f);
        }
        return String.format("%.1f GB", size / 1024f / 1024f / 1024f);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            view = inflater.inflate(R.layout.row_new, null);
            FileViewHolder viewHolder = new FileViewHolder();
            viewHolder.layout = view.findViewById(R.id.row_new_layout);
            viewHolder.icon = view.findViewById(R.id.item_file_image);
            viewHolder.subtitle = view.findViewById(R.id.item_file_subtitle);
            viewHolder.name = view.findViewById(R.id.filename);
            viewHolder.checkBox = view.findViewById(R.id.check);
            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    // The tag is read again on each change, so a recycled row updates the entry it
                    // shows now, not the one it was built for. This also runs when getView calls
                    // setChecked while binding, which only copies the entry's own value back.
                    ConvertFile f = (ConvertFile) viewHolder.checkBox.getTag();
                    f.setChecked(buttonView.isChecked());
                }
            });

            view.setTag(viewHolder);
            viewHolder.checkBox.setTag(files.get(position));
            View.OnClickListener l = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    File f;
                    boolean checked;
                    ConvertFile cf = (ConvertFile) viewHolder.checkBox.getTag();

                    if (cf.getPath().equals("..")) {
                        fileManager.goBack();
                    } else {
                        // Entries with an empty path, such as those built by the no-argument
                        // constructor, are resolved through their public file field instead.
                        if (cf.getPath().length() == 0) {
                            f = cf.file;
                        } else
                            f = new File(cf.getPath());
                        if (f != null) {
                            if (!f.isDirectory()) {
                                checked = viewHolder.checkBox.isChecked();
                                // tryChangeSelection receives the state the click asks for and the
                                // file size; the flip is applied to both the entry and the
                                // checkbox only when it returns false.
                                if (!fileManager.tryChangeSelection(!checked, cf.getFileSize())) {
                                    cf.setChecked(!checked);
                                    viewHolder.checkBox.setChecked(!checked);
                                }
                            } else {
                                fileManager.openDirectory(f);
                            }
                        }
                    }
                }
            };

            viewHolder.subtitle.setOnClickListener(l);
            viewHolder.icon.setOnClickListener(l);
            viewHolder.name.setOnClickListener(l);
            viewHolder.layout.setOnClickListener(l);
        } else {
            ((FileViewHolder) view.getTag()).checkBox.setTag(files.get(position));
        }
        FileViewHolder holder = (FileViewHolder) view.getTag();
        if (files.get(position).title == null || files.get(position).title.length() <= 0) {
            FileTypes.FileType ft = FileTypes.getFileType(new File(files.get(position).getPath()));
            holder.name.setText(files.get(position).getName());
            holder.checkBox.setChecked(files.get(position).isChecked());
            holder.icon.setImageResource(ft.getIconResource());
            String desc = activity.getString(ft.getDescriptionResource());
            if (ft != FileTypes.FileType.DIRECTORY) {
                // The size is appended after the type description with a comma. The checkbox is
                // re-enabled first because a recycled row may still carry the disabled state of an
                // oversized file.
                long size = files.get(position).getFileSize();
                desc = desc + ", " + formatSize(size);
                holder.checkBox.setEnabled(true);
                if (!ConverterApp.isPro()) {
                    // Without the unlimited flag, files above the megabyte limit get a disabled
                    // checkbox.
                    if (size > fileManager.app.getFileLimit() * 1024 * 1024) {
                        holder.checkBox.setEnabled(false);
                    }
                }
            }
            holder.subtitle.setText(desc);
            // Directories hide the checkbox but stay clickable, since clicks on the layout, name,
            // icon and subtitle open them.
            if (files.get(position).isDirectory()) {
                holder.checkBox.setVisibility(View.INVISIBLE);
            } else {
                holder.checkBox.setVisibility(View.VISIBLE);
            }
        } else {
            holder.name.setText(files.get(position).title);
            holder.subtitle.setText(files.get(position).subtitle);
            // Label rows hide the checkbox, but the listeners stay attached, so a click still runs
            // the shared handler with the tagged entry.
            holder.checkBox.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    static class FileViewHolder {
        protected TextView name;
        protected TextView subtitle;
        protected ImageView icon;
        protected CheckBox checkBox;
        protected RelativeLayout layout;
    }
}
