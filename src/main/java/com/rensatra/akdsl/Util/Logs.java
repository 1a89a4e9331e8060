/*
 * Holds process-wide static session state: login fields and flags, number formats, and the
 * in-memory scrip, contract, market-feed and message collections. DatabaseHandler fills several of
 * these collections, and other code reads them. None of it is synchronized or tied to an instance.
 * Each value lives until the process ends or setStaticVariablesEmpty resets it. DatabaseHandler
 * reads Username when that class is initialised to pick its database file, so Username has to be
 * set before then.
 */
package com.rensatra.akdsl.Util;

import android.content.Context;
import android.os.Build;

import com.rensatra.akdsl.Beans.AccountBean;
import com.rensatra.akdsl.Beans.ContractBean;
import com.rensatra.akdsl.Beans.IndicesBean;
import com.rensatra.akdsl.Beans.MarketFeedBean;
import com.rensatra.akdsl.Beans.MessageBean;
import com.rensatra.akdsl.Beans.ScripBean;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;

public class Logs 
{
	public static Context globalContext = null;
	
	public static final String STORAGE_FILE_NAME = "iTick_STORAGE_FILE_NAME";
	
	/**
	 * DeviceUserAgent has no initializer here; the static block below fills it with the Android
	 * release string.
	 */
	public static String Username = "", Password = "", FeedSessionID = "",
			UserCode = "", CheckPriceLimit = "", Account = "", CustomErrorMessage = "", LastMessage = "",
			DefaultAccountNumber = "", DefaultAccountName = "", DeviceUserAgent , VersionNo = "v1.1" ,marketStatus = "", LoginTime="";

	public static String ServerVersion = "1", VersionDetails = "", PositionTitles = "";

	public static long MaxOrder = 1;
	
	public static int reLoginAttemptsCount = 0;
	public static boolean isReLoginInProgress =  false;
	public static boolean isLoggedOutFromServer = false; 
	public static boolean isPingPongToCall = false; 
	public static boolean isLogoutSecondWindow = false;
	public static boolean isAlertDialogToShow = true;
	
	/**
	 * Both the starting value and the reset value in setStaticVariablesEmpty are -10.
	 */
	public static int Identifier = -10;
	public static Date LoginDateTime;
	
	public static String firstLoginDate = "" , MboFeedStaticVar="", MbpFeedStaticVar="" ;
	
	/**
	 * A single shared instance set up by getPriceFormat_pmex, so a setting changed by one caller
	 * affects every caller.
	 */
	public static NumberFormat priceFormat_pmex = NumberFormat.getInstance();
	/**
	 * Always two decimals with grouping; in an English locale, 1234567.678 formats as
	 * "1,234,567.68".
	 */
	public static DecimalFormat priceFormat = new DecimalFormat("###,###,##0.00");
	/**
	 * Whole numbers with grouping; in an English locale, 1234567 becomes "1,234,567".
	 */
	public static DecimalFormat volumeFormat = new DecimalFormat("##,###,###,###");
	
	public static Map<String, ScripBean> allScripBean = new HashMap<String, ScripBean>();
	public static Map<String, IndicesBean> 	indicesBeanMap = new HashMap<String, IndicesBean>();
	/**
	 * Maps each market name and each sector name to its scrips. The loader appends to these lists
	 * without clearing them; setStaticVariablesEmpty empties them.
	 */
	public static Map<String, ArrayList<ScripBean>> 	marketScrip = new HashMap<String, ArrayList<ScripBean>>();
	public static Map<String, ArrayList<ScripBean>> 	sectorScrip = new HashMap<String, ArrayList<ScripBean>>();
	public static Map<String, MarketFeedBean> marketFeedBeanMap = new HashMap<String, MarketFeedBean>(); 

	public static LinkedHashMap<String, MessageBean> messageMap = new LinkedHashMap<String, MessageBean>();

	public static ArrayList<MessageBean> messageList = new ArrayList<MessageBean>();
	
	/**
	 * TreeSets keep the codes sorted and unique.
	 */
	public static TreeSet<String> allScrip = new TreeSet<String>();
	public static TreeSet<String> allContract = new TreeSet<String>();
	public static TreeSet<String> allScripAndMarket = new TreeSet<String>(); 
	public static TreeSet<String> allContractAndMarket = new TreeSet<String>(); 
	
