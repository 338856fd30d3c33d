/*
 * ArrayAdapter that shows each CharSequence in the listItemTextView of the given row layout.
 */
package com.selrolio.pannelloorariotreni;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class TextListAdapter extends ArrayAdapter<CharSequence> {
    LayoutInflater inflater;
    int itemLayoutId;
    int defaultTextId;
    String inflaterServiceName = Context.LAYOUT_INFLATER_SERVICE;

    public TextListAdapter(Context context, int itemLayout, ArrayList<CharSequence> items) {
        super(context, itemLayout, items);
        this.itemLayoutId = itemLayout;
        inflater = (LayoutInflater) context.getSystemService(inflaterServiceName);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused, so each call inflates a fresh row. The layout must contain
        // listItemTextView, otherwise setText runs on null.
        View view = inflater.inflate(itemLayoutId, null);
        CharSequence item = getItem(position);
        TextView textView = view.findViewById(R.id.listItemTextView);
        textView.setText(item);
        return view;
    }
}
