package com.rensatra.akdsl.Util;

/**
 * Settings of the app. The URLs and the feature flags are set at start: LoginActivity sets the
 * base URLs, and the CheckSettingsServlet reply sets serverURL and the isAllow flags. Timers are in
 * milliseconds.
 */
public class AppConfig {

	public static String baseURL = "";
	public static String houseURL = "";
	public static String serverURL = "";

	public static boolean isDebug = false;
	public static boolean isAllowDigitalAccountOpening = true;
	public static boolean isShowRegisterButton = true;
	public static boolean isSecondaryPasswordOT = true;

	public static boolean isShowPMEX = false;
	public static boolean isAllowShortSell = false;
	public static boolean isAllowLBBuy = false;
	public static boolean isAllowLBSell = false;
	public static boolean isAllowFOK = false;
	public static boolean isAllowMIT = false;
	public static boolean isAllowMboMbp = false;
	public static boolean isAllowCapitalAnalytics = false;

	public static long pingPongMinimumTimer = 1000;
	public static long pingPongMaximumTimer = 5000;
	public static long messageDisplayMinimumTimer = 3000;
	public static long indicesMinimumTimer = 1000;
	public static long indicesMaximumTimer = 5000;
	public static long marketFeedMinimumTimer = 1000;
	public static long marketFeedMaximumTimer = 3000;
	public static long mboMinimumTimer = 1000;
	public static long mboMaximumTimer = 3000;
	public static long mbpMinimumTimer = 1000;
	public static long mbpMaximumTimer = 3000;
}
