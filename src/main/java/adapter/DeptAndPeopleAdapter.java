/*
 * Displays the chosen departments, then the chosen people, from a DepartAndPeople holder as
 * removable name rows. A long press on any name sets the shared show flag, which reveals delete
 * buttons on every row; a short press hides them again. Deleting removes the entry from dp itself.
 * getId builds a comma-separated string of the ids of the people that remain.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import beans.DepartAndPeople;
import beans.People;

import com.cytano.MyApplication;
import com.cytano.R;

import utils.StringUtils;

public class DeptAndPeopleAdapter extends BaseAdapter{
    
    private Context context;
    /**
     * Controls whether delete buttons are visible; one flag serves all rows, and it is reset to
     * false once the list empties.
     */
    private boolean show;
    public DepartAndPeople dp;
   
    public DeptAndPeopleAdapter(Context context,DepartAndPeople mdp) {
        this.context = context;
        dp = mdp;
    }
    
    public boolean isShow() {
        return show;
    }

    /**
     * Setting the flag redraws the list at once, so every row's button follows it.
     */
    public void setShow(boolean show) {
        this.show = show;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dp.department.size() + dp.people.size();
    }
    @Override
    public String getItem(int position) {
    	if(position < dp.department.size()){
    		return dp.department.get(position).dept_name;
    	}else{
    		return dp.people.get(position - dp.department.size()).realname;
    	}
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    /**
     * Includes only people, not departments. Example: ids 3, 7 and 12 give "3,7,12"; a null holder
     * or an empty people list gives an empty string.
     */
    public String getId(){
    	if(dp == null){
    		return "";
    	}
    	final int count = dp.people.size();
		if (count == 0) {
			return "";
		}
		StringBuffer strBuffer = new StringBuffer();
		for (int i = 0; i < count; i++) {
			People person = dp.people.get(i);
			String userid = StringUtils.getString(person.id);
			if (i == count - 1) {
				strBuffer.append(userid);
			} else {
				strBuffer.append(userid);
				strBuffer.append(",");
			}
		}
		return strBuffer.toString();
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.listview_item_user, null);
            holder = new ViewHolder();
            holder.nameTV = (TextView) convertView.findViewById(R.id.tv_name);
            holder.deleteBtn = (ImageView) convertView.findViewById(R.id.iv_x);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.nameTV.setText(getItem(position));
        
        if (show) {
            holder.deleteBtn.setVisibility(View.VISIBLE);
        } else {
            holder.deleteBtn.setVisibility(View.GONE);
        }
        
        holder.nameTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                show = false;

                DeptAndPeopleAdapter.this.notifyDataSetChanged();
            }
        });

        holder.nameTV.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                show = true;
                DeptAndPeopleAdapter.this.notifyDataSetChanged();
                return true;
            }
        });

        // The position used is the one captured at bind time; the redraw after a removal rebinds
        // each row with its new position.
        holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
            	// Same split as getItem: with 2 departments, position 4 removes people index 2.
            	if(position >= dp.department.size()){
            		dp.people.remove(position - dp.department.size());
            	}else{
            		dp.department.remove(position);
            	}
            	// Leaves delete mode once nothing is left to delete.
            	if(dp.people.size() + dp.department.size() < 1){
            		show = false;
            	}
                DeptAndPeopleAdapter.this.notifyDataSetChanged();
            }
        });
        MyApplication.changFonts(convertView, context);
        return convertView;
    }
    
    private class ViewHolder {

        public TextView nameTV;
        public ImageView deleteBtn;
    }

}
