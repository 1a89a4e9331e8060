package com.rensatra.akdsl.Order;

import android.app.Activity;
import android.app.DialogFragment;

import com.rensatra.akdsl.Util.NoticeDialogListener;

public class OrderActivity extends Activity implements NoticeDialogListener {

	@Override
	public void onDialogPositiveClick(DialogFragment dialog) {
	}

	@Override
	public void onDialogNegativeClick(DialogFragment dialog) {
	}
}
