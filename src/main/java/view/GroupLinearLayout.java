/*
 * Builds a dynamic form inside a vertical LinearLayout from field-description maps, picking a row
 * layout and its pickers for each field from the field's type label. addGroup and addDetailGroup
 * each inflate one row, wire its listeners, record a ViewHolder in mVecHolder and append the row.
 * The date, people and attachment pickers launch activities from the host Activity, and the
 * results come back through setDateValueById, setPeopleValueById and setAccessoryValue, which find
 * the row by parsed id or type. The getters read values back in holder order, and the is-empty
 * checks walk the same holders to enforce required fields.
 */
package view;

import adapter.FileListAdapter;
import adapter.MultiChoiceGridAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import beans.DepartAndPeople;
import beans.MyDate;
import beans.People;
import beans.SelectData;
import beans.SelectType;

import com.cytano.NewApplyActivity;
import com.cytano.R;
import com.cytano.SelectTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import utils.CheckEmpty;
import utils.StringUtils;
import utils.UIHelper;
import utils.file.AttachmentInfo;

@SuppressLint("SimpleDateFormat")
public class GroupLinearLayout extends LinearLayout {

	private LayoutInflater mInflater;
	/**
	 * Held as an Activity rather than a plain Context because the pickers call
	 * startActivityForResult on it.
	 */
	private Activity mContext = null;
	/**
	 * One list shared by every attachment row: each row's FileListAdapter is built on it, and
	 * applyIsEmpty checks only this list, so one attachment satisfies every required attachment
	 * row.
	 */
	private ArrayList<AttachmentInfo> mUploadInfoList = new ArrayList<AttachmentInfo>();
	/**
	 * The TYPE labels are compared with equals against the field's element name; a label that
	 * matches none of them selects no branch in addGroup or addDetailGroup.
	 */
	public final String TYPE1 = "单行文本框";
	public final String TYPE2 = "多行输入框";
	public final String TYPE3 = "日历选择框（年月日）";
	public final String TYPE4 = "人员树";
	public final String TYPE5 = "起始日期（年月日）";
	public final String TYPE6 = "结束日期（年月日）";
	public final String TYPE7 = "开始时间（年月日时分）";
	public final String TYPE8 = "结束时间（年月日时分）";
	public final String TYPE9 = "下拉选择";
	public final String TYPE10 = "附件";
	public final String TYPE11 = "多选项";
	public final String TYPE12 = "单行输入框";
	public final String TYPE13 = "日期选择框（年月日）";
	public final String TYPE14 = "时间选择框（年月日时分）";

	private final int COMMON_APPLY_TEXTBOX = R.layout.common_apply_textbox;
	private final int COMMON_APPLY_TEXT_AREA = R.layout.common_apply_text_area;
	private final int COMMON_APPLY_DATE = R.layout.common_apply_date;
	private final int COMMON_APPLY_CHOICE_LIST = R.layout.common_apply_choice_list;
	private final int COMMON_APPLY_ACCESSORY = R.layout.common_apply_accessory_add;
	private final int COMMON_APPLY_MULTI_CHOICE = R.layout.common_apply_multi_choice;
	/**
	 * Holders are kept in the order they were added, and every lookup and export below walks them
	 * in that order.
	 */
	private Vector<ViewHolder> mVecHolder = new Vector<ViewHolder>();

