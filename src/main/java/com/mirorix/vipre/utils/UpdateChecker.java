/*
 * Drives one application update. fetchManifest asks the update web service, as the logged-in local
 * user, for a JSON manifest and keeps it only if its version is newer than the installed one.
 * downloadApk saves the manifest's URL to a fixed file in the external cache and checks its SHA-1.
 * installApk or openMarket then hands off to the system installer or the store's app page. Callers
 * use fetchManifest before downloadApk, and failures while fetching or downloading are reported as
 * UpdateException.
 */
package com.mirorix.vipre.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.caldabex.vipre.common.FileUtil;
import com.mirorix.vipre.net.RESTServiceRequest;
import com.mirorix.vipre.net.RESTServiceResponse;
import com.mirorix.vipre.provider.UserProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class UpdateChecker 
{
    /**
     * Used for package, content resolver, cache directory and activity access; installApk takes
     * its own context instead.
     */
    private Context context;
    private final String logTag = UpdateChecker.class.getName();
    /**
     * Read once from the debug boolean resource; it gates only the log and logError output.
     */
    private final boolean debug;

    public UpdateChecker(Context context) 
    {
        this.context = context;
		this.debug = context.getApplicationContext().getResources().getBoolean(com.mirorix.vipre.business.R.bool.debug);
    }

    /**
     * Returns the manifest when its version is strictly newer than the installed one and null
     * otherwise, so null means up to date rather than failure.
     */
    public UpdateManifest fetchManifest() throws UpdateException 
    {
        if (!hasConnectivity())
        {
            throw new UpdateException("inadequate connectivity for updates");
        }

        UpdateManifest manifest = requestManifest();
        VersionNumber updateVersion = manifest.getVersion();
        VersionNumber installedVersion = getInstalledVersion();
        
        if (isNewerVersion(updateVersion, installedVersion)) 
        {
        	log("updated version available");
        }
        else
        {
        	log("installed version already up to date");
        	manifest = null;
        }

        return manifest;
    }

    /**
     * Downloads or reuses the cached APK for the manifest's version, then throws unless its SHA-1
     * matches; a null SHA-1 is therefore always rejected.
     */
    public File downloadApk(UpdateManifest manifest) throws UpdateException
    {
    	log("downloading update...");
        File apkFile = downloadToCache(manifest.getUrl(), manifest.getVersion());
        if (!verifyChecksum(apkFile, manifest.getSha1())) 
        {
            throw new UpdateException("downloaded file fails validity check");
        }

        return apkFile;
    }
    
    /**
     * Opens the system package installer for the APK; Android N and later pass a FileProvider
     * content URI with a temporary read grant, while earlier releases pass the file URI directly.
     */
    public void installApk(final Context context, final File pendingApk) 
    {

    	Log.d(logTag, "installFromFile() - enter");
    	Log.d(logTag, "File: " + pendingApk);
    	
    	Uri data;
        Intent intent;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            data = FileProvider.getUriForFile(context, "com.mirorix.vipre.business.provider", pendingApk);
            intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            // NEW_TASK is needed because the caller may be a service rather than an activity.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            data = Uri.fromFile(pendingApk);
            intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // This MIME type makes the intent resolve to the package installer.
        intent.setDataAndType(data, "application/vnd.android.package-archive");

        context.startActivity(intent);

        Log.d(logTag, "installFromFile() - exit");        
    }
    
    /**
     * Shows this app's details page in whichever store handles market: URIs; if none is installed,
     * startActivity throws.
     */
    public void openMarket()
    {

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
    }
    
    private boolean hasConnectivity() 
    {
        return true;
    }

    private UpdateManifest requestManifest() throws UpdateException 
    {
        String manifestUrl = getManifestUrl();
        // A logged-out user makes this throw before any network request is sent.
        UserProvider user = loadUserProvider();
        RESTServiceRequest bootcode = WebServiceUtils.get(context, manifestUrl, user);
        RESTServiceResponse response = bootcode.execute();

        // A non-success response is reported with its JSON body in the message.
        if (!response.isSuccess()) 
        {
            throw new UpdateException("invalid update manifest: " + response.getJson());
        }

        JSONObject json = response.getJson();
        // An empty object such as {} is also treated as a failure.
        if (json.length() == 0)
        {
            throw new UpdateException("empty manifest response received");
        }
        
        // Any parse failure, including a missing manifest field or a bad version string, is
        // wrapped as UpdateException.
        try 
        {
        	log("update manifest = " + json);
            return new UpdateManifest(json);
        } 
        catch (Throwable e) 
        {
            throw new UpdateException("unable to parse update manifest", e);
        }
    }

    private String getManifestUrl()
    {
        return WebServiceUtils.getUpdateUrl(context);
    }

    private UserProvider loadUserProvider() throws UpdateException 
    {
        ContentResolver resolver = context.getContentResolver();
        UserProvider user = UserProvider.getLocal(resolver);
        if (!user.isLoggedIn()) 
        {
            throw new UpdateException("user record is invalid");
        }

        return user;
    }

    private boolean isNewerVersion(VersionNumber remoteVersion, VersionNumber localVersion) 
    {
        // The comparison is strict: an equal version counts as not newer, so fetchManifest returns
        // null for it.
        return (remoteVersion.compareTo(localVersion) > 0);
    }

    /**
     * Reads this package's versionName; a missing package or an unparsable name becomes
     * UpdateException.
     */
    private VersionNumber getInstalledVersion() throws UpdateException 
    {
        PackageManager manager = context.getPackageManager();
        try 
        {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return VersionNumber.parse(info.versionName);
        } 
        catch (PackageManager.NameNotFoundException e) 
        {
            throw new UpdateException("could not determine app version", e);
        } 
        catch (ParseException e) 
        {
            throw new UpdateException("could not parse app version", e);
        }
    }

    private File downloadToCache(String url, VersionNumber version) throws UpdateException 
    {
        try 
        {
			File cacheDir = context.getExternalCacheDir();
			// One fixed name means each new download overwrites the previous APK.
			File cachedFile = new File(cacheDir, "vipre.apk");
	        // Reuse a previously downloaded APK if it already has the wanted version
	        if (cachedFile.exists() && (version != null)) 
	        {
	            // Reuse happens only when the cached archive's versionName parses and equals the
	            // wanted version; a null version skips reuse entirely.
	            boolean useCachedFile = false;
	            PackageInfo info = context.getPackageManager()
	                .getPackageArchiveInfo(cachedFile.getAbsolutePath(), 0);
	            // A file the package manager cannot read as an archive gives null info and is
	            // downloaded again.
	            if (info != null) 
	            {
	                try 
	                {
	                    VersionNumber apkVersion = VersionNumber.parse(info.versionName);
	                    useCachedFile = version.equals(apkVersion);
	                } 
	                catch (ParseException e) 
	                {
	                    // An unparsable cached version is only logged, and the file is downloaded
	                    // again.
	                    logError("downloadUpdate()", e);
	                }
	            }

	            if (useCachedFile) 
	            {
	                return cachedFile;
	            }
	        }

            HttpResponse response = httpGet(url);
            int statusCode = response.getStatusLine().getStatusCode();
            // Only HTTP 200 is accepted; the status line goes into the error message.
            if (statusCode != HttpStatus.SC_OK) 
            {
                throw new UpdateException("could not download update: status: " + response.getStatusLine());
            }

            writeResponse(response, cachedFile);

            return cachedFile;
        } 
        catch (IOException e) 
        {
            // Network errors and file write errors alike become UpdateException.
            throw new UpdateException("could not download update", e);
        }
    }

    /**
     * Opening the stream truncates any existing file; close errors are ignored, so only write
     * errors reach the caller.
     */
    private void writeResponse(final HttpResponse response, final File target) throws IOException 
    {
        FileOutputStream out = new FileOutputStream(target);
        try {
            response.getEntity().writeTo(out);
        } finally {
            try 
            { 
            	out.close(); 
            } 
            catch (IOException ignored) 
            {
            }
        }
    }

    private boolean verifyChecksum(File file, String sha1) throws UpdateException
    {
        boolean verified = false;
        // With no SHA-1 the result stays false; otherwise the comparison ignores case, so an
        // uppercase manifest hash still matches the lowercase hex from computeSha1.
        if (sha1 != null) 
        {
            try 
            {
                verified = sha1.equalsIgnoreCase(computeSha1(file));
            } 
            catch (Exception e) 
            {
                // Read and digest algorithm errors are wrapped instead of being reported as a
                // mismatch.
                throw new UpdateException("unable to compare file hashes", e);
            }
        }

        return verified;
    }

    private String computeSha1(File file) throws IOException, NoSuchAlgorithmException 
    {
        return FileUtil.toHexString(computeDigest(file, "SHA-1").digest(), FileUtil.Case.LOWER);
    }

    private static MessageDigest computeDigest(File file, String algorithm) throws IOException, NoSuchAlgorithmException 
    {
        MessageDigest digest = MessageDigest.getInstance(algorithm);
        FileInputStream stream = new FileInputStream(file);

        ReadableByteChannel channel = stream.getChannel();
        try 
        {
            ByteBuffer bb = ByteBuffer.allocate(4096);
            // read returns -1 at end of file, ending the loop; flip limits the buffer to the bytes
            // just read so only those are hashed, and clear readies it for the next read.
            while (channel.read(bb) >= 0) 
            {
                bb.flip();
                digest.update(bb);
                bb.clear();
            }
        } 
        finally 
        {
            try 
            {
            	channel.close();
            } 
            catch (IOException ignored) 
            {
            }
        }

        return digest;
    }  

	//--------------------------------------------------------------------------
	// Logging Utilities
	//--------------------------------------------------------------------------
	
	private void log(String message)
	{
		// Output depends on the debug resource read in the constructor.
		if (debug)
		{
			Log.d(UpdateChecker.class.getName(), message);
		}
	}

	private void logError(String message, Throwable e)
	{
		if (debug)
		{
			Log.d(UpdateChecker.class.getName(), message, e);
		}
	}

    private HttpResponse httpGet(final String url) throws IOException 
    {
    	// Builds a new client for each request, with 30-second limits on connecting, socket reads
    	// and waiting for a pooled connection, and at most 4 connections.
    	final int TIMEOUT_MILLISECONDS = 30000;
        HttpParams httpParams = new BasicHttpParams();
        ConnManagerParams.setTimeout(httpParams, (long)TIMEOUT_MILLISECONDS);
        ConnManagerParams.setMaxConnectionsPerRoute(httpParams, new ConnPerRouteBean(4));
        ConnManagerParams.setMaxTotalConnections(httpParams, 4);
        HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISECONDS);
        HttpConnectionParams.setTcpNoDelay(httpParams, true);
        HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MILLISECONDS);
        HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISECONDS);
        HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
	
        HttpGet httpGet = new HttpGet(url);

        // The response is returned unchecked; downloadToCache inspects its status.
        return httpClient.execute(httpGet);
    }    
    
}
