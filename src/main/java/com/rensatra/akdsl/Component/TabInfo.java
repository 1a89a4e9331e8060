package com.rensatra.akdsl.Component;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * A tab of a fragment tab host: its tag, the fragment class and arguments, and the fragment once
 * it is made.
 */
public class TabInfo {
	public String tag;
	public Class<?> clss;
	public Bundle args;
	public Fragment fragment;

	public TabInfo(String tag, Class<?> clss, Bundle args) {
		this.tag = tag;
		this.clss = clss;
		this.args = args;
	}
}
