/*
 * Static helpers for an Android UI: fragment swapping, date formatting and URL encoding, keyboard
 * and floating-button control, connectivity and phone-number checks, and storage of the signed-in
 * user's profile. The profile lives in SharedPreferences, one private file per key, written by
 * saveToSharedPreferences and read by getFromSharedPreferences, which returns an empty string for
 * anything missing. saveUserInfo fills these entries, logout overwrites eight of them with empty
 * strings, and isLoggedIn and the getters read them back. The storage helpers need
 * MyApplication.getAppContext to return a context.
 */
package com.fenlerix.dikdik.tool;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.firebase.crash.FirebaseCrash;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.fenlerix.dikdik.application.MyApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Utils {

	public static String TAG = "Utils";

	/**
	 * Both overloads open a transaction on a fragment manager and hand off to replaceFragmentImpl;
	 * this one uses the manager that the current fragment belongs to, the other the activity's
	 * support manager.
	 */
	public static FragmentTransaction replaceFragment(Fragment current, Fragment targeted, int containerId, boolean shouldAddToBackStack) {
			final FragmentTransaction ft = current.getFragmentManager().beginTransaction();
			return replaceFragmentImpl(ft, current, targeted, containerId, shouldAddToBackStack);
	}

	public static FragmentTransaction replaceFragment(FragmentActivity act, Fragment targeted, int containerId, boolean shouldAddToBackStack) {
		final FragmentTransaction ft = act.getSupportFragmentManager().beginTransaction();
		return replaceFragmentImpl(ft, act, targeted, containerId, shouldAddToBackStack);
	}

	/**
	 * Replaces whatever sits in containerId, names the optional back-stack entry after the
	 * caller's simple class name, and commits at once. The returned transaction is already
	 * committed, so it must not be changed or committed again.
	 */
	private static FragmentTransaction replaceFragmentImpl(final FragmentTransaction ft, final Object fragmentOrAct, final Fragment targeted, final int containerId, final boolean shouldAddToBackStack) {
		ft.replace(containerId, targeted);
		if (shouldAddToBackStack) {
			ft.addToBackStack(fragmentOrAct.getClass().getSimpleName());
		}
		ft.commit();

		return ft;
	}

	/**
	 * Reformats a "yyyy-MM-dd HH:mm:ss Z" string in its own offset, so "2020-03-01 14:05:00 +1100"
	 * becomes "01 Mar 2020  14:05", with two spaces before the time. Month names follow the
	 * default locale, with any dots removed. On a parse failure the error is logged and null is
	 * returned.
	 */
	public static String getFormatDate(String inputDate){
		// Last five characters hold the offset, e.g. "+1000"
		String timezone=inputDate.substring(inputDate.length()-5,inputDate.length());
		SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
		SimpleDateFormat formatter1=new SimpleDateFormat("dd MMM yyyy  HH:mm");
		// A zone such as "GMT+1100" makes the output show the same wall-clock time as the input
		// rather than the device's local time.
		formatter1.setTimeZone(TimeZone.getTimeZone("GMT"+timezone));

		String strDate = null;
		try {
			Date date =formatter.parse(inputDate);
			strDate=formatter1.format(date).replaceAll("\\.", "");

		} catch (ParseException e) {
			FirebaseCrash.log(Log.getStackTraceString(e));
		}
		return strDate;
	}

	/**
	 * Form-encodes for a URL query, so "2020-03-01 14:05:00 +1100" becomes
	 * "2020-03-01+14%3A05%3A00+%2B1100". Every Java platform supports UTF-8, so the catch and its
	 * null result are not expected to run.
	 */
	public static String encodeDate(String inputDate){
		String encodedDate= null;
		try {
			 encodedDate = URLEncoder.encode(inputDate, "UTF-8");

		} catch (UnsupportedEncodingException e) {
			FirebaseCrash.log(Log.getStackTraceString(e));
		}
return encodedDate;
	}

	public static void showFloatButton(FloatingActionButton fab){
		if(fab!=null){
			fab.show();
		}

	}

	public static void hideFloatButton(FloatingActionButton fab){
		if(fab!=null) {
			fab.hide();
		}
	}

	public static void showSuccessMessageFromSnack(View view){
		Snackbar.make(view, "Sent", Snackbar.LENGTH_LONG)
				.setAction("Action", null).show();
	}
	/**
	 * Each key gets its own private preferences file named after the key; commit writes to disk
	 * before returning.
	 */
	public static void saveToSharedPreferences(String key,String value){
		Context context = MyApplication.getAppContext();
		SharedPreferences pref = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor    = pref.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static String getFromSharedPreferences(String key){
		Context context = MyApplication.getAppContext();
		SharedPreferences pref = context.getSharedPreferences(key,Context.MODE_PRIVATE);
		// A missing entry reads as an empty string, which is the same value logout writes.
		return pref.getString(key, "");
	}

	public static boolean isLoggedIn(){
		String customerId= Utils.getFromSharedPreferences(Constants.USER_ID);
		return !isEmptyOrNull(customerId);
	}

	/**
	 * Only null and "" count as empty; a string of spaces does not.
	 */
	public static boolean isEmptyOrNull(String test){
		return test == null ? true : test.equalsIgnoreCase("");
	}

	public static void logout(){
		saveToSharedPreferences(Constants.USER_ID,"");
		saveToSharedPreferences(Constants.USER_PASSWORD,"");
		saveToSharedPreferences(Constants.REST_LOG_KEY,"");
		saveToSharedPreferences(Constants.REST_LOG_SECRET,"");
		saveToSharedPreferences(Constants.BALANCE,"");
		saveToSharedPreferences(Constants.USERNAME,"");
		saveToSharedPreferences(Constants.COUNTRY_CODE,"");
		saveToSharedPreferences(Constants.CURRENCY,"");
	}

	/**
	 * Balances are stored with exactly two decimals, rounded half-even, so 12.5 becomes "12.50"
	 * and 3.456 becomes "3.46".
	 */
	private static DecimalFormat df2 = new DecimalFormat("0.00");
	public static void saveUserInfo(String email,String timezone,double balance,String restKey,String restSecret,String username,String countryCode,String currency,String paymentType,boolean isURLWhiteListed){
		saveToSharedPreferences(Constants.USER_ID, email);
		saveToSharedPreferences(Constants.BALANCE, String.valueOf(df2.format(balance)));
		saveToSharedPreferences(Constants.TIMEZONE_ID,timezone);
		saveToSharedPreferences(Constants.REST_LOG_KEY,restKey);
		saveToSharedPreferences(Constants.REST_LOG_SECRET,restSecret);
		saveToSharedPreferences(Constants.USERNAME,username);
		saveToSharedPreferences(Constants.COUNTRY_CODE,countryCode);
		// The currency code is stored as its symbol, so getCurrency returns the symbol, not the
		// code.
		saveToSharedPreferences(Constants.CURRENCY,currencyToSymbol(currency));
		saveToSharedPreferences(Constants.PAYMENT_TYPE, paymentType);
		saveToSharedPreferences(Constants.URL_WHITELISTED, String.valueOf(isURLWhiteListed));
	}

	public static void saveBalance(String balance){
		// A non-numeric balance throws NumberFormatException here, and nothing is saved.
		double dBalance = Double.parseDouble(balance);
		saveToSharedPreferences(Constants.BALANCE, String.valueOf(df2.format(dBalance)));
	}

	/**
	 * A focused EditText also loses focus. The soft input mode is set to always hidden even when
	 * nothing has focus, so the keyboard stays hidden when the window next gains focus.
	 */
	public static void hideKeyboard(Activity container) {
		final View currentFocus = container.getCurrentFocus();
		if (currentFocus != null) {
			final InputMethodManager imm = (InputMethodManager)container.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
			if (currentFocus instanceof EditText) {
				currentFocus.clearFocus();
			}
			container.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
		container.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * Does nothing unless some view already has focus; the keyboard is requested for editView,
	 * which need not be that focused view.
	 */
	public static void showKeyboard(Activity container, View editView){
		final View currentFocus = container.getCurrentFocus();
		if (currentFocus != null) {
			InputMethodManager imm = (InputMethodManager) container.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(editView, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	public static boolean isNetConnected(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// A network that is still connecting counts as connected.
		return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
	}

	public static boolean isValidPhoneNumber(String target) {
		boolean result = true;

		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		try {
			// Numbers without a leading + are read as Australian (region "AU"); text that cannot
			// be parsed yields false.
			Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(target, "AU");
			result = phoneUtil.isValidNumber(phoneNumber);
		} catch (NumberParseException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	public static Date getDateForToday(){
		return new Date();
	}

	public static String getUserRestKey(){
		return getFromSharedPreferences(Constants.REST_LOG_KEY);
	}
	public static String getUserRestSecret(){
		return getFromSharedPreferences(Constants.REST_LOG_SECRET);
	}
	public static String getBalance(){
		return getFromSharedPreferences(Constants.BALANCE);
	}
	public static String getUserEmail(){
		// USER_ID holds the email passed to saveUserInfo; when it is empty, a fixed placeholder
		// text is returned instead of an empty string.
		String email=getFromSharedPreferences(Constants.USER_ID);
		if(isEmptyOrNull(email)){
			email="failed to get Email";
		}
		return email;
	}
	public static String getUsername(){return getFromSharedPreferences(Constants.USERNAME);}
	public static String getCountryCode(){return getFromSharedPreferences(Constants.COUNTRY_CODE);}
	public static String getCurrency(){return getFromSharedPreferences(Constants.CURRENCY);}

	public static String getPaymentType(){ return getFromSharedPreferences(Constants.PAYMENT_TYPE);}
	public static String isURLWhitelisted(){ return getFromSharedPreferences(Constants.URL_WHITELISTED);}

	/**
	 * Returns E.164 form, for example "+61412345678" for ("AU", "0412 345 678"); countryCode is a
	 * region code, not a dialling prefix. An empty region or a number already starting with + is
	 * returned as given. On Lollipop and later the platform formatter is used, and it returns null
	 * for a number it cannot handle. Older versions use libphonenumber and return the input
	 * unchanged when parsing fails.
	 */
	public static String formatNumber(String countryCode, String phNum) {

		PhoneNumberUtil phoneUtil = null;
		Phonenumber.PhoneNumber phoneNumProto = null;
		String formattedNumber = phNum;

		if(TextUtils.isEmpty(countryCode)) {
			return phNum;
		} else if (phNum.startsWith("+")) {
			return phNum;
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			return PhoneNumberUtils.formatNumberToE164(phNum, countryCode);
		}
		else {
			try {
				//use phone number util to get international number format
				phoneUtil = PhoneNumberUtil.getInstance();
				phoneNumProto = phoneUtil.parse(phNum, countryCode);
				formattedNumber = phoneUtil.format(phoneNumProto, PhoneNumberUtil.PhoneNumberFormat.E164);
			} catch (NumberParseException e) {
				FirebaseCrash.log(Log.getStackTraceString(e));
			}
		}
		return formattedNumber;
	}

	/**
	 * Currency.getInstance throws IllegalArgumentException for an unknown ISO 4217 code. The
	 * symbol is the one defined for the China locale, not the device's locale.
	 */
	public static String currencyToSymbol(String currencyCode){
		Currency currency = Currency.getInstance(currencyCode);
		return currency.getSymbol(Locale.CHINA);
	}
}