	public static ArrayList<AccountBean> accountList = new ArrayList<AccountBean>();
	public static ArrayList<String> MarketNames = new ArrayList<String>();
	public static ArrayList<ScripBean> scripListAll = new ArrayList<ScripBean>();
	public static ArrayList<ContractBean> contractListAll = new ArrayList<ContractBean>();
	
	public static String CustomMessage = "";
	
	static
	{
		DeviceUserAgent = Build.VERSION.RELEASE;
	}
	
	/**
	 * contains compares "market : scrip" strings without regard to case, so a different bean with
	 * the same pair counts as present; otherwise it falls back to ArrayList.contains. An argument
	 * that is not a ScripBean throws ClassCastException.
	 */
	public static ArrayList<ScripBean> tempUserList = new ArrayList<ScripBean>() {
        @Override public boolean contains(Object o) {
        	ScripBean bean = (ScripBean) o;
        	String str = bean.getMarket() + " : " + bean.getScrip();
            for(int i=0 ; i < tempUserList.size() ; i++)
            	if(str.equalsIgnoreCase(tempUserList.get(i).getMarket() + " : " + tempUserList.get(i).getScrip()))
            		return true;
            return super.contains(o);
        }
    };
    
	/**
	 * toString puts ";" after each entry, so [A:REG, B:FUT] gives "A:REG;B:FUT;"; an empty list
	 * yields "ABC:REG" instead.
	 */
	public static ArrayList<String> userSubscribeList = new ArrayList<String>(){
		@Override public String toString() {
			StringBuffer buffer = new StringBuffer();
			for(int i=0;i<size();i++) {
				buffer.append(get(i));
				buffer.append(";");
			}
			if(buffer.length()<=0)
				buffer.append("ABC:REG");
			
			return buffer.toString();
		}
	};
	
	/**
	 * Each call sets the shared format to at most four and at least zero decimals, so 12.5 stays
	 * "12.5" and 1.23456 becomes "1.2346".
	 */
	public static NumberFormat getPriceFormat_pmex() {
		priceFormat_pmex.setMaximumFractionDigits(4);
		priceFormat_pmex.setMinimumFractionDigits(0);
		return priceFormat_pmex;
	} 
	
	/**
	 * Prints sample NumberFormat output to standard out and changes no shared state; in an English
	 * locale, 1234567.0 with a minimum of one decimal prints "1,234,567.0".
	 */
	public static void number_format()
	{
		double d = 1234567.678;

        NumberFormat nf = NumberFormat.getInstance();       //Default formatting
        System.out.println("Default format: " + nf.format(d));

        nf.setMaximumFractionDigits(4);
        nf.setMinimumFractionDigits(1);
        System.out.println("With 0 decimal place: " + nf.format(1234567.0));
        System.out.println("With 1 decimal place: " + nf.format(1234567.6));
        System.out.println("With 2 decimal place: " + nf.format(1234567.63));
        System.out.println("With 3 decimal place: " + nf.format(1234567.634));
        System.out.println("With 4 decimal place: " + nf.format(1234567.6345));
        System.out.println("With 5 decimal place: " + nf.format(1234567.63452));
	}
	
	/**
	 * Resets the login fields and clears most collections for a new session. allContract,
	 * allScripAndMarket, allContractAndMarket, contractListAll, tempUserList and userSubscribeList
	 * are not cleared here. The default account fields become null rather than empty.
	 */
	public static void setStaticVariablesEmpty()
	{
		Username = "";
		Password = "";
		FeedSessionID = "";
		Identifier = -10;
		UserCode = "";
		MaxOrder = 1;
		CheckPriceLimit = "";
		Account = "";

		VersionDetails = "";
		PositionTitles = "";
		CustomErrorMessage = "";
		
		LoginTime = "";
		marketStatus = "";
		DefaultAccountNumber = null;
		DefaultAccountName = null;
		
		LastMessage = "";
		allScripBean.clear();
		indicesBeanMap.clear();
		marketScrip.clear();
		sectorScrip.clear();
		marketFeedBeanMap.clear();
		messageMap.clear();
		messageList.clear();
		allScrip.clear();
		accountList.clear();
		MarketNames.clear();
		scripListAll.clear();
		
		LoginDateTime = null;
		
		isReLoginInProgress = false;
		isPingPongToCall = false;
		isLoggedOutFromServer = false; 
		isLogoutSecondWindow = false;
		
		MboFeedStaticVar = "";
		MbpFeedStaticVar = "";
		
		firstLoginDate = "";
		reLoginAttemptsCount = 0;
	}
	
	
}
