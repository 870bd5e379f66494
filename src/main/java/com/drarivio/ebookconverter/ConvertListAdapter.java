/*
 * Shows a list of ConvertFile entries as rows holding the entry's name and a delete button,
 * reusing row views through a view holder kept in each view's tag. Each bind tags the delete
 * button with the entry at that position, so anything that reads the button's tag gets the entry
 * the row shows now.
 */
package com.drarivio.ebookconverter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.drarivio.djvutopdfconverter.R;

import java.util.List;

public class ConvertListAdapter extends ArrayAdapter<ConvertFile> {
    private final Activity activity;
    private final List<ConvertFile> items;

    public ConvertListAdapter(Activity activity, List<ConvertFile> items) {
        super(activity, R.layout.row_list_convert, items);
        this.activity = activity;
        this.items = items;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ConvertFile cf;
        // A position past the end of the list yields no entry, and the row then keeps whatever
        // text and tag it already had.
        if (position < items.size())
            cf = items.get(position);
        else
            cf = null;

        if (view == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            view = inflater.inflate(R.layout.row_list_convert, null);
            // configure view holder
            ConvertViewHolder viewHolder = new ConvertViewHolder();
            viewHolder.name = view.findViewById(R.id.filename);
            viewHolder.deleteButton = view.findViewById(R.id.btn_delete);
            view.setTag(viewHolder);
            if (cf != null)
                viewHolder.deleteButton.setTag(cf);
        } else {
            if (cf != null) {
                ConvertViewHolder holder = (ConvertViewHolder) view.getTag();
                // A recycled row is re-tagged because it may now show a different entry.
                holder.deleteButton.setTag(cf);
            }
        }

        // fill data
        ConvertViewHolder holder = (ConvertViewHolder) view.getTag();

        if (cf != null) {
            holder.name.setText(cf.getName());
        }
        return view;
    }

    static class ConvertViewHolder {
        protected TextView name;
        protected ImageButton deleteButton;
    }
}
