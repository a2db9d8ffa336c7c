/*
 * Base adapter over a list that the caller hands in and keeps. The count and item lookup read that
 * list live, so the caller's edits show after notifyDataSetChanged, and getView passes straight to
 * the subclass's getMyView.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用列表适配器，子类实现 getMyView
 */
public abstract class CommenBaseAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected LayoutInflater mInflater;
	protected List<T> mData;

	public CommenBaseAdapter(Context context, List<T> data) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mData = data;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so the view never asks getItem for any position.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public T getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getMyView(position, convertView, parent);
	}

	public abstract View getMyView(int position, View convertView, ViewGroup parent);
}
