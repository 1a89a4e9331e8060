/*
 * Declares one no-argument logout callback for implementing classes.
 */
package com.rensatra.akdsl.Util;

public interface Logout 
{
	public void logout();
}
