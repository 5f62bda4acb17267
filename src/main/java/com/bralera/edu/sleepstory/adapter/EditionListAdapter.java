/*
 * Draws albums held as StoryInfo rows, reading the caller's list directly, so changes to that list
 * appear after notifyDataSetChanged. Each row shows the name and description as text and loads the
 * cover from its URL.
 */
package com.bralera.edu.sleepstory.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import com.bralera.edu.sleepstory.R;
import com.bralera.edu.sleepstory.model.StoryInfo;

import java.util.List;

/**
 * Album rows. The callers keep the album name in StoryInfo's subtitle, its description in content
 * and its cover URL in link.
 */
public class EditionListAdapter extends BaseAdapter {
    private final Context context;
    private final List<StoryInfo> items;

    public EditionListAdapter(Context context, List<StoryInfo> items) {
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
        // The position is used as the id, so ids shift when rows are added or removed before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is passed in; a recycled row has its texts
        // and image set again.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.edition_list_item, parent, false);
        }
        StoryInfo storyInfo = items.get(position);
        ((TextView) convertView.findViewById(R.id.edition_list_item_name)).setText(storyInfo.getSubtitle());
        ((TextView) convertView.findViewById(R.id.edition_list_item_describe)).setText(storyInfo.getContent());
        ImageView imageView = (ImageView) convertView.findViewById(R.id.edition_list_item_image);
        // An empty or null URL shows the bundled picture without an image request, and a failed
        // load falls back to the same picture.
        if (TextUtils.isEmpty(storyInfo.getLink())) {
            imageView.setImageResource(R.drawable.picture);
        } else {
            // fit scales the image to the ImageView's measured size and waits for layout if the
            // view has none yet.
            Picasso.with(context).load(storyInfo.getLink()).error(R.drawable.picture).fit().into(imageView);
        }
        return convertView;
    }
}
