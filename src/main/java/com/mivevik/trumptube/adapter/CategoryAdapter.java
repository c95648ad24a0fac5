/*
 * Builds a grid of video categories with an optional native ad row, and opens the category screen
 * when a category is tapped. The caller supplies category names through the constructor or
 * setCategories, and may supply a Facebook or AdMob ad through the two setters; each setter
 * triggers a full rebind. getItemViewType, getItemCount and toDataIndex share the same ad-slot
 * rule, so row positions map onto category indices around the ad. onAttachedToRecyclerView makes
 * the ad row wider than a category in a grid. CategoryViewHolder draws a category and AdViewHolder
 * draws whichever ad is set, preferring Facebook.
 */
package com.mivevik.trumptube.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.analytics.tracking.EventTracker;
import com.evralio.wakeup.battery.view.FlashTextView;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.mivevik.trumptube.MyApplication;
import com.mivevik.trumptube.R;
import com.mivevik.trumptube.YoutubeCategoryActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These codes are compared by getItemViewType, the span lookup's switch and
     * onCreateViewHolder. Being final with constant values, they count as constants, which lets
     * the switch use them as case labels.
     */
    final int contentViewType = 0;
    final int adViewType = 1;
    /**
     * At most one ad is drawn. When both fields are set, bindAd shows the Facebook ad and ignores
     * the AdMob one.
     */
    NativeAd facebookAd = null;
    NativeExpressAdView admobAd = null;

    private Context context;
    private Activity activity;
    private ArrayList<String> categories;

    /**
     * The context must be an Activity, or the cast throws ClassCastException. The list is kept by
     * reference, so setCategories later rewrites the caller's list in place.
     */
    public CategoryAdapter(Context context, ArrayList<String> categories) {
        this.context = context;
        activity = (Activity)context;
        this.categories = categories;
    }

    /**
     * Replaces every category and rebinds all rows. An empty argument leaves an empty grid, or
     * only the ad row if an ad is set.
     */
    public void setCategories(ArrayList<String> categories) {
        if (this.categories.size() > 0) {
            this.categories.clear();
        }
        this.categories.addAll(categories);
        notifyDataSetChanged();
    }

    /**
     * Setting either ad adds one row to the count and turns position 6 into the ad slot, once there
     * are at least six categories.
     */
    public void setFacebookAd(NativeAd ad) {
        facebookAd = ad;
        notifyDataSetChanged();
    }

    public void setAdmobAd(NativeExpressAdView ad) {
        admobAd = ad;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 6 becomes the ad. The first six categories fill positions 0 to 5 ahead of
        // it.
        if ((facebookAd != null || admobAd != null) && categories.size() > 0) {
            if (position == 6) return adViewType;
        }
        return contentViewType;
    }

    /**
     * Maps a row position to a category index by skipping the ad slot. With an ad set, positions 0
     * to 5 map to themselves, 6 is the ad, and position 7 maps to index 6. Without an ad, every
     * position maps to itself.
     */
    private int toDataIndex(int position) {
        if ((facebookAd != null || admobAd != null) && position > 5) {
            return position - 1;
        } else {
            return position;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // The span lookup is installed only for a GridLayoutManager, and only at attach time.
        // Other layout managers, or a manager set after attaching, keep their default spans.
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            ((GridLayoutManager) manager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // A category claims 2 spans and the ad 4, so the ad is twice as wide as a
                    // category. In a 4-span grid that gives two categories per row and the ad a
                    // row of its own.
                    int spanCount = 2;
                    switch (getItemViewType(position)) {
                        case adViewType:
                            spanCount = 4;
                            break;
                        case contentViewType:
                        default:
                            break;
                    }
                    return spanCount;
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView;
        RecyclerView.ViewHolder viewHolder;
        if (viewType == adViewType) {
            layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recyclerview_native_ad, parent, false);
            viewHolder = new AdViewHolder(layoutView);
            // The holder is also stored as the view's tag, so code holding only the view can get
            // back to it.
            layoutView.setTag(viewHolder);
        } else {
            layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_youtube_cate_list, parent, false);
            viewHolder = new CategoryViewHolder(layoutView);
            layoutView.setTag(viewHolder);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AdViewHolder) {
            ((AdViewHolder)holder).bindAd();
        } else if (holder instanceof CategoryViewHolder) {
            final CategoryViewHolder viewHolder = (CategoryViewHolder)holder;
            // The position includes the ad slot, so it has to go through toDataIndex. Otherwise
            // every category after the ad would be off by one.
            final String category = categories.get(toDataIndex(position));
            // Matching uses the lowercased name, so "Music" and "music" both get the music icon.
            // Any unlisted name, an empty one included, falls to default and shows the popular
            // icon and title.
            switch (category.toLowerCase()) {
                default:
                    viewHolder.icon.setImageResource(R.mipmap.youtube_icon_popular);
                    viewHolder.title.setText(R.string.cate_popular);
                    break;
                case "music":
                    viewHolder.icon.setImageResource(R.mipmap.youtube_icon_music);
                    viewHolder.title.setText(R.string.cate_music);
                    break;
                case "pets":
                    viewHolder.icon.setImageResource(R.mipmap.youtube_icon_pets);
                    viewHolder.title.setText(R.string.cate_pets);
                    break;
                case "movies":
                    viewHolder.icon.setImageResource(R.mipmap.youtube_icon_movies);
                    viewHolder.title.setText(R.string.cate_movies);
                    break;
                case "games":
                    viewHolder.icon.setImageResource(R.mipmap.youtube_icon_games);
                    viewHolder.title.setText(R.string.cate_games);
                    break;
                case "education":
                    viewHolder.icon.setImageResource(R.mipmap.youtube_icon_education);
                    viewHolder.title.setText(R.string.cate_education);
                    break;
                case "sports":
                    viewHolder.icon.setImageResource(R.mipmap.youtube_icon_sports);
                    viewHolder.title.setText(R.string.cate_sports);
                    break;
                case "lifestyle":
                    viewHolder.icon.setImageResource(R.mipmap.youtube_icon_lifestyle);
                    viewHolder.title.setText(R.string.cate_lifestyle);
                    break;
                case "technology":
                    viewHolder.icon.setImageResource(R.mipmap.youtube_icon_technology);
                    viewHolder.title.setText(R.string.cate_technology);
                    break;
                case "news":
                    viewHolder.icon.setImageResource(R.mipmap.youtube_icon_news);
                    viewHolder.title.setText(R.string.cate_news);
                    break;
                case "entertainment":
                    viewHolder.icon.setImageResource(R.mipmap.youtube_icon_entertainment);
                    viewHolder.title.setText(R.string.cate_entertainment);
                    break;
            }
            // A new listener replaces the old one on each bind and captures this row's category.
            // The title is read from the view at click time, so the next activity gets both the
            // displayed title and the raw category name.
            viewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // One tap logs the category twice: once to the analytics tracker under
                    // "ShouYe"/"Category", and once to EventTracker under "ShouYe".
                    MyApplication.getTracker().send(
                            new HitBuilders.EventBuilder().
                                    setCategory("ShouYe").
                                    setAction("Category").
                                    setLabel(category)
                                    .build());

                    String title = viewHolder.title.getText().toString();
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("Category", category);
                    EventTracker.logEvent(context, "ShouYe", map);

                    Intent intent = new Intent(context, YoutubeCategoryActivity.class);
                    intent.putExtra("category_word", category);
                    intent.putExtra("category_title", title);
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One extra row is counted only when an ad is set and there are at least six categories.
        // For example, 11 categories with an ad give 12 rows, with the ad at position 6. With 5
        // categories the count stays at 5.
        return ((facebookAd == null && admobAd == null) || categories.size() < 6 ? categories.size() : (categories.size() + 1));
    }

    /**
     * Holds the tappable container, the icon and the title of a category cell, looked up once when
     * the view is inflated.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        ImageView icon;
        TextView title;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout)itemView.findViewById(R.id.rl_cate_container);
            icon = (ImageView)itemView.findViewById(R.id.iv_cate_icon);
            title = (TextView)itemView.findViewById(R.id.tv_cate_title);
        }
    }

    /**
     * The ad layout holds both a Facebook container and an AdMob container. bindAd shows at most
     * one of them and hides the other.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout admobContainer, facebookContainer;

        ImageView adSmallIcon;
        TextView adTitle;
        LinearLayout adChoicesContainer;
        MediaView mediaView;
        TextView adBody;
        FlashTextView installButton;

        public AdViewHolder(View itemView) {
            super(itemView);
            admobContainer = (RelativeLayout) itemView.findViewById(R.id.rl_admobad_container);
            facebookContainer = (RelativeLayout) itemView.findViewById(R.id.rl_facebookad_container_main);
            adSmallIcon = (ImageView) itemView.findViewById(R.id.iv_ad_small_icon);
            adTitle = (TextView) itemView.findViewById(R.id.tv_native_title);
            adChoicesContainer = (LinearLayout) itemView.findViewById(R.id.ad_choices_container);
            mediaView = (MediaView) itemView.findViewById(R.id.mv_ad_big);
            adBody = (TextView) itemView.findViewById(R.id.tv_native_content);
            installButton = (FlashTextView) itemView.findViewById(R.id.btn_ad_install);
        }

        public void bindAd() {
            // The Facebook branch fills the title, body and button from the ad's g(), i() and j()
            // values. The AdChoices container is emptied before its new view is added, so repeated
            // binds do not stack AdChoices views.
            if (facebookAd != null) {
                facebookContainer.setVisibility(View.VISIBLE);
                admobContainer.setVisibility(View.GONE);
                adTitle.setText(facebookAd.g());
                adBody.setText(facebookAd.i());
                installButton.setText(facebookAd.j());
                AdChoicesView adChoicesView = new AdChoicesView(MyApplication.getAppContext(), facebookAd, true);
                adChoicesContainer.removeAllViews();
                adChoicesContainer.addView(adChoicesView);
                NativeAd.a(facebookAd.e(), adSmallIcon);
                mediaView.setNativeAd(facebookAd);
                facebookAd.a(facebookContainer);
            } else if (admobAd != null) {
                facebookContainer.setVisibility(View.GONE);
                admobContainer.setVisibility(View.VISIBLE);
                // The container is cleared first, so rebinding does not add the ad view to it a
                // second time, and the ad view leaves a holder that still holds it.
                admobContainer.removeAllViews();
                if (admobAd.getParent() != null) {
                    ((ViewGroup) admobAd.getParent()).removeView(admobAd);
                }
                admobContainer.addView(admobAd);

            }else {
                // With no ad set, both containers are hidden and the ad row shows nothing.
                facebookContainer.setVisibility(View.GONE);
                admobContainer.setVisibility(View.GONE);
            }
        }
    }
}
