package com.rensatra.akdsl.Util;

/**
 * This interface is used for re-login result
 */
public interface ReloginResult {
	
	public void reloginResult(String result);
	
}
