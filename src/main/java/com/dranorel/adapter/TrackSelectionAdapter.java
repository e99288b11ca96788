/*
 * Shows a list of image files in a RecyclerView and keeps one highlighted row that D-pad up and
 * down keys or a tap can move. The shared state is focusedItem: the key handler and the click
 * listener change it and ask for the old and new rows to be rebound. onBindViewHolder then redraws
 * each row's background and selected state from it. Key handling is installed only once the
 * adapter is attached to a RecyclerView.
 */
package com.dranorel.adapter;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dranorel.R;
import com.dranorel.activity.BaseActivity;

import java.io.File;
import java.util.ArrayList;

public class TrackSelectionAdapter<VH extends TrackSelectionAdapter.ViewHolder> extends RecyclerView.Adapter<TrackSelectionAdapter<VH>.ViewHolder> {

    private BaseActivity baseActivity;

    /**
     * Set to the holder bound most recently in onBindViewHolder.
     */
    private TrackSelectionAdapter<VH>.ViewHolder viewHolder;
    private ArrayList<File> arrayList;
    /**
     * Adapter position of the highlighted row. It starts at 0, so the first row is highlighted
     * until the selection moves.
     */
    private int focusedItem = 0;


    public TrackSelectionAdapter(BaseActivity baseActivity, ArrayList<File> arrayList) {
        this.baseActivity = baseActivity;
        this.arrayList = arrayList;

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Key handling sits on the RecyclerView itself, so it only sees keys while that view has
        // focus.
        recyclerView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                // Only key presses move the selection; releases and other keys return false so the
                // system can still handle them. A held key repeats ACTION_DOWN and moves one row
                // per repeat.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {

                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        return tryMoveSelection(layoutManager, 1);
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        // Try to move the focusedItem selection up.
                        return tryMoveSelection(layoutManager, -1);
                    }
                }
                return false;
            }
        });
    }

    /**
     * Moves the highlight one row in the given direction, +1 or -1. It returns true only when the
     * move happened, which marks the key as consumed. With 5 rows and focusedItem 4, down gives 5,
     * which is not below getItemCount(), so nothing changes and false lets the key go elsewhere.
     */
    private boolean tryMoveSelection(RecyclerView.LayoutManager lm, int direction) {
        int tryFocusItem = focusedItem + direction;
        if (tryFocusItem >= 0 && tryFocusItem < getItemCount()) {
            // Both the old and the new row are rebound, so the old one loses its highlight and the
            // new one gains it.
            notifyItemChanged(focusedItem);
            focusedItem = tryFocusItem;
            notifyItemChanged(focusedItem);
            // Keeps the newly highlighted row on screen when it lies outside the visible area.
            lm.scrollToPosition(focusedItem);
            return true;

        }

        return false;
    }

    @Override
    public TrackSelectionAdapter<VH>.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_play_list, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public void onBindViewHolder(TrackSelectionAdapter<VH>.ViewHolder holder, int position) {
        viewHolder = holder;

        // Glide loads the image from the file at this position into the row's ImageView.
        Glide.with(baseActivity).load(arrayList.get(position)).into(holder.playListIV);

        // Rows are recycled, so both branches must set the background; otherwise a reused view
        // could keep an old highlight.
        if (focusedItem == position) {
            holder.playListIV.setBackgroundColor(baseActivity.getColor(R.color.black_transparent));
        } else {
            holder.playListIV.setBackgroundColor(baseActivity.getColor(R.color.transparent));
        }


        holder.view.setSelected(focusedItem == position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        View view;
        ImageView playListIV;

        public ViewHolder(View itemView) {
            super(itemView);

            this.view = itemView;

            playListIV = this.view.findViewById(R.id.playListIV);

            this.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The old row is redrawn without its highlight before focusedItem moves to the
                    // tapped row.
                    notifyItemChanged(focusedItem);
                    focusedItem = getLayoutPosition();
                    // Colors the tapped row right away, without waiting for the rebind that
                    // follows.
                    playListIV.setBackgroundColor(baseActivity.getColor(R.color.black_transparent));
                    notifyItemChanged(focusedItem);
                }
            });
        }
    }
}
