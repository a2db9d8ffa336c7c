/*
 * Shows each attachment as a numbered text row by implementing the getMyView hook of
 * CommenBaseAdapter, using the mInflater, mContext and mData it inherits. A row's TextView is
 * looked up once at inflation and kept in a ViewHolder tag, so recycled rows reuse it.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cytano.MyApplication;
import com.cytano.R;

import java.util.ArrayList;

import utils.file.AttachmentInfo;

public class AttachmentShowAdapter extends CommenBaseAdapter<AttachmentInfo> {

	public AttachmentShowAdapter(Context mContext, ArrayList<AttachmentInfo> mData) {
		super(mContext,mData);
	}

	@Override
	public View getMyView(final int position,View v,ViewGroup parent) {
		ViewHolder holder;
		if (v == null) {
			v = mInflater.inflate(R.layout.attachment_show_item, null);
			holder = new ViewHolder();
			holder.attachmentName = (TextView) v.findViewById(R.id.attachmentName);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		// Numbering is 1-based, so position 0 is labelled 1 before its file name.
		holder.attachmentName.setText("附件"+(position+1)+"："+mData.get(position).getFileName());
		MyApplication.changFonts(v, mContext);
		return v;
	}
	private class ViewHolder {
		public TextView attachmentName;
	}
}
