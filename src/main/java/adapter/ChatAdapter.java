/*
 * Feeds a chat list from a MessageBean list but exposes only a trailing window of mCurrentCount
 * entries at the end of the list. Every position-based call goes through getCurrentPosition, which
 * shifts list positions into that window. addOneCount and loadOldData widen the window, and
 * getCount and getCurrentPosition clamp it back to the list size. The message type picks one of
 * two reply layouts.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import beans.MessageBean;

import com.cytano.MyApplication;
import com.cytano.R;

import java.util.List;

class ChatAdapter extends BaseAdapter {
    
    class ViewHolder {
        
        private TextView content;
        
    }
    
    private List<MessageBean> messages;
    
    private Context mActivity;
    
    private final int VIEW_TYPE_COUNT = 2;
    
    private final int VIEW_TYPE_USER = 0;
    
    private final int VIEW_TYPE_OTHER = 1;

	/**
	 * Window size; starts at 10 and is clamped down to messages.size() whenever the count or a
	 * position is computed.
	 */
	private int mCurrentCount = 10;
	
    public ChatAdapter(Context activity, List<MessageBean> messages) {
        mActivity = activity;
        this.messages = messages;
    }
    
    /**
     * Widens the window by one; the clamp in getCount keeps it from going past the list size.
     */
    public void addOneCount(){
    	mCurrentCount ++;
    }
    
    @Override
    public int getCount() {
        int count = messages.size();
        if(count < mCurrentCount){
        	mCurrentCount = count;
        }
        return mCurrentCount;
    }
    
    @Override
    public Object getItem(int position) {
        int newPosition = this.getCurrentPosition(position);
        return messages.get(newPosition);
    }
    
    @Override
    public long getItemId(int position) {
        int newPosition = this.getCurrentPosition(position);
        return newPosition;
    }
    
    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }
    
    @Override
    public int getItemViewType(int position) {
        int newPosition = getCurrentPosition(position);
        MessageBean message = messages.get(newPosition);
        // Only type 1 uses the other-party layout; any other value is treated as the user's own
        // message.
        return message.getType() != VIEW_TYPE_OTHER ? VIEW_TYPE_USER
                : VIEW_TYPE_OTHER;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int newPosition = getCurrentPosition(position);
        final MessageBean message = messages.get(newPosition);
        ViewHolder holder;
        // The layout is chosen only at inflation. Recycling still matches because getItemViewType
        // makes the list hand back a view of the same type.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from((Activity) mActivity);
            if (VIEW_TYPE_OTHER == message.getType()) {
                convertView = inflater
                        .inflate(R.layout.umeng_fb_dev_reply, null);
            } else {
                convertView = inflater
                        .inflate(R.layout.umeng_fb_user_reply, null);
            }
            holder = new ViewHolder();
            holder.content = (TextView) convertView.findViewById(R.id.reply_textView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.content.setText(message.getContent());
        MyApplication.changFonts(convertView, mActivity);
        return convertView;
    }
    
    /**
     * Example: 25 messages and a window of 10 map position 0 to index 15 and position 9 to index
     * 24, the last message.
     */
    private int getCurrentPosition(int position) {
        int count = messages.size();
        if(count < mCurrentCount){
        	mCurrentCount = count;
        }
        int current = count - mCurrentCount + position;
        return current;
    }

	/**
	 * Adds nums older messages to the window. If the window already covers the list, the overshoot
	 * is subtracted first: with 8 messages, a window of 10 and nums 5, nums becomes 3 and the
	 * window 11, which getCount clamps back to 8.
	 */
	public void loadOldData(int nums) {
		int originallenth = messages.size();
		
		if(mCurrentCount >= originallenth){
			nums = nums - (mCurrentCount - originallenth);
			mCurrentCount = originallenth;
		}
		
		mCurrentCount += nums;
	} 
}
