/*
 * Feeds a list of MessageBean to a list view, one row per message in list order. getItemViewType
 * returns VIEW_TYPE_OTHER for every position, so each new row inflates the dev reply layout, and a
 * ViewHolder caches its text views for reuse. Each row shows the sender name and the content, plus
 * the reply name when the reply id is above zero.
 */
package com.cytano;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import beans.MessageBean;

import java.util.List;

class ChatAdapter extends BaseAdapter {
	private Context mActivity;
	/**
	 * Held by reference, so changes the caller makes to the list appear only after
	 * notifyDataSetChanged.
	 */
	private List<MessageBean> messages;

	private final int VIEW_TYPE_COUNT = 1;
	private final int VIEW_TYPE_USER = 0;
	private final int VIEW_TYPE_OTHER = 1;

	public ChatAdapter(Context activity, List<MessageBean> messages) {
		this.mActivity = activity;
		this.messages = messages;
	}

	/**
	 * Identity mapping: the list position and the message index are the same.
	 */
	private int getCurrentPosition(int position) {
		return position;
	}

	@Override
	public int getCount() {
		int totalCount = 0;

		totalCount += messages.size();

		return totalCount;
	}

	@Override
	public Object getItem(int position) {
		int currentPosition = getCurrentPosition(position);

			return messages.get(currentPosition);
	}
	@Override
	public long getItemId(int position) {
		return getCurrentPosition(position);
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		int currentPosition = getCurrentPosition(position);

		MessageBean e = messages.get(currentPosition);

		return VIEW_TYPE_OTHER;
	}

	@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int currentPosition = getCurrentPosition(position);
		MessageBean messageBean = messages.get(currentPosition);

		ViewHolder holder = null;
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from((Activity) mActivity);
				if (1 == getItemViewType(currentPosition)) {
					convertView = inflater.inflate(R.layout.umeng_fb_dev_reply, null);
				} else {
					convertView = inflater.inflate(R.layout.umeng_fb_user_reply, null);
				}
				holder = new ViewHolder();

				holder.content = (TextView) convertView.findViewById(R.id.reply_textView);
				holder.head_imageView = (TextView) convertView.findViewById(R.id.head_imageView);
				holder.huifuTV = (TextView) convertView.findViewById(R.id.huifu);
				holder.replyName = (TextView) convertView.findViewById(R.id.replayName);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
            // Both branches set the reply views' visibility because a recycled row keeps the state
            // of the message it showed before.
            if(messageBean.getReplyId()<=0){
                holder.content.setText(messageBean.getContent());
                holder.huifuTV.setVisibility(View.GONE);
                holder.replyName.setVisibility(View.GONE);
            }else{
                holder.huifuTV.setVisibility(View.VISIBLE);
                holder.replyName.setVisibility(View.VISIBLE);
                holder.replyName.setText(messageBean.getReplyName());
            }
			holder.head_imageView.setText(messageBean.getSendName());


		// Content is set for every row, whether or not it is a reply.
		holder.content.setText(messageBean.getContent());



			// Fonts are applied on every call, including for reused rows.
			MyApplication.changFonts(convertView, mActivity);

			return convertView;
		}

		class ViewHolder {
			private TextView head_imageView;
			private TextView content;
            private TextView huifuTV;
            private TextView replyName;
		}
	}
