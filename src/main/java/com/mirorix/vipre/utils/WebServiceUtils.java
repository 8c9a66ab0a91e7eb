/*
 * Helpers for the web service: REST requests with JSON bodies and a common header set, endpoint
 * URLs composed from string resources, and a few formatting utilities. Each request method gets a
 * b object from a_2, then applyRequestSettings sets a 60-second timeout and copies the
 * buildHeaders list onto its HttpUriRequest before the result is wrapped in a RESTServiceRequest.
 * There are two parallel header paths: one takes a UserProvider and falls back to the locally
 * stored user for the token, the other takes a raw access token. URL builders nest, so device
 * sub-resources take the form base/device-path/deviceId/sub-path.
 */
package com.mirorix.vipre.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.github.droidfu.a.a_2;
import com.github.droidfu.a.b;
import com.mirorix.vipre.business.resources.StringIds2;
import com.mirorix.vipre.net.RESTServiceRequest;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.UserProvider;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class WebServiceUtils
{
    //=================================================================


    static public JSONObject parseJsonObject(final String jsonString)
    {
        // Returns the parsed value only when it is a JSON object. Arrays, bare values and
        // malformed text all yield a new empty JSONObject, so callers never get null.
        try
        {
            // nextValue reads only the first value, so text after a complete object is ignored.
            Object obj = new JSONTokener(jsonString).nextValue();
            if (obj instanceof JSONObject)
                return (JSONObject)obj;
        }
        catch (JSONException ex)
        {
            // swallow it.
        }
        return new JSONObject();
    }


    static public RESTServiceRequest postJson(Context context, String uri, UserProvider credentials, JSONObject json)
    {
        JsonEntity entity = null;
        // If encoding fails, the stack trace is printed and entity stays null, and it is passed on
        // unchanged.
        try
        {
            entity = JsonEntity.create(json);
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        // The uri and JSON entity go to a_2.a. The applyRequestSettings call then adds
        // Content-Type application/json together with Accept.
        final b droidRequest = a_2.a(uri, entity);
        applyRequestSettings(context, droidRequest, credentials, "application/json");

        return new RESTServiceRequest(context, droidRequest);
    }


    static public RESTServiceRequest putJson(Context context, String uri, UserProvider credentials, JSONObject json)
    {
        JsonEntity entity = null;
        try
        {
            entity = JsonEntity.create(json);
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        // Differs from postJson only in taking the request object from a_2.b.
        final b droidRequest = a_2.b(uri, entity);
        applyRequestSettings(context, droidRequest, credentials, "application/json");

        return new RESTServiceRequest(context, droidRequest);
    }


    static public RESTServiceRequest get(Context context, String uri, UserProvider credentials)
    {
        // No body and no Content-Type header. Accept application/json is still sent, because the
        // four-argument applyRequestSettings always asks for JSON.
        final b droidRequest = a_2.a(uri);
        applyRequestSettings(context, droidRequest, credentials, null);

        return new RESTServiceRequest(context, droidRequest);
    }


    static public RESTServiceRequest delete(Context context, String uri, UserProvider credentials)
    {
        // Like get, but the request object comes from a_2.b called with the uri alone.
        final b droidRequest = a_2.b(uri);
        applyRequestSettings(context, droidRequest, credentials, null);

        return new RESTServiceRequest(context, droidRequest);
    }

    static public RESTServiceRequest patch(Context context, String uri, UserProvider credentials)
    {
        // Sends no body, so the request carries only the common headers.
        final b droidRequest = a_2.c(uri);
        applyRequestSettings(context, droidRequest, credentials, null);

        return new RESTServiceRequest(context, droidRequest);
    }


    static private void applyRequestSettings(Context context, final b droidRequest, UserProvider credentials, final String contentType)
    {
        // Always passes requestJson as true, so every request built by this class asks for a JSON
        // response.
        applyRequestSettings(context, droidRequest, credentials, contentType, true);
    }


    static private void applyRequestSettings(Context context, final b droidRequest, UserProvider credentials, final String contentType, boolean requestJson)
    {
        // Sets the socket timeout in milliseconds
        droidRequest.a(60000);

        // The headers go onto the HttpUriRequest returned by droidRequest.a(). setHeader replaces
        // an existing header of the same name instead of adding a second one.
        HttpUriRequest request = droidRequest.a();

        List<BasicHeader> headers = buildHeaders(context, credentials, contentType, requestJson);
        for (BasicHeader header : headers)
            request.setHeader(header);
    }


    static public List buildHeaders(Context context, UserProvider credentials, final String contentType, boolean requestJson)
    {
        // Header order: Accept when requestJson is set, Content-Type when not empty, the fixed
        // X-ViprePhone flag "true", the app version name, then the two token headers and the
        // application id when each is non-empty.
        final List headers = com.google.android.b.a.a();
        if (requestJson)
            headers.add(new BasicHeader("Accept", "application/json"));

        if (!TextUtils.isEmpty(contentType))
            headers.add(new BasicHeader("Content-Type", contentType));

        headers.add(new BasicHeader("X-ViprePhone", Boolean.TRUE.toString()));
        headers.add(new BasicHeader("X_VIPREAPPVER", getAppVersionName(context)));

        // A null credentials argument makes this look up the locally stored user through the
        // content resolver. If that also gives null, or the token is empty, both token headers are
        // left out.
        if (credentials == null)
            credentials = UserProvider.getLocal(context.getApplicationContext().getContentResolver());
        
        String token = null;
        if (credentials != null)
            token = credentials.getAccessToken();
        // The same token is sent under two header names.
        if (!TextUtils.isEmpty(token))
            headers.add(new BasicHeader("API-Token", token));
        if (!TextUtils.isEmpty(token))
            headers.add(new BasicHeader("X-Vipremobile-Access-Token", token));

        // application id
        String s = context.getApplicationContext().getString(StringIds2.application_id);
        // The application id resource is sent only when it is non-empty.
        if (!TextUtils.isEmpty(s))
            headers.add(new BasicHeader("X-Vipremobile-Application-Id", s));

        return headers;
    }

    /**
     * Variant for callers that hold a raw token instead of a UserProvider. It never falls back to
     * the stored user.
     */
    static public RESTServiceRequest postJson(Context context, String uri, String accessToken, JSONObject json)
    {
        JsonEntity entity = null;
        try
        {
            entity = JsonEntity.create(json);
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        final b droidRequest = a_2.a(uri, entity);
        applyRequestSettings(context, droidRequest, accessToken, "application/json");

        return new RESTServiceRequest(context, droidRequest);
    }

    static private void applyRequestSettings(Context context, final b droidRequest, String accessToken, final String contentType)
    {
        applyRequestSettings(context, droidRequest, accessToken, contentType, true);
    }

    static private void applyRequestSettings(Context context, final b droidRequest, String accessToken, final String contentType, boolean requestJson)
    {
        // Sets the socket timeout in milliseconds
        droidRequest.a(60000);

        HttpUriRequest request = droidRequest.a();

        List<BasicHeader> headers = buildHeaders(context, accessToken, contentType, requestJson);
        for (BasicHeader header : headers)
            request.setHeader(header);
    }

    static public List buildHeaders(Context context, String accessToken, final String contentType, boolean requestJson)
    {
        final List headers = com.google.android.b.a.a();
        if (requestJson)
            headers.add(new BasicHeader("Accept", "application/json"));

        if (!TextUtils.isEmpty(contentType))
            headers.add(new BasicHeader("Content-Type", contentType));

        headers.add(new BasicHeader("X-ViprePhone", Boolean.TRUE.toString()));
        headers.add(new BasicHeader("X_VIPREAPPVER", getAppVersionName(context)));

        // A null or empty accessToken means no token headers at all, unlike the UserProvider path,
        // which falls back to the local user.
        String token = accessToken;
        
        if (!TextUtils.isEmpty(token))
            headers.add(new BasicHeader("API-Token", token));
        if (!TextUtils.isEmpty(token))
            headers.add(new BasicHeader("X-Vipremobile-Access-Token", token));

        // application id
        String s = context.getApplicationContext().getString(StringIds2.application_id);
        if (!TextUtils.isEmpty(s))
            headers.add(new BasicHeader("X-Vipremobile-Application-Id", s));

        return headers;
    }
    
    static private String getAppVersionName(Context context)
    {
        String versionName;
        try
        {
            Context appContext = context.getApplicationContext();
            // Reads versionName from the app's own PackageInfo. If the lookup throws
            // NameNotFoundException, the header value becomes "Unknown".
            versionName = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), PackageManager.GET_META_DATA).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            versionName = "Unknown";
            e.printStackTrace();
        }

        return versionName;
    }

    static public String getWebServiceUri(Context context)
    {
        // Every URL builder below starts from this resource string.
        return context.getString(StringIds2.webserviceURI);
    }
    

    static public void linkify(TextView view, final String url)
    {
        final String text = view.getText().toString();
        // Leaves the view untouched when either its current text or url is empty.
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(url))
            return;

        final SpannableString spannedText = new SpannableString(text);
        // One URLSpan covers the whole text, so a tap anywhere opens url. Setting
        // LinkMovementMethod is what makes the span respond to taps.
        spannedText.setSpan(new URLSpan(url), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(spannedText);
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    static public String getUpdateUrl(Context context)
    {
        // Joins base and path with one slash and trims neither part, so a base ending in "/"
        // yields a double slash.
        return String.format("%s/%s", getWebServiceUri(context), context.getString(StringIds2.webservice_update));
    }

    static public String getUserUrl(Context context)
    {
        return String.format("%s/%s", getWebServiceUri(context), context.getString(StringIds2.webservice_user));
    }

    static public String getUserUrl(Context context, UserProvider user)
    {
        // The user id is inserted with %s, so a null id becomes the text "null".
        return String.format("%s/%s/%s", getWebServiceUri(context), context.getString(StringIds2.webservice_user), user.getUserId());
    }

    static public String getDeviceUrl(Context context)
    {
         return String.format("%s/%s", getWebServiceUri(context), context.getString(StringIds2.webservice_device));
    }

    static public String getDeviceUrl(Context context, DeviceProvider device)
    {
        // Gives base/device-path/deviceId. The device sub-resource URLs below all build on this.
        return String.format("%s/%s", getDeviceUrl(context), device.getDeviceId());
    }

    static public String getDeviceUrl(Context context, String subPath)
    {
        return String.format("%s/%s", getDeviceUrl(context), subPath);
    }

    static public String getDeviceConfigurationUrl(Context context, DeviceProvider device)
    {
        return String.format("%s/%s", getDeviceUrl(context, device), context.getString(StringIds2.webservice_device_configuration));
    }

    static public String getDeviceBuildInfoUrl(Context context, DeviceProvider device)
    {
        return String.format("%s/%s", getDeviceUrl(context, device), context.getString(StringIds2.webservice_device_build_info));
    }

    static public String getDeviceSystemInfoUrl(Context context, DeviceProvider device)
    {
        return String.format("%s/%s", getDeviceUrl(context, device), context.getString(StringIds2.webservice_device_system_info));
    }

    static public String getDeviceReplaceUrl(Context context, DeviceProvider device)
    {
        return String.format("%s/%s", getDeviceUrl(context, device), context.getString(StringIds2.webservice_device_replace));
    }

    static public String getDeviceLocationUrl(Context context, DeviceProvider device)
    {
        return String.format("%s/%s", getDeviceUrl(context, device), context.getString(StringIds2.webservice_device_location));
    }

    static public String getDeviceActivitiesUrl(Context context, DeviceProvider device)
    {
        return String.format("%s/%s", getDeviceUrl(context, device), context.getString(StringIds2.webservice_device_activities));
    }

    static public String getDevicePhoneNumbersUrl(Context context, DeviceProvider device)
    {
        return String.format("%s/%s", getDeviceUrl(context, device), context.getString(StringIds2.webservice_device_phonenumbers));
    }

    static public String getDevicePhoneNumbersUrl(Context context, DeviceProvider device, String subPath)
    {
        // Appends subPath after base/device-path/deviceId/phone-numbers-path.
        return String.format("%s/%s", getDevicePhoneNumbersUrl(context, device), subPath);
    }

    static public String getDeviceBlockedPhrasesUrl(Context context, DeviceProvider device)
    {
        return String.format("%s/%s", getDeviceUrl(context, device), context.getString(StringIds2.webservice_device_blockedphrases));
    }

    static public String getDeviceBlockedPhrasesUrl(Context context, DeviceProvider device, String subPath)
    {
        // Appends subPath after the blocked-phrases URL for this device, in the same way.
        return String.format("%s/%s", getDeviceBlockedPhrasesUrl(context, device), subPath);
    }

    static public SimpleDateFormat getDateFormat(Context context)
    {
        String format = context.getString(StringIds2.webservice_date_format);
        // Builds a new formatter on every call from the pattern in resources. US locale keeps
        // digits and month names independent of the device locale. No time zone is set, so the
        // default one applies.
        SimpleDateFormat df = new SimpleDateFormat(format, Locale.US);

        return df;
    }

    static public String groupWithDashes(final String s)
    {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(s))
        {
            String upperCaseText = s.toUpperCase();

            // The first group is 4 characters and each later group is 5. A shorter leftover is
            // appended only if at least one group was written. "abcdefghijklmn" (14 characters)
            // gives ABCD-EFGHI-JKLMN, and "abcdefg" gives ABCD-EFG.
            int remaining = upperCaseText.length();
            int pos = 0;
            int groupSize = 4;
            while (remaining >= groupSize)
            {
                if (sb.length() > 0)
                    sb.append('-');
                sb.append(upperCaseText.substring(pos, pos + groupSize));
                remaining -= groupSize;
                pos += groupSize;
                if (groupSize == 4)
                    groupSize = 5;
            }

            if (remaining > 0 && sb.length() > 0)
                sb.append('-').append(upperCaseText.substring(pos));
        }

        // Text shorter than 4 characters produces no groups, so s comes back unchanged and not
        // upper-cased. Null and empty input are returned as they are.
        return sb.length() > 0 ? sb.toString() : s;
    }

    static public Calendar parseTimeOfDay(final String utcDate)
    {
        if (TextUtils.isEmpty(utcDate))
            return null;

        // Example: "2012-03-09T05:00:00Z", we want the time part: "05:00:00" 

        int timePos = utcDate.lastIndexOf('T');
        // lastIndexOf gives -1 when there is no 'T', and the increment turns that into 0, which
        // fails the timePos > 0 test below. In the example above 'T' is at index 10, so timePos
        // becomes 11 and substring(11, 19) is the eight-character time.
        ++timePos;

        // The calendar starts at the current instant in UTC and keeps it when the time part is
        // missing, too short or unparsable.
        Calendar cal = Calendar.getInstance();
        TimeZone tz = TimeZone.getTimeZone("UTC");
        cal.setTimeZone(tz);

        if (timePos > 0 && (timePos+8) <= utcDate.length())
        {
            String timeString = utcDate.substring(timePos, timePos+8);
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            sdf.setTimeZone(tz);

            try
            {
                // A time-only pattern parses to that time on the epoch day. On success the
                // calendar's date fields are the epoch day's, and only its hour, minute and second
                // hold the parsed time.
                cal.setTime(sdf.parse(timeString));
            }
            catch (ParseException e)
            {
                // swallow it
            }
        }

        return cal;
    }

    static public String buildSpursUrl(Context context, UserProvider user, DeviceProvider device, String monthlyParam, String dashboardParam)
    {
        String spursPackage = context.getString(StringIds2.spurs_package);
        String spursVendor = context.getString(StringIds2.spurs_vendor);
        String spursProduct = context.getString(StringIds2.spurs_product);
        // The site id is upper-cased and grouped 4-5-5… with dashes before it goes into the URL.
        String spursSiteId = groupWithDashes(user.getSpursSiteId());
        String spursDeviceId = device.getDeviceId();

        // The spurs_url resource is a format string whose placeholders are filled in this order:
        // product, package, vendor, dashed site id, the monthly and dashboard parameters, then
        // device id. Reordering these arguments changes the URL.
        String spursUrl = String.format(
                context.getString(StringIds2.spurs_url),
                spursProduct,
                spursPackage,
                spursVendor,
                spursSiteId,
                monthlyParam, dashboardParam,
                spursDeviceId);

        return spursUrl;
    }
    
}
