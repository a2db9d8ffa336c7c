/*
 * Shows a titleless dialog listing listMap through SingleChoiceAdapter. Tapping a row hands that
 * row's map to the listener and closes the dialog, so one pick ends it; cancelling reports
 * nothing.
 */
package view;

import adapter.SingleChoiceAdapter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cytano.R;

import java.util.List;
import java.util.Map;

public class SingleChoiceDialog extends Dialog {

	private ListView lvRadio;
	private Context context;
	private OnCustomDialogListener customDialogListener;
	private SingleChoiceAdapter dialogRadioAdapter ;
	private List<Map<String, Object>> listMap;

	public SingleChoiceDialog(Context context,
			OnCustomDialogListener customDialogListener,
			List<Map<String, Object>> listMap) {
		// Uses the default dialog theme, unlike MultiChoiceDialog which takes one.
		super(context);
		this.context = context;
		this.customDialogListener = customDialogListener;
		this.listMap = listMap;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_radio);

		lvRadio = (ListView) findViewById(R.id.lv_radio);

		dialogRadioAdapter = new SingleChoiceAdapter(context,listMap);
		
		lvRadio.setAdapter(dialogRadioAdapter);
		
		lvRadio.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position is used as an index into listMap, so the adapter's rows must follow
				// listMap's order.
				customDialogListener.back(listMap.get(position));
				dismiss();
			}
		});

	}

	public interface OnCustomDialogListener {
		public void back(Map<String, Object> map);
	}
}
