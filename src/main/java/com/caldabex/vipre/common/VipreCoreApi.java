package com.caldabex.vipre.common;

import java.io.File;
import java.util.List;

public interface VipreCoreApi
{

/**
 * Initialize function, calls the real native init function and initializes the
 * engine for package scan.
 * 
 * @param directoryForLogs
 *            The directory location to store the log files.
 * @return boolean
 *         TRUE : if the engine is initialized properly and ready to be used
 *         FALSE: in any other cases
 */
boolean start(File directoryForLogs);

/**
 * Stops the loaded engine. After this call if you call scan functions engine
 * will not perform any action.
 * 
 * @return boolean
 *         TRUE if the engine was stopped successfully, FALSE otherwise
 */
boolean stop();

/**
 * API to enable or disable 'Debug logs'.
 * 
 * @param value
 *            TRUE to enable debug logs, FALSE to disable them
 */
void setDebug(boolean value);

/**
 * API to return the version for the current engine
 * 
 * @return EngineDetails
 *         The engine details regarding the current status of the engine. If the
 *         version information is successfully retrieved it returns a class
 *         with 'result' fields set with the build information. In case of
 *         failure in retrieving the version this will be set to UNKNOWN.
 */

EngineDetails getVersion();

/**
 * Blocks a phone number and all its corresponding text
 * 
 * @param number
 *            The number to block.
 *            Note: If number contains '*' (wildcard) at the start or end, the
 *            wildcard must be removed before calling this function.
 * @param type
 *            The type of the block
 * @return EngineDetails
 *         The engine details regarding the current status of the engine. If the
 *         number is added to the list it returns a class with member
 *         engineStatus set to SUCCESS and 'result' fields set with a success
 *         message.
 */
EngineDetails blockText(String number, String type);

/**
 * Blocks a phone number and all its corresponding calls
 * 
 * @param number
 *            The number to block.
 *             Note: If number contains '*' (wildcard) at the start or end, the
 *            wildcard must be removed before calling this function.
 * @return EngineDetails
 *         The engine details regarding the current status of the engine. If the
 *         number is added to the list it returns a class with member
 *         engineStatus set to SUCCESS and 'result' fields set with a success
 *         message.
 */
EngineDetails blockCall(String number);

/**
 * API to set blocked keyword list
 * 
 * @param blacklist
 *            Engine will use this list to block message containing keywords in
 *            it.
 *            Keyword matching is case insensitive
 * @return EngineDetails
 *         The engine details regarding the current status of operation. If the
 *         keyword is added to the list it returns a class with member
 *         engineStatus set to SUCCESS and 'result' fields set with a success
 *         message.
 */
EngineDetails setKeywordBlocklist(List blacklist);

/**
 * API to set inbound blocked phone number list
 * 
 * @param blocked
 *            Engine will use this list to block messages and calls from
 *            incoming numbers inside this list.
 *            Number matching is exact matching
 * @return EngineDetails
 *         The engine details regarding the current status of operation. If the
 *         number is added to the list it returns a class with member
 *         engineStatus set to SUCCESS and 'result' fields set with a success
 *         message.
 */
EngineDetails setPhonenumberBlocklist(List blocked);

/**
 * Updates the path to an android package file and analyzes the APK
 *
 * @param theApk
 *            A path to the package file
 * @return EngineDetails
 *         A class containing the scan results with a classification member.
 */
EngineDetails scanPackage(File theApk);

/**
 * Scans messages using the core and takes appropriate action based on the result.
 * 
 * @param jsonMessage
 *            in a JavaScript Object Notation (JSON) string
 * Parameters:
 *  _entryId : Message identifier fetched from content message 'ContactsContract.ContactsColumns'
 *  _parentEntryId : Identifier of the message thread the content belongs to fetched from content message 'ContactsContract.ContactsColumns'
 *  _deviceId : Identifier for the mobile device fetched from 'TelephonyManager'
 *  _accountId : Identifier for the account the mesage belongs to fetched from 'ContactsContract.ContactsColumns'
 *  _profileId : Identifier for the user profile the message belongs to fetched from 'ContactsContract.ContactsColumns'
 *  _timestamp : In format "yyMMddHHmmss" (y - year, M - month, d - day, H - hour, m - minute, s - seconds)
 *  _subject : Subject of the message
 *  _from : sender of the message fetched from content message 'ContactsContract.ContactsColumns'
 *  _to : Array of receipients of the message
 *  _toLevel : Array of recepient levels (TO, CC, BCC)
 *  _body : Message body fetched from content message
 *  _attachment : (Optional parameter) Message attachment saved as a temporary file. This parameter is
 *                fetched from content message
 * @return EngineDetails
 *         The engine details regarding the current status of operation. It
 *         returns a class with member engineStatus and 'result' fields set with
 *         message status and return message respectively. After the scan has
 *         been performed engine will deal with the message.
 */
EngineDetails scanMessage(String jsonMessage);
}
