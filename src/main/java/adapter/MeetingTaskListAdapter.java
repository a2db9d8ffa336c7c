/*
 * Binds meeting tasks to list rows that show a one-based row number, the sender name, the theme,
 * and a status label with a matching colour. The numeric status drives both the label, through
 * getTaskStatusRecID, and the background and icon chosen in getMyView. Statuses 2 and 4 are blue,
 * and every other value, including unknown ones, is red. Views are reused through a holder kept in
 * each row's tag, and fonts are applied to the row after binding.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import beans.MeetingTaskListResult;

import com.cytano.MyApplication;
import com.cytano.R;

import java.util.ArrayList;

import utils.L;

public class MeetingTaskListAdapter extends CommenBaseAdapter<MeetingTaskListResult>
{
    public MeetingTaskListAdapter(Context context, ArrayList<MeetingTaskListResult> data)
    {
        super(context, data);
    }

    @Override
    public View getMyView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;
        if(convertView == null)
        {
            // Child views are looked up once here, and recycled rows take them from the tag
            // instead.
            convertView = mInflater.inflate(R.layout.meeting_task_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.taskNumber = (TextView)convertView.findViewById(R.id.taskNumber);
            viewHolder.taskCreator = (TextView)convertView.findViewById(R.id.taskCreator);
            viewHolder.stateLayout = (LinearLayout)convertView.findViewById(R.id.stateLayout);
            viewHolder.stateIcon = (ImageView)convertView.findViewById(R.id.stateIcon);
            viewHolder.taskState = (TextView)convertView.findViewById(R.id.taskState);
            viewHolder.taskName = (TextView)convertView.findViewById(R.id.taskName);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        MeetingTaskListResult dataItem = mData.get(position);
        // The number comes from the position, not the data, so it always counts up from 1 without
        // gaps.
        viewHolder.taskNumber.setText((position + 1)+"");
        viewHolder.taskCreator.setText(dataItem.getSendName());
        viewHolder.taskState.setText(mContext.getResources().getString(getTaskStatusRecID(dataItem.getStatus())));
        viewHolder.taskName.setText(dataItem.getTheme());
        // Both branches set the background and the icon, so a recycled row never keeps the
        // previous row's colours.
        switch (dataItem.getStatus())
        {
            case 2:
            case 4:
                viewHolder.stateLayout.setBackgroundResource(R.drawable.blue_user);
                viewHolder.stateIcon.setImageResource(R.drawable.blue_user_icon);
                break;
            case 1:
            case 3:
            case 6:
            case 5:
            // Statuses 1, 3, 5 and 6 share the red look with any value not listed.
            default:
                viewHolder.stateLayout.setBackgroundResource(R.drawable.red_user);
                viewHolder.stateIcon.setImageResource(R.drawable.red_user_icon);
                break;
        }
        MyApplication.changFonts(convertView, mContext);
        return convertView;
    }

    private class ViewHolder
    {
        public TextView taskNumber;
        public TextView taskState;
        public LinearLayout stateLayout;
        public TextView taskName;
        public TextView taskCreator;
        public ImageView stateIcon;
    }

    private int getTaskStatusRecID(int status)
    {
        L.e("getTaskStatusRecID() - status: " + status);
        // Every case overwrites the initial -1, so the caller always gets a string resource id.
        int result = -1;
        switch (status)
        {
            case 1:
                result = R.string.Meeting_task_status_exceuting;
                break;
            case 2:
            case 4:
                result = R.string.Meeting_task_status_finish;
                break;
            case 6:
                result = R.string.Meeting_task_status_cancel;
                break;
            case 3:
                result = R.string.Meeting_task_status_overtime;
                break;
            case 5:
                result = R.string.Meeting_task_status_pause;
                break;
            // Values outside 1 to 6 map to the unknown label, so the lookup never fails.
            default:
                result = R.string.Meeting_task_status_unknown;
                break;
        }
        return result;
    }

    private int getColor(int id)
    {
        return mContext.getResources().getColor(id);
    }
}
