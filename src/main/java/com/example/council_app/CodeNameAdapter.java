/*
 * Base class of the board, exam and subject spinner adapters. A subclass only names an item's code
 * and display name. This class serves the list size, the selected code and a recycled text row to
 * the Spinner.
 */
package com.example.council_app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Spinner adapter over code and name pairs. It shows each item's name, while getItem gives its
 * code, which is what the screens send to the server.
 */
abstract class CodeNameAdapter<T> extends BaseAdapter {
    /**
     * The caller's list is held as given, not copied. Any later change to it shows up on the next
     * getCount or getView, but nothing here calls notifyDataSetChanged.
     */
    private final List<T> items;
    private final Context context;

    CodeNameAdapter(List<T> items, Context context) {
        this.items = items;
        this.context = context;
    }

    abstract String codeOf(T item);

    abstract String nameOf(T item);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the code string, not the item. Spinner.getSelectedItem therefore yields, e.g.,
        // "SEB" for a board shown as "State Education Board".
        return codeOf(items.get(position));
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id stays stable only while the list order does.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is reused as it is. It must be a TextView, which holds as long as
        // this method is the only one that inflates rows.
        TextView view = (TextView) convertView;
        if (view == null)
            view = (TextView) LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_item, parent, false);
        view.setText(nameOf(items.get(position)));
        return view;
    }
}
