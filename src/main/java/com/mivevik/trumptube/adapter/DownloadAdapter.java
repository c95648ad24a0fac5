/*
 * Lists the download options for one video as rows that each show an icon, a resolution and a
 * size, and passes taps to an optional listener. The caller fills the list through setVideos,
 * addVideo or clearVideos, each of which rebinds every row. bindVideo picks the row icon from the
 * list type, reading a numeric threshold from remote configuration on every bind and comparing it
 * with the app's stored download count. setItemClickListener has to be called before rows are
 * bound for those rows to report taps.
 */
package com.mivevik.trumptube.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evralio.wakeup.splash.AdEnabledChecker;
import com.mivevik.trumptube.R;
import com.mivevik.trumptube.model.DownloadVideo;
import com.mivevik.trumptube.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class DownloadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static String TAG = "MainListAdapter";

    private List<DownloadVideo> videos;

    /**
     * Set through setPlayable, which also rebinds every row.
     */
    private boolean playable = false;

    private Context context;
    private OnItemClickListener itemClickListener;
    /**
     * A value of 2 makes every row show the music icon. Any other value uses the video branch.
     */
    private int listType = 1;
    /**
     * Keeps the last threshold parsed in bindVideo. If the config value later becomes empty, the
     * earlier number stays in use.
     */
    private int sizeThreshold = 0;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * The list is kept by reference, so the setters below change the caller's list in place.
     */
    public DownloadAdapter(Context context, ArrayList<DownloadVideo> videos, int type) {
        this.videos = videos;
        this.context = context;
        listType = type;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Despite adding, this clears the list first. The adapter is left with exactly this one video.
     */
    public void addVideo(DownloadVideo video) {
        if (this.videos != null) {
            this.videos.clear();
        }
        this.videos.add(video);
        notifyDataSetChanged();
    }

    public void clearVideos() {
        if (this.videos != null) {
            this.videos.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Returns null only when there is no list. A position outside the list makes get throw
     * IndexOutOfBoundsException.
     */
    public DownloadVideo getVideo(int position) {
        if (this.videos != null) {
            return videos.get(position);
        }
        return null;
    }

    /**
     * Replaces the contents with the given videos and refreshes all rows.
     */
    public void setVideos(List<DownloadVideo> videos) {
        if (this.videos != null) {
            this.videos.clear();
            this.videos.addAll(videos);
        } else {
            this.videos.addAll(videos);
        }
        notifyDataSetChanged();
    }

    public void setPlayable(Boolean playable) {
        this.playable = playable;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public DownloadViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_youtubevideo, parent, false);
        return new DownloadViewHolder(layoutView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindVideo((DownloadViewHolder)holder, position);
    }

    /**
     * Resolution and size come straight from the video at this position. The row icon depends on
     * listType and on the stored download count compared against the configured threshold.
     */
    public void bindVideo(final DownloadViewHolder holder, final int position) {
        holder.resolutionText.setText(videos.get(position).getVideoResolution());
        holder.sizeText.setText(videos.get(position).getVideoSize());

        // The threshold is re-read on every bind. A non-empty value that is not an integer makes
        // parseInt throw NumberFormatException.
        if (!"".equals(AdEnabledChecker.getConfigValue(context, "vivachat_switch"))) {
            sizeThreshold = Integer.parseInt(AdEnabledChecker.getConfigValue(context, "vivachat_switch"));
        }

        if (listType == 2) {
            holder.icon.setImageResource(R.drawable.icon_dowm_music_show);
        } else {
            if (AppUtils.getYtDownloadNumber(context) < sizeThreshold) {
                holder.icon.setImageResource(R.drawable.icon_dowm_video_show);
            } else {
                if (position == 0) {
                    holder.icon.setImageResource(R.drawable.icon_dowm_video_show);
                } else {
                    if (playable) {
                        holder.icon.setImageResource(R.drawable.icon_dowm_video_show);
                    } else {
                        holder.icon.setImageResource(R.drawable.icon_dowm_video_show);
                    }
                }
            }
        }

        // The listener receives the position captured at bind time. A listener set after a row was
        // bound does not reach that row until it is bound again.
        if (itemClickListener != null) {
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(holder.container, position);
                }
            });
        }
    }

    public class DownloadViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        ImageView icon;
        TextView resolutionText;
        TextView sizeText;

        public DownloadViewHolder(View itemView) {
            super(itemView);
            container = (LinearLayout)itemView.findViewById(R.id.ll_youtube_download_container);
            icon = (ImageView)itemView.findViewById(R.id.iv_youtube_download_icon);
            resolutionText = (TextView)itemView.findViewById(R.id.tv_youtube_download_resolution);
            sizeText = (TextView)itemView.findViewById(R.id.tv_youtube_download_size);
        }
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }
}
