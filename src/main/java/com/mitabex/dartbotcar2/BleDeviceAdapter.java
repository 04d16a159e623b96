/*
 * Renders a list of MyDevice entries as rows, one item_ble_device layout per entry, showing each
 * device's name and marking whichever entries report themselves as selected. The adapter reads the
 * caller's list on every call, so changes to that list appear once the list view refreshes. Rows
 * are recycled through a holder stored in the view tag, so child views are looked up only when a
 * row is first inflated.
 */
package com.mitabex.dartbotcar2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class BleDeviceAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied; the positions the list view passes in index straight into it.
	 */
	private List<MyDevice> mDeviceList;
	private LayoutInflater inflater;
	private Context context;

	public BleDeviceAdapter(Context context, List<MyDevice> mDeviceList) {
		this.context = context;
		this.mDeviceList = mDeviceList;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return mDeviceList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDeviceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position itself serves as the id, so ids shift when entries are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MyDevice device = mDeviceList.get(position);
		HoldView holder = null;
		// A row is inflated only when no recycled view is offered; otherwise the holder saved in
		// its tag supplies the child views.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_ble_device, null);
			holder = new HoldView(convertView);
			holder.nameTv = (TextView) convertView.findViewById(R.id.name);
			holder.connectImg = (ImageView) convertView.findViewById(R.id.connect);
			holder.rootLayout = (LinearLayout) convertView.findViewById(R.id.ll_root);
			convertView.setTag(holder);
		} else {
			holder = (HoldView) convertView.getTag();
		}

		holder.nameTv.setText(device.getName());
		// Both branches set the background and the icon, because a recycled row may still show the
		// previous device's selection state.
		if (device.isSelected()) {
			holder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.select_blue));
			holder.connectImg.setImageResource(R.drawable.ble1);
		} else {
			holder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
			holder.connectImg.setImageResource(R.drawable.ble2);
		}
		
		return convertView;
	}

	class HoldView {// 设置缓存
		ImageView iconImg;
		TextView nameTv;
		ImageView connectImg;
		LinearLayout rootLayout;

		public HoldView(View view) {
			nameTv = (TextView) view.findViewById(R.id.name);
			connectImg = (ImageView) view.findViewById(R.id.connect);
			rootLayout = (LinearLayout) view.findViewById(R.id.ll_root);
		}
	}
}
