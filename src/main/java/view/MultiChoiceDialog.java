/*
 * Shows a titleless dialog listing listMap through MultiChoiceAdapter, which also receives the
 * read-only etType field and serves as the list's item click handler. Confirming with the button
 * and cancelling both report the field text and the adapter's id list to the listener, then
 * dismiss. setTypeValue preloads the text and checked rows; it uses views and the adapter created
 * in onCreate, so it must come after the dialog has been created.
 */
package view;

import adapter.MultiChoiceAdapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cytano.MyApplication;
import com.cytano.R;

import java.util.List;
import java.util.Map;

import utils.StringUtils;

public class MultiChoiceDialog extends Dialog {

	private ListView lvRadio;
	private Context context;
	private OnCustomDialogListener customDialogListener;
	private MultiChoiceAdapter multiChoiceAdapter;
	private List<Map<String, Object>> listMap;

	private Button btnSure;
	private EditText etType;
	private LinearLayout llMain;

	public MultiChoiceDialog(Context context,
			OnCustomDialogListener customDialogListener,
			List<Map<String, Object>> listMap, int theme) {
		super(context, theme);
		this.context = context;
		this.customDialogListener = customDialogListener;
		this.listMap = listMap;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_multi_choice);

		lvRadio = (ListView) findViewById(R.id.lv_multi_choice);
		btnSure = (Button) findViewById(R.id.btn_sure);
		etType = (EditText) findViewById(R.id.et_type);
		llMain = (LinearLayout) findViewById(R.id.ll_main);
		// TYPE_NULL keeps the soft keyboard from editing the field.
		etType.setInputType(InputType.TYPE_NULL);
		
		multiChoiceAdapter = new MultiChoiceAdapter(context, listMap, etType);

		lvRadio.setAdapter(multiChoiceAdapter);
		lvRadio.setOnItemClickListener(multiChoiceAdapter);

		btnSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				customDialogListener.back(etType.getText().toString(),
						multiChoiceAdapter.getIdStr());
				dismiss();
			}
		});
		// Cancelling reports the same values as confirming, so closing the dialog any way hands
		// back the current choice.
		setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				customDialogListener.back(etType.getText().toString(),
						multiChoiceAdapter.getIdStr());
				dismiss();
			}
		});

		MyApplication.changFonts(llMain, context);
	}

	public void setTypeValue(String value, List<String> strList) {
		etType.setText(value);
		int size = listMap.size();
		// One flag per listMap entry, true when its "id" equals any string in strList; e.g. ids
		// "1","2","3" with strList ["3"] give false, false, true. Duplicates in strList change
		// nothing.
		boolean[] flag = new boolean[size];
		for (int i = 0; i < size; i++) {
			Map<String, Object> mapI = listMap.get(i);
			String id = StringUtils.getString(mapI.get("id"));
			int strListSize = strList.size();
			for(int j = 0; j < strListSize; j++){
				String selectedId = strList.get(j);
				if(selectedId.equals(id)){
					flag[i] = true;
				}
			}
		}
		multiChoiceAdapter.setSelectItem(flag);
		// Redraws the list so the new checks appear at once.
		multiChoiceAdapter.notifyDataSetChanged();
	}

	public interface OnCustomDialogListener {
		public void back(String value, List<String> strList);
	}
}
