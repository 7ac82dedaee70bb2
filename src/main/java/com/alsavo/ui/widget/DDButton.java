/*
 * A LinearLayout that draws one navigation-bar button from a DDNavButtonCmp and opens a dropdown
 * menu when clicked. Call setDDNavButtonCmp before initWidget, which reads the button config to
 * pick one of six item layouts and to size margins, padding, image and divider through
 * DDScreenUtils.to320. A click resolves cmp.uri through DDUri.open, passing the module id as an
 * extra. The returned bean's cmpItems fill a PopAdapter shown in a PopupWindow below the button,
 * and tapping a row opens that item's URL. The setDefault and setSlide pairs switch the selected
 * state of the text, the image or the whole button.
 */
package com.alsavo.ui.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alsavo.commons.config.DDNavButtonCmp;
import com.alsavo.commons.config.DDNavButtonConfig;
import com.alsavo.commons.v2.bean.DDComponentBean;
import com.alsavo.commons.v2.bean.DDContentBean;
import com.alsavo.image.DDImageLoader;
import com.alsavo.ui.R;
import com.alsavo.ui.utils.DDScreenUtils;
import com.alsavo.ui.utils.DDUri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DDButton extends LinearLayout{

	private Context mContext;
	private LayoutInflater layoutInflater;
	private ImageView item_img;
	private DDTextView item_tv;
	private View divider;
	private DDLinearLayoutForListView listview;
	private PopAdapter adapter;
	private PopupWindow pop;
	private DDNavButtonCmp cmp;
	private DDNavButtonConfig config;
	private List<DDComponentBean> navigatorList;
	/**
	 * Indexed by the config style, but the order does not follow the file names: style 2 picks
	 * actionbar_item4 and style 4 picks actionbar_item3.
	 */
	private int[] layoutIds = new int[]{R.layout.actionbar_item1,R.layout.actionbar_item2,R.layout.actionbar_item4,R.layout.actionbar_item5,R.layout.actionbar_item3,R.layout.actionbar_item6};
	/**
	 * Sent as the "module_id" extra on every click; it stays null if setModuleId was never called.
	 */
	private String module_id;

	public DDButton(Context context) {
		super(context);
		mContext=context;
		layoutInflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setModuleId(String module_id){
		this.module_id=module_id;
	}
	
	public View getView(){
		return this;
	}

	/**
	 * Caches cmp.buttonConfig so initWidget can read it. If this is not called first, config is
	 * null and initWidget builds nothing.
	 */
	public void setDDNavButtonCmp(DDNavButtonCmp cmp) {
		this.cmp=cmp;
		this.config=cmp.buttonConfig;
	}
	
	public DDNavButtonCmp getDDNavButtonCmp() {
		return cmp;
	}
	
	public DDNavButtonConfig getDDNavButtonConfig() {
		return config;
	}
	
	public void initWidget(){
		if(config!=null){
			int layoutID=layoutIds[0];
			// A style outside 0 to 5, such as -1 or 6, keeps the fallback layoutIds[0].
			if(config.getStyle()>=0 && config.getStyle()<layoutIds.length){
				layoutID=layoutIds[config.getStyle()];
			}
			ViewGroup item_root=(ViewGroup)layoutInflater.inflate(layoutID,null);
			LinearLayout.LayoutParams	layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(DDScreenUtils.to320(config.marginLeft), DDScreenUtils.to320(config.marginTop), DDScreenUtils.to320(config.marginRight), DDScreenUtils.to320(config.marginBottom));
			item_root.setPadding(DDScreenUtils.to320(config.paddingLeft), DDScreenUtils.to320(config.paddingTop), DDScreenUtils.to320(config.paddingRight), DDScreenUtils.to320(config.paddingBottom));
			addView(item_root,layoutParams);
			// A layout may leave out the image, the text or the divider, so each lookup can return
			// null and the null views are skipped below.
			item_img=(ImageView)item_root.findViewById(R.id.actionbar_img);
			item_tv=(DDTextView)item_root.findViewById(R.id.actionbar_tv);
			divider=item_root.findViewById(R.id.divider);
			item_root.setBackgroundDrawable(config.getNavBarBg(mContext));
			if(item_tv!=null){
				item_tv.init(config.title,0,true);
				item_tv.setText(config.titleText);
				item_tv.setTextColor(config.getNavBarText(mContext));
			}
			if(item_img!=null){
				int picWidth=DDScreenUtils.to320(config.btnImgCfg.width);
				int picHeight=DDScreenUtils.to320(config.btnImgCfg.height);
				item_img.setVisibility(View.VISIBLE);
				// The cast relies on the image sitting inside a LinearLayout in every item layout.
				LinearLayout.LayoutParams params= (LinearLayout.LayoutParams) item_img.getLayoutParams();
				params.width=picWidth;
				params.height=picHeight;
				item_img.setLayoutParams(params);
				item_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				item_img.setImageDrawable(config.getNavBarPic(mContext));
			}
			if(divider!=null){
				LinearLayout.LayoutParams params= (LinearLayout.LayoutParams) divider.getLayoutParams();
				// Both sides are set from config.space, so the divider works as a spacer of that
				// size whichever way the layout runs.
				params.height=DDScreenUtils.to320(config.space);
				params.width=DDScreenUtils.to320(config.space);
				divider.setLayoutParams(params);
			}
			// The listener is set on the DDButton itself, not on the inflated item, so a tap
			// anywhere on the button opens the menu.
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					HashMap<String, Object> extra = new HashMap<String, Object>();
					extra.put("module_id", module_id);
					// Both the cached and the fresh result open the popup, the second in place of the
					// first, so the menu shows the latest rows; a failure shows nothing.
					DDUri.open(mContext, Uri.parse(cmp.uri), extra, new DDUri.UriCallBack() {
						
						@Override
						public void onSuccess(Object obj) {
							DDComponentBean bean=(DDComponentBean)obj;
							navigatorList=bean.cmpItems;
							popWidowBaseParent(getView(), navigatorList);
						}
						
						@Override
						public void onFail(Object obj) {
							
						}
						
						@Override
						public void onCache(Object obj) {
							DDComponentBean bean=(DDComponentBean)obj;
							navigatorList=bean.cmpItems;
							popWidowBaseParent(getView(), navigatorList);
						}
					});
				}
			});
		}
	}
	
	private void popWidowBaseParent(View parent, List<DDComponentBean> navigatorList) {
		// Created once on the first open and kept for later opens.
		if(listview==null){
			listview=new DDLinearLayoutForListView(mContext);
		}
		// Built anew on every open while the list view is reused, so the item listener and adapter
		// are replaced each time; a popup still open lets the list view go first.
		if(pop!=null){
			pop.dismiss();
		}
		pop=new PopupWindow(listview,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, true);
		adapter=new PopAdapter(navigatorList);
		listview.setAdapter(adapter);
		listview.bindLinearLayout();
		listview.setOnItemClickListener(new DDLinearLayoutForListView.OnItemClickListener() {

			@Override
			public void onItemClick(int position) {
				// Closes the menu before opening the URL, so the popup is not left on screen
				// behind the new page.
				if(pop!=null){
					pop.dismiss();
				}
				// getItem returns null only for an empty list, and the null check below covers
				// that case.
				DDComponentBean bean=(DDComponentBean)listview.getAdapter().getItem(position);
				if(bean!=null){
					DDContentBean content=bean.item;
					DDUri.open(mContext, content.getUrl());
				}
			}
		});
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		// Together with setOutsideTouchable, a non-null background lets a touch outside the popup
		// dismiss it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		// Anchored at the button's bottom-left corner with no x or y offset.
		pop.showAsDropDown(parent, 0, 0);
	}
	
	public void setDefaultTextColor(){
		if(item_tv!=null){
			item_tv.setSelected(false);
		}
	}
	
	public void setSlideTextColor(){
		if(item_tv!=null){
			item_tv.setSelected(true);
		}
	}
	
	public void setDefaultPic(){
		if(item_img!=null){
			item_img.setSelected(false);
		}
	}
	
	public void setSlidePic(){
		if(item_img!=null){
			item_img.setSelected(true);
		}
	}
	
	/**
	 * getView returns this, so the check always passes; the selected flag switches the background
	 * for state-list drawables.
	 */
	public void setDefaultBg(){
		if(getView()!=null){
			getView().setSelected(false);	
		}
	}
	
	public void setSlideBg(){
		if(getView()!=null){
			getView().setSelected(true);	
		}
	}

	class PopAdapter extends BaseAdapter{
		private List<DDComponentBean> popItems; 
		
		public PopAdapter(List<DDComponentBean> popItems){
			// A null list becomes an empty one, so getCount returns 0 and the menu opens with no
			// rows.
			this.popItems=popItems==null?new ArrayList<DDComponentBean>():popItems;
		}

		@Override
		public int getCount() {
			return popItems.size();
		}

		@Override
		public DDComponentBean getItem(int position) {
			return popItems.size()==0?null:popItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DDComponentBean bean=getItem(position);
			DDContentBean content=null;
			if(bean!=null){
				content=bean.item;
			}
			viewHolder holder;
			// A new row is inflated only when no recycled view is offered, and its holder is
			// stored in the tag; a recycled view supplies its holder from that tag.
			if(convertView==null){
				convertView=layoutInflater.inflate(R.layout.popwindow_item1,null);
				holder=new viewHolder();
				holder.text=(TextView)convertView.findViewById(R.id.pop_item_tv);
				holder.image=(ImageView)convertView.findViewById(R.id.pop_item_img);
				convertView.setTag(holder);
			}else{
				holder=(viewHolder)convertView.getTag();
			}
			// When the bean or its item is null, a recycled row keeps the previous row's text and
			// image.
			if(content!=null){
				holder.text.setText(content.getTitle());
				DDImageLoader.loadImage(mContext, content.getIcon(), content.getSelected_icon(), holder.image, null);
			}
			return convertView;
		}

		class viewHolder {
			public TextView text;
			public ImageView image;
		}
	}
}
