/*
 * RecyclerView adapter that shows a list of media files as preview tiles. Images are loaded with
 * Glide. Videos show a generated thumbnail, or the file itself in a VideoView when no thumbnail
 * can be made. When the adapter is built with checkBoxVisibility true, tapping a row toggles its
 * checkbox and adds or removes the file in checkedFiles. Each bind restores the checkbox from that
 * set, so marks follow the file rather than the reused row view.
 */
package com.dranorel.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dranorel.R;
import com.dranorel.activity.BaseActivity;
import com.dranorel.activity.PlayListActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

public class PlayListAdapter extends RecyclerView.Adapter<PlayListAdapter.ViewHolder> {

    private BaseActivity baseActivity;
    private PlayListActivity playListActivity;
    private boolean checkBoxVisibility, isChecked;
    private ArrayList<File> arrayList;
    /**
     * Keyed by File, whose equality compares paths, so the same path counts once however often its
     * row is rebound.
     */
    private HashSet<File> checkedFiles = new HashSet<>();

    public PlayListAdapter(PlayListActivity playListActivity, BaseActivity baseActivity, ArrayList<File> arrayList, boolean checkBoxVisibility) {
        this.arrayList = arrayList;
        this.playListActivity = playListActivity;
        this.baseActivity = baseActivity;
        this.checkBoxVisibility = checkBoxVisibility;
    }

    @Override
    public PlayListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_play_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final PlayListAdapter.ViewHolder holder, final int position) {
        String url = arrayList.get(position).getPath();
        // A thumbnail is attempted for every row, images included, and returns null when the file
        // cannot be read as a video.
        Bitmap bmThumbnail = ThumbnailUtils.createVideoThumbnail(url, MediaStore.Video.Thumbnails.MINI_KIND);
        if (checkBoxVisibility)
            holder.playListCB.setVisibility(View.VISIBLE);
        else
            holder.playListCB.setVisibility(View.GONE);
        // Recycled holders may carry another file's checkbox state, so it is reset from the set on
        // every bind.
        holder.playListCB.setChecked(checkedFiles.contains(arrayList.get(position)));
        // Image detection comes first, so an image never reaches the thumbnail or VideoView
        // branches.
        if (baseActivity.isImageFile(url)) {
            holder.videoView.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.VISIBLE);
            // Both callbacks return false, which lets Glide carry on with its default handling of
            // the loaded image or the failure.
            Glide.with(playListActivity).load(arrayList.get(position)).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            })
                    .into(holder.imageView);
        } else if (bmThumbnail != null) {
            holder.videoView.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.VISIBLE);
            holder.imageView.setImageBitmap(bmThumbnail);
        } else {
            // Fallback when no thumbnail was produced: the raw path is parsed as a Uri and handed
            // to the VideoView.
            Uri path = Uri.parse(url);
            holder.videoView.setVisibility(View.VISIBLE);
            holder.imageView.setVisibility(View.GONE);
            holder.videoView.setVideoURI(path);
        }
        holder.playListRL.setFocusable(true);
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        View view;
        ImageView imageView;
        VideoView videoView;
        RelativeLayout playListRL;
        CheckBox playListCB;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            imageView = view.findViewById(R.id.playListIV);
            videoView = view.findViewById(R.id.playListVV);
            playListRL = view.findViewById(R.id.playListRL);
            playListCB = view.findViewById(R.id.playListCB);

            // The click reads getAdapterPosition at tap time, not the bound position, to find the
            // file. Clicks do nothing when checkboxes are hidden.
            playListRL.setOnClickListener(view1 -> {
                if (checkBoxVisibility) {
                    if (playListCB.isChecked()) {
                        playListCB.setChecked(false);
                        isChecked = false;
                        checkedFiles.remove(arrayList.get(getAdapterPosition()));

                    } else {
                        playListCB.setChecked(true);
                        isChecked = true;
                        checkedFiles.add(arrayList.get(getAdapterPosition()));
                    }
                }

            });
        }

    }


}
