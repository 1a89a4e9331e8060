/*
 * Lets a listener receive positive and negative click events, each with the DialogFragment it came
 * from.
 */
package com.rensatra.akdsl.Util;

import android.app.DialogFragment;

public interface NoticeDialogListener 
{
	public void onDialogPositiveClick(DialogFragment dialog);
	
    public void onDialogNegativeClick(DialogFragment dialog);
}
