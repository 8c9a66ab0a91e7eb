/*
 * Formats phone numbers with the platform's PhoneNumberUtils, and lists the device's accounts of
 * one type from AccountManager as a List.
 */
package com.mirorix.vipre.utils;

import android.accounts.AccountManager;
import android.content.Context;
import android.telephony.PhoneNumberUtils;

import java.util.Arrays;
import java.util.List;

public class PhoneAccountUtils {
	
	public static String formatPhoneNumber(String phoneNumber) {		
        return PhoneNumberUtils.formatNumber(phoneNumber);
	}
	
	public static List getAccounts(String accountType, Context context) {
		// Null arguments are rejected with IllegalArgumentException before AccountManager is
		// touched.
		if (accountType == null) { 
            throw new IllegalArgumentException("Account type cannot be null");
        }
		
		if (context == null) {
			throw new IllegalArgumentException("Context cannot be null");
		}
			
        final AccountManager accountManager = AccountManager.get(context);
        final List accounts = com.google.android.b.a.a();
        // Copies the accounts returned by getAccountsByType into the list, in the order
        // AccountManager gives them.
        accounts.addAll(Arrays.asList(accountManager.getAccountsByType(accountType)));
        return accounts;
    }
		
}
