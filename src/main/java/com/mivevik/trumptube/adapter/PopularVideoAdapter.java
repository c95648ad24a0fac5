/*
 * Shows a list of popular videos with one native ad row at a random position near the top, and
 * opens a web screen when a video or its download area is tapped. The ad slot, chosen once in the
 * constructor as position 0, 1 or 2, is shared by getItemViewType, getItemCount and toDataIndex,
 * so list positions map onto video indices around it. A Facebook ads manager takes priority over
 * an AdMob view; each ad type has its own holder and layout. Every tap is logged to both the
 * analytics tracker and EventTracker before the activity is started.
 */
package com.mivevik.trumptube.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.analytics.tracking.EventTracker;
import com.bumptech.glide.Glide;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.mivevik.trumptube.MyApplication;
import com.mivevik.trumptube.R;
import com.mivevik.trumptube.WebActivity;
import com.mivevik.trumptube.model.YoutubePopularModel;
import com.mivevik.trumptube.view.FlashTextViewSmall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class PopularVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<YoutubePopularModel> videos;
    private Context context;
    private Activity activity;
    private NativeAdsManager facebookAd = null;
    private NativeExpressAdView admobAd = null;
    /**
     * Distinct codes for the three row layouts. getItemViewType returns them and
     * onCreateViewHolder and onBindViewHolder dispatch on them.
     */
    private int videoViewType = 1;
    private int facebookViewType = 2;
    private int admobViewType = 3;
    /**
     * Fixed for the adapter's lifetime. Setting videos or ads later does not move the ad slot.
     */
    private int adPosition = 0;

    /**
     * Overwritten by every video bind. Click handlers do not use it; they look the video up again
     * from the position they captured.
     */
    private YoutubePopularModel currentVideo;
    private final Random random;

    public PopularVideoAdapter(Context context, ArrayList<YoutubePopularModel> videos) {
        this.context = context;
        // The context must be an Activity, or this cast throws ClassCastException.
        activity = (Activity)context;
        this.videos = videos;
        random = new Random();
        // nextInt(3) yields 0, 1 or 2. The ad therefore appears as the first, second or third row.
        adPosition = random.nextInt(3);
    }

    public void setVideos(ArrayList<YoutubePopularModel> videos) {
        if (this.videos.size() > 0) {
            this.videos.clear();
        }
        this.videos.addAll(videos);
        notifyDataSetChanged();
    }

    /**
     * Holds a manager rather than a single ad. Each bind of the ad row asks it for an ad through
     * b().
     */
    public void setFacebookAd(NativeAdsManager ad) {
        facebookAd = ad;
        notifyDataSetChanged();
    }

    public void setAdmobAd(NativeExpressAdView ad) {
        admobAd = ad;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // A Facebook manager wins whenever it is set. The AdMob view is used only when no Facebook
        // manager exists.
        if (facebookAd != null) {
            return position == adPosition ? facebookViewType : videoViewType;
        } else if (facebookAd == null && admobAd != null) {
            return position == adPosition ? admobViewType : videoViewType;
        }

        return videoViewType;
    }

    /**
     * Either ad adds exactly one row to the count, once the list reaches adPosition.
     */
    @Override
    public int getItemCount() {
        // For example, 10 videos with adPosition 1 give 11 rows, and row 1 is the ad. With no
        // videos and adPosition 0 the count is still 1, a row that holds only the ad.
        return ((facebookAd == null && admobAd == null) || videos.size() < adPosition ? videos.size() : (videos.size() + 1));
    }

    // Positions after the ad slot are shifted back by one to index into the video list
    private int toDataIndex(int position) {
        // With adPosition 1, position 0 is video 0, position 1 is the ad, and position 2 maps back
        // to video 1.
        if (facebookAd != null && position > adPosition) {
            return position - 1;
        } else if (admobAd != null && position > adPosition) {
            return position - 1;
        }
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == facebookViewType) {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_youtube_facebook_native, parent, false);
            viewHolder = new FacebookAdViewHolder(layoutView);
        } else if (viewType == admobViewType) {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_youtube_admob_native, parent, false);
            viewHolder = new AdmobViewHolder(layoutView);
        } else {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_youtube_popular_video_list, parent, false);
            viewHolder = new VideoViewHolder(layoutView);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Dispatches on the holder's own view type, so each holder is cast only to the class that
        // onCreateViewHolder built for that type.
        if (holder.getItemViewType() == facebookViewType) {
            FacebookAdViewHolder facebookAdHolder = (FacebookAdViewHolder)holder;
            if (facebookAd != null) {
                // The ad comes from the manager on every bind, so a rebound ad row is filled with
                // whatever b() returns at that moment.
                NativeAd nativeAd = facebookAd.b();
                facebookAdHolder.bindAd(nativeAd);
            } else {
                facebookAdHolder.bindAd(null);
            }

        } else if (holder.getItemViewType() == admobViewType) {
            AdmobViewHolder admobViewHolder = (AdmobViewHolder)holder;
            if (admobAd != null) {
                admobViewHolder.bindAd(admobAd);
            } else {
                admobViewHolder.bindAd(null);
            }
        } else {
            VideoViewHolder videoHolder = (VideoViewHolder)holder;
            // The position includes the ad slot, so it goes through toDataIndex to reach the
            // matching video.
            currentVideo = videos.get(toDataIndex(position));

            // Glide is asked to load only when a thumbnail is present; otherwise a recycled row drops
            // the thumbnail it showed before.
            if (currentVideo.getThumb() != null) {
                Glide.with(context).load(currentVideo.getThumb()).into(videoHolder.thumb);
            } else {
                Glide.clear(videoHolder.thumb);
            }

            videoHolder.videoName.setText(currentVideo.getTitle());

            videoHolder.videoTime.setText(currentVideo.getTime());

            // Two spaces separate the count and the word, so 1200 becomes "1200  views".
            videoHolder.viewCount.setText(currentVideo.getPlaycount() + "  views");

            // A tap on the download area logs "Popular"/"Download" with the video's URL. It then
            // opens WebActivity with that URL under the "popular_url" extra.
            videoHolder.downloadContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyApplication.getTracker().send(
                            new HitBuilders.EventBuilder().
                                    setCategory("Popular").
                                    setAction("Download").
                                    setLabel("url_" + videos.get(toDataIndex(position)).getVideo())
                                    .build());

                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("Download", "url_" + videos.get(toDataIndex(position)).getVideo());
                    EventTracker.logEvent(context, "Popular", map);

                    Intent intent = new Intent(context, WebActivity.class);
                    intent.putExtra("popular_url", videos.get(toDataIndex(position)).getVideo());
                    context.startActivity(intent);
                }
            });

            // Tapping the thumbnail or the text area logs "Popular"/"Content". openPopularVideo
            // then sends a second "ShouYe" event pair, so one tap produces two analytics hits and
            // two EventTracker logs.
            videoHolder.thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyApplication.getTracker().send(
                            new HitBuilders.EventBuilder().
                                    setCategory("Popular").
                                    setAction("Content").
                                    setLabel("url_" + videos.get(toDataIndex(position)).getVideo())
                                    .build());

                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("Content", "url_" + videos.get(toDataIndex(position)).getVideo());
                    EventTracker.logEvent(context, "Popular", map);
                    openPopularVideo(videos.get(toDataIndex(position)));
                }
            });

            videoHolder.contentContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyApplication.getTracker().send(
                            new HitBuilders.EventBuilder().
                                    setCategory("Popular").
                                    setAction("Content").
                                    setLabel("url_" + videos.get(toDataIndex(position)).getVideo())
                                    .build());

                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("Content", "url_" + videos.get(toDataIndex(position)).getVideo());
                    EventTracker.logEvent(context, "Popular", map);
                    openPopularVideo(videos.get(toDataIndex(position)));
                }
            });
        }
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds the views of one video row, looked up once when the layout is inflated.
         */
        final ImageView thumb;
        RelativeLayout contentContainer;
        final TextView videoName;
        TextView videoTime;
        final TextView viewCount;
        RelativeLayout downloadContainer;
        ImageView playIcon;
        boolean isSelected;


        public VideoViewHolder(View itemView) {
            super(itemView);
            isSelected = false;
            thumb = (ImageView)itemView.findViewById(R.id.iv_video_thumb);
            contentContainer = (RelativeLayout)itemView.findViewById(R.id.rl_content_container);
            videoName = (TextView)itemView.findViewById(R.id.tv_video_name);
            videoTime = (TextView)itemView.findViewById(R.id.tv_video_time);
            viewCount = (TextView)itemView.findViewById(R.id.tv_video_view_num);
            downloadContainer = (RelativeLayout)itemView.findViewById(R.id.rl_popular_download);
            playIcon = (ImageView)itemView.findViewById(R.id.iv_video_play);
        }
    }

    public class FacebookAdViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout adContainer;
        ImageView adIcon;
        TextView adTitle;
        TextView adBody;
        FlashTextViewSmall installButton;
        LinearLayout adChoicesContainer;
        RelativeLayout contentContainer;

        public FacebookAdViewHolder(View itemView) {
            super(itemView);
            adContainer = (RelativeLayout)itemView.findViewById(R.id.rl_facebookad_container_main);
            adIcon = (ImageView) itemView.findViewById(R.id.iv_ad_small_icon);
            contentContainer = (RelativeLayout)itemView.findViewById(R.id.rl_content_container);
            adTitle = (TextView) itemView.findViewById(R.id.tv_native_title);
            adBody = (TextView) itemView.findViewById(R.id.tv_native_content);
            installButton = (FlashTextViewSmall) itemView.findViewById(R.id.btn_ad_install);
            adChoicesContainer = (LinearLayout)itemView.findViewById(R.id.ad_choices_container);
        }

        /**
         * A null ad changes nothing, so a recycled holder keeps whatever ad it was last bound to.
         * The AdChoices container is emptied before the new view is added, so rebinds do not stack
         * views.
         */
        public void bindAd(NativeAd ad) {
            if (null != ad) {
                adTitle.setText(ad.g());
                adBody.setText(ad.i());
                installButton.setText(ad.j());
                NativeAd.a(ad.e(), adIcon);

                AdChoicesView adChoicesView = new AdChoicesView(context, ad, true);
                adChoicesContainer.removeAllViews();
                adChoicesContainer.addView(adChoicesView);

                ad.a(adContainer);
            }
        }
    }

    public class AdmobViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout adContainer;

        public AdmobViewHolder(View itemView) {
            super(itemView);
            adContainer = (RelativeLayout)itemView.findViewById(R.id.rl_admob_container_main);
            // The white background is set once, when the holder is created, not on each bind.
            adContainer.setBackgroundColor(Color.WHITE);
        }

        public void bindAd(NativeExpressAdView ad) {
            // A null ad hides the container. Otherwise the container is emptied before the ad view
            // is added, so rebinds do not duplicate it, and the ad view leaves a holder that still
            // holds it.
            if (ad == null) {
                adContainer.setVisibility(View.GONE);
            } else {
                adContainer.removeAllViews();
                if (ad.getParent() != null) {
                    ((ViewGroup) ad.getParent()).removeView(ad);
                }
                adContainer.setVisibility(View.VISIBLE);
                adContainer.addView(ad);
            }
        }
    }

    /**
     * Starts WebActivity with the video's URL under the "popular_image_content_click" extra. This
     * extra is separate from the "popular_url" extra that the download tap sends.
     */
    private void openPopularVideo(YoutubePopularModel popular) {
            MyApplication.getTracker().send(
                    new HitBuilders.EventBuilder().
                            setCategory("ShouYe").
                            setAction("Popular")
                            .build());

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("Popular", "Popular");
            EventTracker.logEvent(context, "ShouYe", map);

            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra("popular_image_content_click", popular.getVideo());
            context.startActivity(intent);
    }
}
