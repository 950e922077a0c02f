/*
 * Holds process-wide mutable static values shared by the activities: server base URL and endpoint
 * paths, ad switches and unit ids, and quiz state. Most strings have no initializer and stay null
 * until assigned, so code reading them, like the equals calls on ADDDATA, depends on that
 * assignment happening first.
 */
package com.valrovex.spinwheel.playquiz.activities;

import com.valrovex.spinwheel.playquiz.utils.DataQuiz;

import java.util.ArrayList;

public class Constant {


	public static String EDIT_SPIN;
	public static String EDIT_QUIZ;
	public static String ADDDATA;
	public static String BASE_URL;
	public static String SHEET_URL;
	public static String ADD_KEY;
	/*--------- Google ADS -------*/
	public static String G_INTERSTITIAL_ADS;
	public static String BANNER_ADS;
	/* ------ QUESTION ---- */
	public static int QUESTION_COUNTER = 1;
	/**
	 * EarnCode lowers this from 2000 to 500 when its full-screen ad timer finishes.
	 */
	public static int CHANGE_SCREEN_TIME_OUT = 2000;
	/**
	 * EarnCode compares this with "onWork" and "offWork"; interstitials load only while it is
	 * "onWork".
	 */
	public static String IS_FULL_ADS_RUNNABLE = "onWork";
	public static ArrayList<DataQuiz> contactListQuestion = new ArrayList<DataQuiz>();

	public static String SIGN_IN;
	public static String SIGN_UP;
	public static String REFFERAL_CODE;
	public static String EFIT_PROFILE;
	public static String FORGOT_PASSWORD;
	public static String CHANGE_PASSWORD;
	public static String NOTIFICATIONS;
	public static String SCOREBOARD;
	public static String REFFERAL_HITORY;
	public static String TRANSACTION_HISTORY;
	public static String COINS_HITORY;
	public static String WITHDRAW;
	public static String USER_DATA;


	public static String PHONE_NUMBER = "";
}
