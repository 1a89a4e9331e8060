/*
 * An edit text whose size is fixed at 13 scaled pixels in every constructor, plus two calls that
 * swap its background between an error border and the default border.
 */
package com.rensatra.akdsl.Component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.rensatra.akdsl.R;

public class NxGEditText extends EditText {

	public NxGEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setTextSize(13);
	}

	public NxGEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setTextSize(13);
	}

	public NxGEditText(Context context) {
		super(context);
		this.setTextSize(13);
	}
	
	/**
	 * Also sets a 10-pixel left padding. setDefault changes only the background, so that padding
	 * stays.
	 */
	public void setError(){
		this.setPadding(10,0, 0, 0);
		this.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.errorborder));
	}
	
	public void setDefault(){
		this.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.defaultborder));
	}

}
