/*
 * Draws one line of text per StoryDetail, reading the caller's list directly, so changes to that
 * list appear after notifyDataSetChanged.
 */
package com.bralera.edu.sleepstory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralera.edu.sleepstory.R;
import com.bralera.edu.sleepstory.model.StoryDetail;

import java.util.List;

/**
 * Story rows. The callers keep the story title in StoryDetail's description.
 */
public class PlayListAdapter extends BaseAdapter {
    private final Context context;
    private final List<StoryDetail> items;

    public PlayListAdapter(Context context, List<StoryDetail> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when there is none to reuse; the text is set on every call, so a
        // reused row does not keep the old title.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.play_list_item, parent, false);
        }
        TextView titleView = (TextView) convertView.findViewById(R.id.play_list_item_title);
        titleView.setText(items.get(position).getDescription());
        return convertView;
    }
}
