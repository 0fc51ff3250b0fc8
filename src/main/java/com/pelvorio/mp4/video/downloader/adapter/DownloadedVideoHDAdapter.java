/*
 * Shows a list of VideoBean entries in a ListView, one row each with name, path, thumbnail and a
 * delete button. Rows are recycled through a ViewHolder kept as the view's tag, so child lookups
 * happen only when a row is first inflated. Every mutator (clear, addAll, remove) ends with
 * notifyDataSetChanged, which makes the ListView call getCount and getView again. The delete
 * button asks for confirmation, deletes the file at the entry's url path, and drops the row only
 * if that deletion succeeds.
 */
package com.pelvorio.mp4.video.downloader.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.pelvorio.mp4.video.downloader.R;
import com.pelvorio.mp4.video.downloader.bean.VideoBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadedVideoHDAdapter extends BaseAdapter {
    private Context context;
    /**
     * Owned by the adapter: addAll copies the given entries in, so later changes to the caller's
     * list do not show up here.
     */
    private List<VideoBean> videoList = new ArrayList<>();

    public DownloadedVideoHDAdapter(Context context) {
        this.context = context;
    }

    public void clear() {
        videoList.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<VideoBean> videoBeanList) {
        videoList.addAll(videoBeanList);
        notifyDataSetChanged();
    }

    /**
     * Later entries shift down one index; a position outside 0..size-1 throws
     * IndexOutOfBoundsException.
     */
    public void remove(int position) {
        videoList.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return videoList.size();
    }

    @Override
    public VideoBean getItem(int i) {
        return videoList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so after a removal the same id refers to a different entry.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // A null view means nothing is available for reuse, so the row is inflated and its holder
        // created; otherwise the holder saved in the tag is reused.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_downloaded_video_jimnhbgv, viewGroup, false);
            holder = new ViewHolder();
            holder.tvName = view.findViewById(R.id.tv_name_ujikol);
            holder.tvPath = view.findViewById(R.id.tv_path_ioplkj);
            holder.ivPic = view.findViewById(R.id.iv_pic_uhjnbv);
            holder.ivDelete = view.findViewById(R.id.iv_delete_ijkmmnbh);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.tvName.setText(videoList.get(position).getName());
        holder.tvPath.setText(videoList.get(position).getUrl());
        // The listener is replaced on every bind because a recycled row would otherwise keep the
        // listener, and captured position, of the entry it showed before.
        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(context).setTitle("Delete or not?")
                        .setMessage(videoList.get(position).getName())
                        .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The entry's url holds a filesystem path, the same string shown
                                // in tvPath and passed to Glide.
                                File file = new File(videoList.get(position).getUrl());
                                // The row is removed only when the file existed and was deleted.
                                // Otherwise the row stays listed.
                                if (file.exists() && file.delete()) {
                                    remove(position);
                                }
                            }
                        }).setNegativeButton("Cancel", null).create().show();
            }
        });

        // The placeholder shows while the thumbnail loads; if the path cannot be decoded into an
        // image, the error drawable is shown instead.
        Glide.with(context)
                .load(videoList.get(position).getUrl())
                .centerCrop()
                .placeholder(R.mipmap.video_default_icon_ijkmnb)
                .error(R.mipmap.audio_icon_ijkiu)
                .into(holder.ivPic);
        return view;
    }

    /**
     * Caches the four child views so findViewById runs once per inflated row, not once per bind.
     */
    class ViewHolder {
        private TextView tvName;
        private TextView tvPath;
        private ImageView ivPic;
        private ImageView ivDelete;
    }
}
