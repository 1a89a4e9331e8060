package com.rensatra.akdsl.Util;

/**
 * How a value moved since the last feed: up, down or not at all.
 */
public enum ChangeStatus {
	HIGH, LOW, UNCHANGED
}
