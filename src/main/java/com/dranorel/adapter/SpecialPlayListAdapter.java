/*
 * RecyclerView adapter for a playlist screen backed by PlaylistData entries, each holding a file
 * and an isSelected flag. Every row shows a type icon, a Glide preview and the file name. It also
 * shows either the video length as HH:MM:SS or the image size in kilobytes. A long press marks one
 * entry and tells the fragment. While that mark is pending, the next click on any row calls moveTo
 * with the clicked position; without a pending mark, a click asks the fragment to delete that
 * entry. The small abstract listener classes capture the holder and bound position that each
 * anonymous handler needs.
 */
package com.dranorel.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dranorel.R;
import com.dranorel.activity.BaseActivity;
import com.dranorel.data.PlaylistData;
import com.dranorel.fragment.SpecialPlayListFragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class SpecialPlayListAdapter extends RecyclerView.Adapter<SpecialPlayListAdapter.ViewHolder> {

    private ArrayList<PlaylistData> arrayList;
    private BaseActivity baseActivity;
    /**
     * isSelected is shared by all rows, so only one long-press selection can be pending at a time.
     */
    private boolean isSelected, doublePressed;
    private SpecialPlayListFragment specialPlayListFragment;


    public SpecialPlayListAdapter(BaseActivity baseActivity, ArrayList<PlaylistData> arrayList, SpecialPlayListFragment specialPlayListFragment) {
        this.arrayList = arrayList;
        this.baseActivity = baseActivity;
        this.specialPlayListFragment = specialPlayListFragment;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_special_play_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final SpecialPlayListAdapter.ViewHolder holder, final int position) {
        Context context = holder.itemView.getContext();

        // The type is decided from the file name's extension via a MIME guess, not from the file
        // content.
        if (isVideoFile(arrayList.get(position).path.getPath())) {
            holder.whichTypeIV.setBackgroundResource(R.drawable.ic_videocam_white_24dp);
            updateCardViewImage(context, holder.playListIV, Uri.fromFile(arrayList.get(position).path));
            // getDuration returns milliseconds despite the formatter's name. For example, 3725000
            // ms becomes 01:02:05.
            holder.durationTV.setText(convertSecondsToHMmSs(getDuration(context, arrayList.get(position).path)));
        } else {
            holder.whichTypeIV.setBackgroundResource(R.drawable.ic_image_white_24dp);
            updateCardViewImage(context, holder.playListIV, Uri.fromFile(arrayList.get(position).path));
            // Whole kilobytes, rounded down: a 1500-byte file shows "1 KB", and anything under
            // 1024 bytes shows "0 KB".
            holder.durationTV.setText(sizeOfImage(arrayList.get(position).path) + " KB");
        }
        holder.titleTV.setText(arrayList.get(position).path.getName());

        // The position is captured at bind time; the same holder is passed both as viewHolder and
        // as binding.
        holder.root.setOnClickListener(new OnClickHandle(holder, position, holder, context) {
            @Override
            public void onClick(View view) {
                // With a pending long-press selection, the clicked row's position is sent to
                // moveTo. The shared flag is then cleared, and this row's background and its
                // entry's isSelected are reset.
                if (isSelected) {
                    specialPlayListFragment.moveTo(position);
                    isSelected = false;
                    binding.root.setBackground(context.getResources().getDrawable(R.drawable.playlist_divider));
                    arrayList.get(position).isSelected = false;
                }
                else{
                    // Without a pending selection, a plain click hands the entry to the fragment
                    // for deletion.
                    specialPlayListFragment.deleteImage(arrayList.get(position));
                }

            }
        });

        holder.root.setOnLongClickListener(new LongPressHandle(arrayList, holder, position, context) {
            @Override
            public boolean onLongClick(View view) {
                // Returning false while a selection is pending leaves the long press unconsumed,
                // so a second entry cannot be marked.
                if (isSelected)
                    return false;
                arrayList.get(position).isSelected = true;
                isSelected = true;
                specialPlayListFragment.longPressed(arrayList.get(position));
                // Marks the entry and the shared flag and informs the fragment before highlighting
                // this row.
                viewHolder.root.setBackground(context.getResources().getDrawable(R.drawable.is_selected_app_bg));
                return true;
            }
        });


        // Gaining focus reports the position to the fragment, hides blockView and applies the
        // focus background. Losing focus restores the selected or plain background from the
        // entry's flag and shows blockView again.
        holder.root.setOnFocusChangeListener(new OnFocusHandle(arrayList, holder, specialPlayListFragment, position) {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    fragment.focusedItem(position);
                    binding.blockView.setVisibility(View.GONE);
                    binding.root.setBackground(fragment.getContext().getResources().getDrawable(R.drawable.selected_app_bg));
                } else {
                    if (arrayList.get(position).isSelected)
                        binding.root.setBackground(fragment.getContext().getResources().getDrawable(R.drawable.is_selected_app_bg));
                    else
                        binding.root.setBackground(fragment.getContext().getResources().getDrawable(R.drawable.playlist_divider));
                    binding.blockView.setVisibility(View.VISIBLE);
                }
            }
        });
        // Runs on every bind, so a rebound row starts with the plain background even if its entry
        // is marked, until its focus changes.
        holder.root.setBackground(context.getResources().getDrawable(R.drawable.playlist_divider));


    }

    /**
     * Integer division truncates to whole kilobytes.
     */
    private long sizeOfImage(File file) {
        return file.length() / 1024;
    }

    /**
     * Reads the duration from metadata first. A missing value or 0 ms falls back to MediaPlayer.
     * The result is in milliseconds.
     */
    private int getDuration(Context context, File videoFile) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(context, Uri.fromFile(videoFile));
        String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        int timeInMillis;
        if (time == null) {
            return getEndDurationMedia(context, videoFile);
        } else {
            timeInMillis = Integer.parseInt(time);
            try {
                // Caught because release is declared to throw IOException on newer platform
                // versions.
                retriever.release();
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
            if (timeInMillis == 0) {
                return getEndDurationMedia(context, videoFile);
            }
            return timeInMillis;
        }
    }

    /**
     * MediaPlayer.create returns null when the file cannot be prepared; that gives 0, which
     * displays as 00:00:00.
     */
    private int getEndDurationMedia(Context context, File videoFile) {
        int timeInMillis;
        MediaPlayer mp = MediaPlayer.create(context, Uri.fromFile(videoFile));
        if (mp != null) {
            timeInMillis = mp.getDuration();
            mp.release();
            return timeInMillis;
        } else
            return 0;
    }

    /**
     * Minutes and seconds wrap at 60 through the modulo, while hours are not capped; 90061000 ms
     * gives 25:01:01.
     */
    private String convertSecondsToHMmSs(long millis) {
        return String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES.toSeconds(1)
        );
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView playListIV, whichTypeIV;
        ConstraintLayout root;
        View blockView;
        TextView titleTV,durationTV;

        public ViewHolder(View view) {
            super(view);
            playListIV = view.findViewById(R.id.playListIV);
            whichTypeIV = view.findViewById(R.id.whichTypeIV);
            root = view.findViewById(R.id.root);
            blockView = view.findViewById(R.id.blockView);
            titleTV = view.findViewById(R.id.titleTV);
            durationTV = view.findViewById(R.id.durationTV);
        }
    }

    private boolean isVideoFile(String path) {
        // Returns null for unknown extensions, which the bind step then treats as an image.
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("video");
    }

    private void updateCardViewImage(Context context, ImageView ivPreviewImage, Uri uri) {
        if (uri != null) {
            // The gallery icon is used both as the loading placeholder and as the error image.
            Glide.with(context).load(uri)
                    .apply(new RequestOptions().centerCrop().placeholder(R.drawable.ic_gallery).error(R.drawable.ic_gallery))
                    .into(ivPreviewImage);
        } else {
            ivPreviewImage.setImageResource(R.drawable.ic_gallery);
        }
    }

    /**
     * Writes the bitmap into the system image store under the title "Title" and returns its
     * content Uri, or null when the insert gives no path. The JPEG bytes written to the in-memory
     * stream are not used further.
     */
    private Uri getImageUri(Context context, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), inImage, "Title", null);
        if (path != null)
            return Uri.parse(path);
        else
            return null;
    }


    // LONG PRESS
    private abstract class LongPressHandle implements View.OnLongClickListener {
        /**
         * Holds the row and entry list the long-press handler needs; the handler itself uses
         * viewHolder and reads the list through the adapter's field.
         */
        ViewHolder viewHolder;
        Context context;
        int position;
        ArrayList<PlaylistData> data;

        public LongPressHandle(ArrayList<PlaylistData> arrayList, ViewHolder viewHolder, int pos, Context context) {
            this.viewHolder = viewHolder;
            this.context = context;
            this.data = arrayList;
            this.position = pos;
        }
    }


    // ON FOCUS CHANGE LISTENER //
    private abstract class OnFocusHandle implements View.OnFocusChangeListener {

        /**
         * The focus handler reaches its fragment's context through this fragment reference to load
         * backgrounds.
         */
        ViewHolder binding;
        ArrayList<PlaylistData> data;
        SpecialPlayListFragment fragment;
        int position;

        public OnFocusHandle(ArrayList<PlaylistData> arrayList, ViewHolder binding, SpecialPlayListFragment fragment, int pos) {
            this.binding = binding;
            this.fragment = fragment;
            this.data = arrayList;
            this.position = pos;
        }
    }

    // CLICK LISTENER //
    private abstract class OnClickHandle implements View.OnClickListener {
        /**
         * viewHolder and binding receive the same holder at the only shown call site; the click
         * handler uses binding.
         */
        ViewHolder viewHolder;
        Context context;
        int position;
        ViewHolder binding;

        public OnClickHandle(ViewHolder viewHolder, int pos, ViewHolder binding, Context context) {
            this.position = pos;
            this.viewHolder = viewHolder;
            this.context = context;
            this.binding = binding;
        }
    }
}
