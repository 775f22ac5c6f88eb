/*
 * List adapter over a Playlist. getCount and getItem read the playlist directly, and getView fills
 * recycled rows with each AudioItem's title and description.
 */
package com.mivorio.dev133737.app131212;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Lists a playlist: each row shows an entry's title and description.
 */
public class PlaylistAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final int rowLayoutId;
    private Playlist playlist;

    public PlaylistAdapter(Context context, Playlist playlist, int rowLayoutId) {
        this.inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.rowLayoutId = rowLayoutId;
    }

    /**
     * Swapping the playlist calls notifyDataSetChanged so the list redraws with the new count.
     */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    public int getCount() {
        // A null playlist shows an empty list. With a count of 0 the list asks for no positions,
        // so getItem is not reached.
        return playlist == null ? 0 : playlist.size();
    }

    public AudioItem getItem(int position) {
        return playlist.getItem(position);
    }

    public long getItemId(int position) {
        // The row position serves as the id, so ids do not stay stable across playlist changes.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ItemViewHolder holder;
        // For a new row, inflate it without attaching (the list adds it itself). Its two TextViews
        // are then cached in a holder tag, so recycled rows skip findViewById.
        if (row == null) {
            row = inflater.inflate(rowLayoutId, parent, false);
            holder = new ItemViewHolder();
            holder.titleView = (TextView) row.findViewById(R.id.item_title);
            holder.subtitleView = (TextView) row.findViewById(R.id.item_description);
            row.setTag(holder);
        } else {
            holder = (ItemViewHolder) row.getTag();
        }
        AudioItem item = getItem(position);
        holder.titleView.setText(item.getTitle());
        holder.subtitleView.setText(item.getDescription());
        return row;
    }
}