	public GroupLinearLayout(Activity context, AttributeSet attrs ) {
		super(context, attrs);
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	public GroupLinearLayout(Activity context) {
		super(context);
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}
	//增加换行一样需要定义3个变量，rootview，edit，text
	@SuppressLint("ClickableViewAccessibility")
	public ViewHolder addGroup(Map<String, Object> mapValue ){

		// The outer map supplies the row label ("name"), the id and the flags, while the nested
		// "element" map supplies the type label and the options, so "element" must be present. The
		// id is final because the listeners below capture it.
		final ViewHolder holder = new ViewHolder();
		Map<String, Object> element = (Map<String, Object>) mapValue.get("element");

		String name = StringUtils.getString(mapValue.get("name"));
		final String id = StringUtils.getString(mapValue.get("id"));
		String type = StringUtils.getString(element.get("name"));
		if (TYPE1.equals(type) || TYPE2.equals(type)) {

			// This literal equals TYPE1, so single-line fields get the textbox layout and TYPE2
			// fields get the text-area layout.
			if ("单行文本框".equals(type)) {
				holder.rootView = mInflater.inflate( COMMON_APPLY_TEXTBOX, null );
			}else {
				holder.rootView = mInflater.inflate( COMMON_APPLY_TEXT_AREA, null );
			}
			holder.text = ( TextView )holder.rootView.findViewById( R.id.tv_name );
			holder.tvQuotationMark = (TextView )holder.rootView.findViewById( R.id.tv_quotation_mark );
			holder.edit = ( EditText )holder.rootView.findViewById( R.id.et_value );
			holder.text.setText( name );
			// A multi-line field aligns its label and mark to the top and shows at least five
			// lines, so the label stays level with the first line of text.
			if (TYPE2.equals(type)) {
				holder.text.setGravity(Gravity.RIGHT | Gravity.TOP);
				holder.edit.setMinLines(5);
				holder.tvQuotationMark.setGravity(Gravity.RIGHT | Gravity.TOP);
			}

		}else if ( TYPE3.equals( type ) | TYPE5.equals( type )
				| TYPE6.equals( type ) | TYPE7.equals( type )
				| TYPE8.equals( type )  ) {


			holder.rootView = mInflater.inflate( COMMON_APPLY_DATE, null );
			holder.text = ( TextView )holder.rootView.findViewById( R.id.tv_name );
			holder.edit = ( EditText )holder.rootView.findViewById( R.id.et_value );
			// TYPE_NULL keeps the soft keyboard away, so the date is only set through the picker.
			holder.edit.setInputType(InputType.TYPE_NULL);
			holder.text.setText(name);
			holder.button = ( Button )holder.rootView.findViewById( R.id.btn_get_data );
			// The limit is parsed as an int and widened to long. setDateValueById uses it only
			// when it is above zero.
			long limitTime = Integer.parseInt(StringUtils.getInt(StringUtils.getString(mapValue.get("limitTime"))));
			holder.limitTime = limitTime;

			holder.button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The parsed field id becomes the request code for the picker. It is the same
					// value setDateValueById matches against, so a non-numeric result here makes
					// parseInt throw.
					int paramId = Integer.parseInt(StringUtils.getInt(id));
					choiceTime(paramId);
				}
			});
			// Touches open the picker only when they look like a tap. With downX at 100, a lift at
			// 105 gives 5 and opens it, but a lift at 115 gives 15 and is treated as a swipe.
			// Returning false lets the EditText still handle the event.
			holder.edit.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction()==MotionEvent.ACTION_DOWN){
						//得到手指按下的位置
						downX = ((int)event.getRawX());
					}
					if(event.getAction()==MotionEvent.ACTION_UP){
						//求出手指弹起时的位置
						int upX = ((int)event.getRawX())-downX;
						if(upX<10&&upX>-10){
							int paramId = Integer.parseInt(StringUtils.getInt(id));
							choiceTime(paramId);
						}
					}

					return false;
				}
			});

		}else if( TYPE9.equals( type ) ){

			holder.rootView = mInflater.inflate( COMMON_APPLY_CHOICE_LIST, null );
			holder.text = ( TextView )holder.rootView.findViewById( R.id.tv_name );
			holder.edit = ( EditText )holder.rootView.findViewById( R.id.et_value );
			holder.button = ( Button )holder.rootView.findViewById( R.id.btn_get_data );
			holder.text.setText( name );
			holder.edit.setInputType(InputType.TYPE_NULL);

			String selectValue = StringUtils.getString(element.get("selectValue"));
			// The options string is split on "#", so "A#B#C" yields three options. An empty string
			// still yields one empty option, so value[0] below always exists.
			String[] value  = selectValue.split("#");

			final List<Map<String, Object>> listMap = new ArrayList<Map<String,Object>>();
			for (int i = 0; i < value.length; i++) {
				Map<String,Object> map = new HashMap<String, Object>();
				map.put("name", value[i]);
				listMap.add(map);
			}
			// The first option is shown as the default before the user picks anything.
			holder.edit.setText(value[0]);

			holder.edit.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Unlike the date rows, this list opens on any lift with no tap-distance
					// check, and the chosen map's "name" replaces the text.
					if(event.getAction()==MotionEvent.ACTION_UP){
						SingleChoiceDialog radioDdialog = new SingleChoiceDialog(mContext,new SingleChoiceDialog.OnCustomDialogListener() {

							@Override
							public void back(Map<String,Object> map) {
								holder.edit.setText(StringUtils.getString(map.get("name")));
							}

						},listMap);
						radioDdialog.show();  
					}

					return false;
				}
			});

			holder.button.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					SingleChoiceDialog radioDdialog = new SingleChoiceDialog(mContext,new SingleChoiceDialog.OnCustomDialogListener() {

						@Override
						public void back(Map<String,Object> map) {
							holder.edit.setText(StringUtils.getString(map.get("name")));
						}

					},listMap);
					radioDdialog.show();  
				}
			});

		}else if( TYPE11.equals( type ) ){

			// A multi-choice row has no EditText, so its holder.edit stays null and its value is
			// read only through the grid adapter's getStr.
			holder.rootView = View.inflate( mContext,COMMON_APPLY_MULTI_CHOICE, null );
			holder.text = ( TextView )holder.rootView.findViewById( R.id.tv_name );
			holder.gv = ( GridViewForScrollView )holder.rootView.findViewById( R.id.gv_multi_choice );
			holder.text.setText( name );
			String selectValue = StringUtils.getString(element.get("selectValue"));
			String[] value  = selectValue.split("#");

			final List<Map<String, Object>> listMap = new ArrayList<Map<String,Object>>();
			for (int i = 0; i < value.length; i++) {
				Map<String,Object> map = new HashMap<String, Object>();
				map.put("name", value[i]);
				listMap.add(map);
			}
			MultiChoiceGridAdapter multiChoiceGridAdapter = new MultiChoiceGridAdapter(mContext, listMap);
			holder.gv.setAdapter(multiChoiceGridAdapter);
			// The adapter is also the click listener, so it records the selection that
			// getMuiltValueByType and applyIsEmpty later read.
			holder.gv.setOnItemClickListener(multiChoiceGridAdapter);
		}else if( TYPE4.equals( type ) ){
			holder.rootView = mInflater.inflate( COMMON_APPLY_CHOICE_LIST, null );
			holder.text = ( TextView )holder.rootView.findViewById( R.id.tv_name );
			holder.edit = ( EditText )holder.rootView.findViewById( R.id.et_value );
			holder.edit.setInputType(InputType.TYPE_NULL);
			holder.button = ( Button )holder.rootView.findViewById( R.id.btn_get_data );
			holder.text.setText( name );

			holder.edit.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction()==MotionEvent.ACTION_DOWN){
						//得到手指按下的位置
						downX = ((int)event.getRawX());
					}
					if(event.getAction()==MotionEvent.ACTION_UP){
						//求出手指弹起时的位置
						int upX = ((int)event.getRawX())-downX;
						if(upX<10&&upX>-10){
							int paramId = Integer.parseInt(StringUtils.getInt(id));
							// The list is created on first open and then reused, so
							// setPeopleValueById's stored selection is what the chooser receives
							// the next time.
							if (holder.listPeople == null)
								holder.listPeople = new ArrayList<People>();
							choicePeople(paramId,holder.listPeople);
						}
					}
					return false;
				}
			});

			holder.button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int paramId = Integer.parseInt(StringUtils.getInt(id));
					if (holder.listPeople == null)
						holder.listPeople = new ArrayList<People>();
					choicePeople(paramId,holder.listPeople);
				}
			});

		}else if(TYPE10.equals( type ) ){

			holder.rootView = mInflater.inflate( COMMON_APPLY_ACCESSORY, null );
			holder.text = ( TextView )holder.rootView.findViewById( R.id.tv_name );
			holder.gv = (GridViewForScrollView )holder.rootView.findViewById( R.id.gv_accessory );
			holder.button = ( Button )holder.rootView.findViewById( R.id.btn_accessory );
			holder.text.setText( name );

			// Every attachment row's adapter shares mUploadInfoList rather than holding a list of
			// its own.
			FileListAdapter mFileListAdapter = new FileListAdapter(mContext, mUploadInfoList);
			holder.gv.setAdapter(mFileListAdapter);

			holder.button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Delete mode is turned off and the grid refreshed before the picker opens.
					FileListAdapter fileListAdapter = (FileListAdapter) holder.gv.getAdapter();
					fileListAdapter.setDeteleMode(false);
					fileListAdapter.notifyDataSetChanged();
					addAttachment();
				}
			});
		}

		// Colors are applied only to the views the chosen layout provides. Multi-choice and
		// attachment rows have no edit.
		if (holder.text != null)
			holder.text.setTextColor(mContext.getResources().getColor(R.color.title_color));
		if (holder.edit != null)
			holder.edit.setTextColor(mContext.getResources().getColor(R.color.content_color));

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT );
		params.setMargins(0, UIHelper.dp2px(mContext, 5), 0, UIHelper.dp2px(mContext, 5));
		holder.rootView.setLayoutParams( params );
		// Any non-null "unit" entry makes the layout's tv_unit visible with that text.
		if (mapValue.get("unit")!=null) {

			holder.tvUnit = (TextView )holder.rootView.findViewById( R.id.tv_unit );
			holder.tvUnit.setVisibility(View.VISIBLE);
			holder.tvUnit.setText(StringUtils.getString(mapValue.get("unit")));

		}


		String isNeed = StringUtils.getString(mapValue.get("isneed"));
		String isSelect = StringUtils.getString(mapValue.get("isSelect"));
		holder.icon = ( ImageView )holder.rootView.findViewById( R.id.iv_required );
		// A field counts as required when either "isneed" or "isSelect" equals the string "1.0".
		// Only then is the required icon shown.
		if ("1.0".equals(isNeed)|"1.0".equals(isSelect)) {
			holder.icon.setVisibility(View.VISIBLE);
			holder.isNeed = true;
		}else {
			holder.isNeed = false;
		}

		// isSelect also switches the edit, where the field has one, to a numeric keyboard.
		if ("1.0".equals(isSelect) && holder.edit != null)
			holder.edit.setInputType(InputType.TYPE_CLASS_NUMBER);
		// id, type and name are set last, and the row's tag is the name, which getHolderByName
		// also matches on.
		holder.id = id;
		holder.type = type;
		holder.name = name;
		holder.rootView.setTag(name);
		mVecHolder.add(holder);
		addView(holder.rootView );
		return holder;
	}

	public void addAttachment() {
		// Focus is cleared before each picker opens so no EditText keeps the cursor or keyboard
		// while the other activity runs.
		clearAllFocus();

		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");

		// The image picker always uses request code 105. Its result arrives in the host Activity,
		// not here.
		mContext.startActivityForResult(intent, 105);
	}


	//选择时间
	public void choiceTime(int id) {
		// Only a single time is requested (isSelectTwoTime is false), and the field id is the
		// request code so the host can route the result back by id.
		clearAllFocus();

		Intent intent = new Intent(mContext,SelectTime.class);

		intent.putExtra("isSelectTwoTime", false);

		mContext.startActivityForResult(intent, id);
	}

	//选择人员树
	public void choicePeople(int id,ArrayList<People> listPeople) {
		// The current selection is placed in SelectData before the chooser starts. The host must
		// be a NewApplyActivity, or the cast on the next line fails.
		clearAllFocus();
		DepartAndPeople departAndPeople = new DepartAndPeople();
		departAndPeople.people = listPeople;
		SelectData.setApply(departAndPeople, SelectType.SQ);
		((NewApplyActivity)mContext).startPeopleChooseActivity("false",id);

	}



	//增加详情换行
	@SuppressLint("ClickableViewAccessibility")
	public ViewHolder addDetailGroup(Map<String, Object> mapValue ){

		// This is a reduced form of addGroup for detail rows. The type comes from the top-level
		// "elementName", the options from the top-level "selectValue", and only "isneed" marks a
		// row required. limitTime is never set here, so detail dates skip the age check in
		// setDateValueById.
		final ViewHolder holder = new ViewHolder();

		String name = StringUtils.getString(mapValue.get("name"));
		final String id = StringUtils.getString(mapValue.get("id"));
		String type = StringUtils.getString(mapValue.get("elementName"));
		if (TYPE12.equals(type)) {

			// Unlike addGroup, no text colors or unit label are applied to detail rows.
			holder.rootView = mInflater.inflate( COMMON_APPLY_TEXTBOX, null );
			holder.text = ( TextView )holder.rootView.findViewById( R.id.tv_name );
			holder.edit = ( EditText )holder.rootView.findViewById( R.id.et_value );
			holder.text.setText( name );

		}else if ( TYPE13.equals( type ) | TYPE14.equals( type )) {


			holder.rootView = mInflater.inflate( COMMON_APPLY_DATE, null );
			holder.text = ( TextView )holder.rootView.findViewById( R.id.tv_name );
			holder.edit = ( EditText )holder.rootView.findViewById( R.id.et_value );
			holder.edit.setInputType(InputType.TYPE_NULL);
			holder.text.setText(name);
			holder.button = ( Button )holder.rootView.findViewById( R.id.btn_get_data );

			holder.button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int paramId = Integer.parseInt(StringUtils.getInt(id));
					choiceTime(paramId);
				}
			});
			// The same tap test as in addGroup: movement under 10 pixels either way between down
			// and up opens the picker, and it shares the downX field.
			holder.edit.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction()==MotionEvent.ACTION_DOWN){
						//得到手指按下的位置
						downX = ((int)event.getRawX());
					}
					if(event.getAction()==MotionEvent.ACTION_UP){
						//求出手指弹起时的位置
						int upX = ((int)event.getRawX())-downX;
						if(upX<10&&upX>-10){
							int paramId = Integer.parseInt(StringUtils.getInt(id));
							choiceTime(paramId);
						}
					}
					return false;
				}
			});

		}else if( TYPE9.equals( type )  ){

			holder.rootView = mInflater.inflate( COMMON_APPLY_CHOICE_LIST, null );
			holder.text = ( TextView )holder.rootView.findViewById( R.id.tv_name );
			holder.edit = ( EditText )holder.rootView.findViewById( R.id.et_value );
			holder.button = ( Button )holder.rootView.findViewById( R.id.btn_get_data );
			holder.text.setText( name );
			holder.edit.setInputType(InputType.TYPE_NULL);

			String selectValue = StringUtils.getString(mapValue.get("selectValue"));
			// Options split on "#" exactly as in addGroup, with the first option preselected.
			String[] value  = selectValue.split("#");

			final List<Map<String, Object>> listMap = new ArrayList<Map<String,Object>>();
			for (int i = 0; i < value.length; i++) {
				Map<String,Object> map = new HashMap<String, Object>();
				map.put("name", value[i]);
				listMap.add(map);
			}
			holder.edit.setText(value[0]);

			holder.edit.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction()==MotionEvent.ACTION_UP){
						SingleChoiceDialog radioDdialog = new SingleChoiceDialog(mContext,new SingleChoiceDialog.OnCustomDialogListener() {

							@Override
							public void back(Map<String,Object> map) {
								holder.edit.setText(StringUtils.getString(map.get("name")));
							}

						},listMap);
						radioDdialog.show();  
					}

					return false;
				}
			});

			holder.button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SingleChoiceDialog radioDdialog = new SingleChoiceDialog(mContext,new SingleChoiceDialog.OnCustomDialogListener() {

						@Override
						public void back(Map<String,Object> map) {
							holder.edit.setText(StringUtils.getString(map.get("name")));
						}

					},listMap);
					radioDdialog.show();  
				}
			});
		}

		holder.icon = ( ImageView )holder.rootView.findViewById( R.id.iv_required );

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT );
		params.setMargins(0, UIHelper.dp2px(mContext, 5), 0, UIHelper.dp2px(mContext, 5));
		holder.rootView.setLayoutParams( params );

		String isNeed = StringUtils.getString(mapValue.get("isneed"));

		if ("1.0".equals(isNeed)) {
			holder.icon.setVisibility(View.VISIBLE);
			holder.isNeed = true;
		}else {
			holder.isNeed = false;
		}
		holder.id = id;
		holder.type = type;
		holder.name = name;
		holder.rootView.setTag(name);
		mVecHolder.add(holder);
		addView(holder.rootView );
		return holder;
	}

	/**
	 * Holds the views and metadata of one row. Views the chosen layout lacks stay null, so code
	 * that reads edit or gv must know the row type. The private constructor means only this layout
	 * creates holders.
	 */
	public final class ViewHolder {
		public View rootView;
		public TextView text;
		public TextView tvQuotationMark;
		public EditText edit;
		public Button button;
		public GridView gv;
		public String type;
		public String name;
		public String id;
		public ImageView icon;
		public TextView tvUnit;
		public boolean isNeed;
		public ArrayList<People> listPeople;
		public long limitTime;

		private ViewHolder() {}
	}

	/**
	 * Returns the first row whose name equals the argument, or null when none does.
	 */
	public ViewHolder getHolderByName(String name){
		ViewHolder ret = null;
		for(ViewHolder v : mVecHolder){
			if(v.name.equals(name)){
				ret = v;
				break;
			}
		}
		return ret;
	}

	/**
	 * Builds one entry per matching row, keyed "checkbox" plus the parsed id. Id "7" gives key
	 * "checkbox7", whose value is the adapter's getStr. Only rows with a MultiChoiceGridAdapter on
	 * gv can be passed here.
	 */
	public Map<String,Object> getMuiltValueByType( String type ){

		Map<String,Object> map = new HashMap<String, Object>();

		for(ViewHolder v : mVecHolder){
			if(v.type.equals(type)){
				MultiChoiceGridAdapter multiChoiceGridAdapter = (MultiChoiceGridAdapter)v.gv.getAdapter();
				int id = Integer.parseInt(StringUtils.getInt(v.id));
				map.put("checkbox"+id,multiChoiceGridAdapter.getStr());
			}
		}
		return map;
	}

	/**
	 * If several rows share the type, the last one wins. With none, the result is an empty string,
	 * which the start/end checks treat as "nothing to compare".
	 */
	public String getValueByType( String type ){
		String strParam = new String();
		for(ViewHolder v : mVecHolder){
			if(v.type.equals(type)){
				strParam = v.edit.getText().toString();
			}
		}

		return strParam;
	}
	/**
	 * Same last-match rule as getValueByType, returning the row's label instead of its text.
	 */
	public String getNameByType( String type ){
		String strParam = new String();
		for(ViewHolder v : mVecHolder){
			if(v.type.equals(type)){
				strParam = v.name;
			}
		}

		return strParam;
	}

	/**
	 * The info goes into the shared list, so every attachment row shows it at once.
	 */
	public void setAccessoryValue(AttachmentInfo attachmentInfo){
		// Every attachment field's adapter shows the one shared list: add once, refresh each.
		mUploadInfoList.add(attachmentInfo);
		for(ViewHolder v : mVecHolder){
			if(v.type.equals(TYPE10)){
				FileListAdapter fileListAdapter = (FileListAdapter)v.gv.getAdapter();
				fileListAdapter.notifyDataSetChanged();
			}
		}

	}

	public void clearAllFocus() {
		for(ViewHolder v : mVecHolder){
			if (v.edit != null) {
				v.edit.clearFocus();
			}
		}
	}

	/**
	 * Shared across all touch listeners in this layout; it holds the raw X of the most recent
	 * ACTION_DOWN.
	 */
	private int downX;
	/**
	 * Every row with a matching parsed id is checked. A rejected value shows a toast and returns,
	 * leaving the field unchanged and skipping any later rows.
	 */
	public void setDateValueById( int id ,String paramStr){
		for(ViewHolder v : mVecHolder){
			int paramId = Integer.parseInt(StringUtils.getInt(v.id));
			if (paramId ==id) {

				if(v.type.equals(TYPE3) | v.type.equals(TYPE5)
						| v.type.equals(TYPE6)| v.type.equals(TYPE13)
						){
					// Date rows reformat the picker string to yyyy-MM-dd through millis. The
					// date-time branch below keeps paramStr as given.
					String firstDateStr = UIHelper.getDate(StringUtils.getTimeInMillis(paramStr), "yyyy-MM-dd");

					// For example, with limitTime 3, a day count of 5 from
					// getDateDifferent(chosen, today) is rejected, while 3 or less passes.
					if (v.limitTime>0) {

						String secondDateStr = UIHelper.getCurrentDate("yyyy-MM-dd");
						MyDate myDate = UIHelper.getDateDifferent(firstDateStr, secondDateStr, "yyyy-MM-dd");
						Long day = myDate.getDay();
						if (day>v.limitTime) {
							UIHelper.ToastMessage(mContext, "选择时间不能早于当前时间"+v.limitTime+"天"+",请重新选择！", 1);
							return;
						}
					}

					// A start date is compared only when an end date is already filled in. A
					// difference of zero or below, so an equal or later start, is rejected, and
					// the end-date branch applies the mirror rule.
					if ((v.type.equals(TYPE5))) {
						String startDateName = getNameByType(TYPE5);
						String endDateStr = getValueByType(TYPE6);
						String endDateName = getNameByType(TYPE6);
						if (!StringUtils.isEmpty(endDateStr)) {
							MyDate myDate = UIHelper.getDateDifferent(firstDateStr, endDateStr, "yyyy-MM-dd");
							if (myDate.getMilliSecond() <=0) {
								UIHelper.ToastMessage(mContext, startDateName+"不能晚于或者等于"+endDateName);
								return;
							}
						}
					}
					if ((v.type.equals(TYPE6))) {
						String startDateName = getNameByType(TYPE5);
						String startDateStr = getValueByType(TYPE5);
						String endDateName = getNameByType(TYPE6);
						if (!StringUtils.isEmpty(startDateStr)) {
							MyDate myDate = UIHelper.getDateDifferent(startDateStr, firstDateStr, "yyyy-MM-dd");
							if (myDate.getMilliSecond() <=0) {
								UIHelper.ToastMessage(mContext, endDateName+"不能早于或者等于"+startDateName);
								return;
							}
						}
					}
					v.edit.setText("");
					v.edit.setText(firstDateStr);
				}
				// TYPE7, TYPE8 and TYPE14 use minute precision with "yyyy-MM-dd HH:mm". The limit
				// and start/end checks work as in the date branch but compare raw strings.
				if ((v.type.equals(TYPE7))|(v.type.equals(TYPE8))|(v.type.equals(TYPE14))){

					if (v.limitTime>0) {

						String secondTime = UIHelper.getCurrentDate("yyyy-MM-dd HH:mm");
						MyDate myDate = UIHelper.getDateDifferent(paramStr, secondTime, "yyyy-MM-dd HH:mm");
						Long day = myDate.getDay();
						if (day>v.limitTime) {
							UIHelper.ToastMessage(mContext, "选择时间不能早于当前时间"+v.limitTime+"天"+",请重新选择！", 1);
							return;
						}
					}

					if ((v.type.equals(TYPE7))) {
						String startTimeName = getNameByType(TYPE7);
						String endTimeStr = getValueByType(TYPE8);
						String endTimeName = getNameByType(TYPE8);
						if (!StringUtils.isEmpty(endTimeStr)) {
							MyDate myDate = UIHelper.getDateDifferent(paramStr, endTimeStr, "yyyy-MM-dd HH:mm");
							if (myDate.getMilliSecond() <=0) {
								UIHelper.ToastMessage(mContext, startTimeName+"不能晚于或者等于"+endTimeName);
								return;
							}
						}
					}

					if ((v.type.equals(TYPE8))) {
						String startTimeName = getNameByType(TYPE7);
						String startTimeStr = getValueByType(TYPE7);
						String endTimeName = getNameByType(TYPE8);
						if (!StringUtils.isEmpty(startTimeStr)) {
							MyDate myDate = UIHelper.getDateDifferent(startTimeStr, paramStr, "yyyy-MM-dd HH:mm");
							if (myDate.getMilliSecond() <=0) {
								UIHelper.ToastMessage(mContext, endTimeName+"不能早于或者等于"+startTimeName);
								return;
							}
						}
					}

					v.edit.setText("");
					v.edit.setText(paramStr);

				}

			}
		}
	}

	/**
	 * The list is kept on the holder for the next chooser launch and shown as realnames joined by
	 * commas, so A, B, C gives "A,B,C". Only the first row with the id is updated.
	 */
	public void setPeopleValueById( int id ,ArrayList<People> listPeople){
		for(ViewHolder v : mVecHolder){
			int paramId = Integer.parseInt(StringUtils.getInt(v.id));

			if (paramId ==id) {
				int listPeopleSize = listPeople.size();
				v.listPeople = listPeople;
				StringBuffer strBuffer = new StringBuffer();
				for (int i = 0; i < listPeopleSize; i++) {

					People people = listPeople.get(i);
					strBuffer.append(people.realname);
					if (i != listPeopleSize-1) {
						strBuffer.append(",");
					}
				}
				v.edit.setText(strBuffer.toString());
				break;
			}
		}
	}

	/**
	 * Returns the type of the first row with that parsed id, or an empty string when none matches.
	 */
	public String  getTypeById( int id ){

		for(ViewHolder v : mVecHolder){
			int paramId = Integer.parseInt(StringUtils.getInt(v.id));
			if (paramId ==id) {

				return v.type;
			}
		}
		return "";
	}

	/**
	 * Builds three parallel lists in holder order, so index i of field_names, field_ids and
	 * elementNames always describes the same row. Attachment and multi-choice rows add an empty
	 * string as their value, since they have no edit.
	 */
	public Map<String, Object> getNewApplyFiledValue(){

		List<String> listFieldNames = new ArrayList<String>();
		List<Object> listFieldIds = new ArrayList<Object>();

		List<String> listElementNames = new ArrayList<String>();

		for(ViewHolder v : mVecHolder){
			String name = v.name;
			String type = v.type;
			String id = StringUtils.getInt(v.id);

			listElementNames.add(name);
			listFieldIds.add(Integer.parseInt(id));

			if (type.equals(TYPE10)|type.equals(TYPE11)) {

				listFieldNames.add("");


			} else {

				listFieldNames.add(v.edit.getText().toString());
			}

		}

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("field_names", listFieldNames);
		map.put("field_ids", listFieldIds);

		map.put("elementNames", listElementNames);

		return map;

	}

	/**
	 * Each entry pairs the id string with the EditText's content, so every holder here needs an
	 * edit.
	 */
	public List<Map<String, Object>> getDetailFiledValue(){

		List<Map<String, Object>> listMap = new ArrayList<Map<String,Object>>();


		for(ViewHolder v : mVecHolder){

			Map<String,Object> map = new HashMap<String, Object>();
			String id = StringUtils.getInt(v.id);
			map.put("id", id);
			map.put("value", v.edit.getText());
			listMap.add(map);
		}

		return listMap;

	}

	/**
	 * The id string is compared with paramid as text, and every row that matches receives the
	 * value.
	 */
	public void setDetailFiledValue(String value,String paramid){
		for(ViewHolder v : mVecHolder){
			String id = StringUtils.getInt(v.id);
			if (id.equals(paramid)) {
				v.edit.setText(value);
			}
		}
	}

	/**
	 * Returns the names of required, empty text-like rows, each followed by a comma, such as
	 * "Reason,Date,". It returns an empty string when all are filled. Attachment and multi-choice
	 * rows are skipped.
	 */
	public String applyFieldIsEmpty(){
		StringBuffer str = new StringBuffer();
		for(ViewHolder v : mVecHolder){
			boolean isNeed = v.isNeed;
			String type = v.type;
			if (!type.equals(TYPE10) & !type.equals(TYPE11)) {

				String paramStr = StringUtils.getString(v.edit.getText());

				String name = v.name;
				if (StringUtils.isEmpty(paramStr)&isNeed) {
					str.append(name+",");
				}
			}
		}

		return str.toString();

	}


	/**
	 * Stops at the first required row found empty. The scroll view is moved by that row's
	 * on-screen y minus 80dp, the edit is flagged if one exists, and a toast names the row.
	 * Attachment rows look at the shared list, multi-choice rows at the adapter's getStr, and all
	 * others at the edit text.
	 */
	public boolean applyIsEmpty(final ScrollView svContent){

		boolean isEmpty = false;

		for(ViewHolder v : mVecHolder){

			boolean isNeed = v.isNeed;
			String type = v.type;
			if (type.equals(TYPE10)) {

				if (mUploadInfoList.isEmpty() & isNeed ) {
					isEmpty = true;
				}

			}else if (type.equals(TYPE11)) {
				MultiChoiceGridAdapter multiChoiceGridAdapter = (MultiChoiceGridAdapter)v.gv.getAdapter();
				if (StringUtils.isEmpty(multiChoiceGridAdapter.getStr())&isNeed) {
					isEmpty = true;
				}

			}else{


				String paramStr = StringUtils.getString(v.edit.getText());
				if (StringUtils.isEmpty(paramStr)&isNeed) {
					isEmpty = true;
				}
			}
			if (isEmpty) {
				int[] location = new int[2] ;
				v.rootView.getLocationOnScreen(location);
				int x = location[0] ;
				int y = location[1] ;
				Log.e("x",x+"");
				Log.e("y",y+"");
				svContent.scrollBy(0, (y-UIHelper.dp2px(mContext, 80)));

				if (v.edit != null) {
					CheckEmpty.checkEditText(mContext, v.edit);

				}
				UIHelper.ToastMessage(mContext, v.name+"不能为空！");
				break;
			}
		}
		return isEmpty;
	}

	/**
	 * Like applyFieldIsEmpty, but it reads the edit of every row with no type filter, which suits
	 * detail rows, all of which have one.
	 */
	public String detailFieldIsEmpty(){

		StringBuffer str = new StringBuffer();

		for(ViewHolder v : mVecHolder){

			boolean isNeed = v.isNeed;
			String paramStr = StringUtils.getString(v.edit.getText());
			String name = v.name;
			if (StringUtils.isEmpty(paramStr)&isNeed) {
				str.append(name+",");
			}
		}

		return str.toString();

	}

	/**
	 * Focuses the first required empty row and returns true. It returns false when every required
	 * row has text.
	 */
	public boolean detailIsEmpty(){

		for(ViewHolder v : mVecHolder){

			boolean isNeed = v.isNeed;
			String paramStr = StringUtils.getString(v.edit.getText());
			if (StringUtils.isEmpty(paramStr)&isNeed) {
				v.edit.requestFocus();
				return true;

			}
		}

		return false;

	}

	/**
	 * Returns the live shared list, not a copy, so changes made through it show up in every
	 * attachment row once its adapter is refreshed.
	 */
	public ArrayList<AttachmentInfo> getUploadInoList() {
		return mUploadInfoList;
	}
}
