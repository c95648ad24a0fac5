/*
 * Shows web history as an expandable list. Group headers come from the groups strings, and under
 * each header are the WebHistory entries stored in children under that same string. Each child row
 * shows a title, a URL and an icon decoded from stored bytes, plus a "more" icon that opens one
 * shared popup menu built in the constructor. Tapping that icon records the row's group and child
 * positions in adapter fields. Choosing a menu entry then reports those positions, with the
 * entry's index, to the hosting context if it implements ItemChangeListener.
 */
package com.mivevik.trumptube.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivevik.trumptube.R;
import com.mivevik.trumptube.model.WebHistory;
import com.mivevik.trumptube.utils.BitmapUtils;
import com.mivevik.trumptube.utils.CountryUtils;

import java.util.HashMap;
import java.util.List;

public class ExpandableHistoryAdapter extends BaseExpandableListAdapter{
	private Context context;
	private List<String> groups;
	private HashMap<String, List<WebHistory>> children;

	/**
	 * Created once and reused for every row; its content is the list built by createPopupWindow.
	 */
	public PopupWindow popupWindow;
	/**
	 * Holds the row last picked through its "more" icon. It is set just before the popup opens and
	 * read by the menu's handlers, so a menu choice acts on that row.
	 */
	private int groupPosition;
	private int childPosition;
	
	private ItemChangeListener listener;
	
	
	public ExpandableHistoryAdapter(Context context, List<String> groups,
			HashMap<String, List<WebHistory>> children) {
		super();
		this.context = context;
		this.groups = groups;
		this.children = children;
		this.popupWindow = createPopupWindow();
		
		// If the context does not implement the interface, the popup still shows but its choices
		// are dropped.
		if(context instanceof ItemChangeListener){
			listener = (ItemChangeListener)context;
		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Each group string must have a list stored under the same key in children, or this lookup
		// has no list to index.
		return this.children.get(this.groups.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// IDs are plain positions, and hasStableIds returns false, so they are not kept across
		// data changes.
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		WebHistory history = (WebHistory) getChild(groupPosition, childPosition);
		String title = history.getTitle();
		String url = history.getUrl();
		final byte[] iconBlob = history.getIcon();
        if (convertView == null) { 
            LayoutInflater inflater = (LayoutInflater) this.context 
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
            convertView = inflater.inflate(R.layout.list_item, null); 
        } 
        TextView childTitle = (TextView) convertView.findViewById(R.id.lblListItem);
        childTitle.setText(title);
        
        TextView expandUrl = (TextView) convertView.findViewById(R.id.expand_url);
        expandUrl.setText(url);
        
        ImageView imageView = (ImageView) convertView.findViewById(R.id.expand_icon);
        // Rows with no stored icon fall back to the default search icon. A recycled view always
        // gets one of the two, so no icon from a previous row remains.
        if (iconBlob != null) { 
            Bitmap theImage = BitmapUtils.bytesToBitmap(iconBlob);
            imageView.setImageBitmap(theImage);
        } else {
            imageView.setImageResource(R.drawable.icon_search_head);
        }
        
        ImageView more = (ImageView) convertView.findViewById(R.id.expand_more);
        // A fresh listener is set on every bind, so it holds this row's positions even when the
        // view is recycled.
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExpandableHistoryAdapter.this.groupPosition = groupPosition;
                ExpandableHistoryAdapter.this.childPosition = childPosition;
                int offsetX = -250;
                int offsetY = 10;
                // Offsets are in pixels: the popup opens 250 to the left of and 10 below the
                // icon's lower-left corner.
                popupWindow.showAsDropDown(v, offsetX, offsetY);
            }
        });
        return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return this.children.get(this.groups.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this.groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) { 
            LayoutInflater inflater = (LayoutInflater) this.context 
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
            convertView = inflater.inflate(R.layout.list_group, null); 
        } 
        TextView lblListHeader = (TextView) convertView
            .findViewById(R.id.lblListHeader);
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(headerTitle);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true; //when the item appears can be selected
	}
	 
    /**
     * Menu entries come from the web_history_array resource. The index of the tapped entry is what
     * onItemsChanged receives as its third argument.
     */
    private PopupWindow createPopupWindow(){
        String[] items = this.context.getResources().getStringArray(R.array.web_history_array);    
        ArrayAdapter<String> itemsAdapter = 
                new ArrayAdapter<String>(this.context, R.layout.simple_list_item, items);
        PopupWindow popupWindow = new PopupWindow(this.context); 
        
        ListView listView = new ListView(this.context);    
        listView.setAdapter(itemsAdapter);    
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) { 
                    // groupPosition and childPosition here are the adapter fields, not parameters,
                    // so they carry the row chosen in getChildView.
                    listener.onItemsChanged(groupPosition, childPosition, position);
                }
            }
        });
        listView.setOnItemLongClickListener(new OnItemLongClickListener(){
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                    long id) {
                if (listener != null) {
                    listener.onItemsChanged(groupPosition, childPosition, position);
                }
                // Returning true consumes the long press; it reports the same change as a tap
                // does.
                return true;
            }   
        });
        
        popupWindow.setFocusable(true);    
        popupWindow.setWidth(CountryUtils.dpToPx(200));   
        popupWindow.setHeight(LayoutParams.WRAP_CONTENT);   
        popupWindow.setContentView(listView);   
        popupWindow.setBackgroundDrawable(new ColorDrawable(this.context.getResources().getColor(R.color.popup_item_divide_color)));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { 
            // setElevation exists only from API 21, hence the version check.
            popupWindow.setElevation(10);
        } 

        return popupWindow;
    }
    
 }
