/*
 * Shows up to eight hot search words in a RecyclerView, each with a background picked by its
 * position, and passes a tapped word to the hosting context. updateHotWords replaces the whole
 * list from plain titles and triggers a full redraw, and binding reads from that list. Taps reach
 * the context only when it implements HotWordItemClickListener.
 */
package com.mivevik.trumptube.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivevik.trumptube.R;
import com.mivevik.trumptube.model.HotWord;
import com.mivevik.trumptube.utils.AppLog;
import com.mivevik.trumptube.utils.RangeSplit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HotWordAdapter extends RecyclerView.Adapter<HotWordAdapter.HotWordViewHolder>{
    private final static String TAG = AppLog.tagFor(HotWordAdapter.class);
    
    private final LayoutInflater inflater;
    private final Context context;
    
    private ArrayList<HotWord> hotWords = new ArrayList<HotWord>();
    private RangeSplit sizeConfig;
    
    private HotWordItemClickListener  listener;
    
    class HotWordViewHolder extends RecyclerView.ViewHolder{
        TextView titleView;
        RelativeLayout background;
        
        public HotWordViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_hotwords);
            background = (RelativeLayout)itemView.findViewById(R.id.rl_hotword_bg);
        }
    }
    
    public HotWordAdapter(Context context, RangeSplit sizeConfig){
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Without the interface, the adapter still shows words but taps go nowhere, and the log
        // warning is the only sign.
        if (context instanceof HotWordItemClickListener) { 
            this.listener = (HotWordItemClickListener) context;
        } else { 
            AppLog.warn(TAG, "context should implements HotWordItemClickListener interface");
        }
        this.sizeConfig = sizeConfig;
    }

    @Override
    public HotWordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_hotwords, parent, false);
        // setMinimumHeight takes pixels, so both the row and its text view get a 40-pixel minimum
        // height.
        view.setMinimumHeight(40);
        View contentView = view.findViewById(R.id.tv_hotwords);
        contentView.setMinimumHeight(40);
        return new HotWordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HotWordViewHolder hotWordViewHolder, int position) {
        HotWord hotword = hotWords.get(position);
        int iconSize = sizeConfig.offset;
        AppLog.info(TAG, "onBindViewHolder iconSize:" + iconSize);
        // Positions 1, 4, 5 and 7 get their own backgrounds and every other position gets the
        // default. With at most eight words, positions run from 0 to 7.
        switch(position){
        case 1:
            hotWordViewHolder.background.setBackgroundResource(R.drawable.hotwords_bg1);
            break;
        case 4:
            hotWordViewHolder.background.setBackgroundResource(R.drawable.hotwords_bg4);
            break;
        case 5:
            hotWordViewHolder.background.setBackgroundResource(R.drawable.hotwords_bg5);
            break;
        case 7:
            hotWordViewHolder.background.setBackgroundResource(R.drawable.hotwords_bg7);
            break;
        default:
            hotWordViewHolder.background.setBackgroundResource(R.drawable.hotwords_bg);
            break;
        }
        hotWordViewHolder.titleView.setText(hotWords.get(position).getTitle());
        // Each bind creates a new listener carrying this row's title, so a recycled holder never
        // sends an old word.
        hotWordViewHolder.titleView.setOnClickListener(new HotWordClickListener(hotword.getTitle()));
    }

    @Override
    public int getItemCount() {
        return hotWords.size();
    }
    
    public void updateHotWords(List<String> titles){
        hotWords.clear();
        // Shuffles the caller's list in place, so the caller sees the new order too.
        Collections.shuffle(titles);
        // Keeps at most the first eight titles after shuffling: 12 titles give 8 words and 5 give
        // 5. An empty list leaves no words but still notifies.
        if(titles.size() > 8){
            for(int i = 0; i < 8; i++){
                hotWords.add(new HotWord(titles.get(i)));
            }
        }else if(titles.size() > 0){
            for(int i = 0; i < titles.size(); i++){
                hotWords.add(new HotWord(titles.get(i)));
            }
        }
        notifyDataSetChanged();
    }
    
    class HotWordClickListener implements View.OnClickListener{
        String word;
        public HotWordClickListener(String value){
            this.word = value;
        }

        @Override
        public void onClick(View v) {
            // The listener is set only on the title view, so the tv_hotwords case is the one that
            // fires; any other id is ignored.
            switch (v.getId()) {
            case R.id.tv_hotwords:
            case R.id.rl_hotword_bg:
                if(listener != null){
                    listener.onHotWordClick(word);
                }
                break;
            }
        }
        
    }
    
    
    public interface HotWordItemClickListener{
        void onHotWordClick(String word);
    }

}
