/*
 * Lets the user pick the widget text color from a spinner and a 12- or 24-hour clock from a check
 * box, and stores both as strings in the "MyPrefsFile" preferences. Every change goes through
 * SaveSetting. It commits the value, copies the stored settings into the static fields of
 * WidgetClockUpdateService that the widget drawing code reads, and may send a TIME_UPDATE
 * broadcast so the widgets redraw at once. That broadcast is gated by WidgetClockProvider.sign,
 * which is cleared here and set back when a provider handles the broadcast.
 */
package com.android.xinclock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

public class WidgetClockActivity extends Activity {
	private ArrayAdapter<String> adapter;
	private List<String> list = new ArrayList<String>();
	private Spinner mySpinner;
	public static final String PREFS_NAME = "Lunar.java";
	// 颜色表
	public static String color[][] = { { "蓝色", "#0000FF" },
			{ "黑色", "#000000" }, { "黄色", "#FFFF00" }, { "金色", "#FFD700" },
			{ "白色", "#FFFFFF" }, { "绿色", "#00FF00" }, { "青色", "#00FFFF" },
			{ "红色", "#FF0000" }, { "紫色", "#FF00FF" }, { "银色", "#C0C0C0" },
			{ "灰色", "#808080" }, { "粉色", "#FFC0CB" }, { "米色", "#FFF8DC" },
			{ "巧克力色", "#5C3317" }, { "珊瑚红", "#FF7F00" }, { "深紫色", "#871F78" },
			{ "火砖色", "#8E2323" }, { "霓虹粉红", "#FF6EC7" }, { "橙红色", "#FF2400" },
			{ "青紫色", "#9900FF" }, { "棕黄色", "#CCAA00" }, { "棕绿色", "#AACC00" }, };

	/**
	 * Both dialog buttons use the confirm and cancle listeners below, which return without acting,
	 * so either button just closes the dialog.
	 */
	View.OnClickListener mOKListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					WidgetClockActivity.this);
			builder.setTitle("确认退出？");
			builder.setIcon(2130837506);
			builder.setMessage("弹出框");
			builder.setPositiveButton("确定", confirm);
			builder.setNegativeButton("取消", cancle);
			builder.create().show();
		}
	};

	DialogInterface.OnClickListener confirm = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			return;
		}
	};

	DialogInterface.OnClickListener cancle = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			return;
		}
	};

	/**
	 * Checked saves "12" and unchecked saves "24", the strings the widget code compares against.
	 */
	CompoundButton.OnCheckedChangeListener OnCheckedlistener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked)
				SaveSetting("TimeDisplay", "12");
			else
				SaveSetting("TimeDisplay", "24");
		}
	};

	// 获取设置信息
	public String GetSetting(String mykey) {
		// Returns "-1" when the key was never saved, which onCreate treats as no color chosen yet.
		return getSharedPreferences("MyPrefsFile", MODE_PRIVATE).getString(
				mykey, "-1");
	}

	public void SaveSetting(String mykey, String myvalue) {
		SharedPreferences settings = getSharedPreferences("MyPrefsFile",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(mykey, myvalue);
		editor.commit();
		// Reads both settings back, not only the one just written, so the service fields match the
		// full stored state; missing keys fall back to "24" and "#0000FF".
		WidgetClockUpdateService.timeDisplay = settings.getString("TimeDisplay",
				"24");
		String ts = settings.getString("TextColor", "#0000FF");
		// TextColor holds a display name from the color table, and this loop replaces it with that
		// row's hex string. A value that matches no name, such as the "#0000FF" default, reaches
		// Color.parseColor unchanged.
		for (int i = 0; i < color.length; i++) {
			if (color[i][0].equals(ts)) {
				ts = color[i][1];
				break;
			}
		}
		WidgetClockUpdateService.color = Color.parseColor(ts);
		if (WidgetClockProvider.sign) {
			WidgetClockProvider.sign = false;
			sendBroadcast(new Intent("android.intent.action.TIME_UPDATE"));
			Log.d("server", "onStart over");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// The list is filled in table order, so each spinner position equals its row in color.
		int i;
		for (i = 0; i < color.length; i++)
			list.add(color[i][0]);
		mySpinner = (Spinner) findViewById(R.id.spinner_ColorSet);
		// 将可选内容与ArrayAdapter连接起来
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);

		// 设置下拉列表的风格
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// 将adapter 添加到spinner中
		mySpinner.setAdapter(adapter);
		if (!GetSetting("TextColor").equals("-1"))
			i = adapter.getPosition(GetSetting("TextColor"));
		else
			i = 0;
		mySpinner.setSelection(i, true);
		mySpinner
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// Stores the chosen name, not its hex value; SaveSetting converts it.
						SaveSetting("TextColor", adapter.getItem(position));
						parent.setVisibility(View.VISIBLE);
					}

					public void onNothingSelected(AdapterView<?> parent) {
						parent.setVisibility(View.VISIBLE);
					}
				});
		mySpinner.setOnFocusChangeListener(new Spinner.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				v.setVisibility(View.VISIBLE);
			}
		});
		// The listener is attached before the saved state is applied, so restoring "12" checks the
		// box, fires the listener and saves "12" again through SaveSetting.
		CheckBox ckb = (CheckBox) this.findViewById(R.id.checkBox_TimeDisplay);
		ckb.setOnCheckedChangeListener(OnCheckedlistener);
		if (GetSetting("TimeDisplay").equals("12"))
			ckb.setChecked(true);
		else
			ckb.setChecked(false);

	}

}
