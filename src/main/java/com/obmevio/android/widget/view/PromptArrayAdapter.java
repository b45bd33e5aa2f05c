/*
 * Shifts every position by one so that row 0 is a prompt row. getCount adds one row, and getItem
 * and both view methods answer position 0 themselves. Every other position goes to ArrayAdapter.
 */
package com.obmevio.android.widget.view;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * An ArrayAdapter for a Spinner whose position 0 is the spinner's prompt: getItem(0) is null and
 * the items follow from position 1, so position 0 means that nothing is chosen yet.
 */
public class PromptArrayAdapter<T> extends ArrayAdapter<T> {
    private CharSequence prompt;
    private LayoutInflater inflater;
    private int resource;
    private int dropDownResource;

    public PromptArrayAdapter(Context context, @LayoutRes int resource, CharSequence prompt) {
        super(context, resource);
        this.prompt = prompt;
        this.inflater = LayoutInflater.from(context);
        this.resource = resource;
        // Until setDropDownViewResource is called, the prompt row in the drop-down uses the same
        // layout as the closed spinner.
        this.dropDownResource = resource;
    }

    @Override
    public void setDropDownViewResource(@LayoutRes int resource) {
        super.setDropDownViewResource(resource);
        this.dropDownResource = resource;
    }

    @Override
    public int getCount() {
        // One extra row for the prompt. With 3 items the spinner has 4 rows, and positions 1 to 3
        // map to items 0 to 2.
        return super.getCount() + 1;
    }

    @Override
    public T getItem(int position) {
        return position == 0 ? null : super.getItem(position - 1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Other positions are passed on unchanged because ArrayAdapter's view builder looks the
        // item up through getItem, which already subtracts one.
        return position == 0 ? promptView(resource, parent) : super.getView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return position == 0 ? promptView(dropDownResource, parent) : super.getDropDownView(position, convertView, parent);
    }

    /**
     * The layout's root must be a TextView because it is cast, and convertView is not reused for
     * the prompt row.
     */
    private View promptView(@LayoutRes int layout, ViewGroup parent) {
        TextView view = (TextView) inflater.inflate(layout, parent, false);
        view.setText(prompt);
        return view;
    }
}
