/*
 * Shows a title-less dialog holding a date picker with confirm and cancel buttons. Either button
 * closes the dialog and then reports to the listener, which may be null.
 */
package com.ralrano.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;

import com.ralrano.phone.dayu.R;

/**
 * 选择日期的对话框：确定时回传年、月（1-12）、日，取消时回调 cancel
 */
public class DatePickDialog extends Dialog implements View.OnClickListener {

	private DatePickDialogListener mListener;
	private DatePicker mDatePicker;
	private View mConfirmBtn;

	public DatePickDialog(Context context, DatePickDialogListener listener) {
		super(context);
		mListener = listener;
		// Android needs window features requested before setContentView; doing it later throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.v5_date_pick_dialog);
		mDatePicker = (DatePicker) findViewById(R.id.datePicker);
		mConfirmBtn = findViewById(R.id.confirm_tv);
		findViewById(R.id.cancel_tv).setOnClickListener(this);
		mConfirmBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dismissed before any callback, so the dialog closes even when no listener is set.
		dismiss();
		if (mListener == null) {
			return;
		}
		// Only the two buttons use this listener, so any click that is not confirm is the cancel
		// button.
		if (v == mConfirmBtn) {
			// DatePicker 的月份从0开始
			mListener.confirm(mDatePicker.getYear(), mDatePicker.getMonth() + 1, mDatePicker.getDayOfMonth());
		} else {
			mListener.cancel();
		}
	}

	public interface DatePickDialogListener {
		void cancel();

		void confirm(int year, int monthOfYear, int dayOfMonth);
	}
}
