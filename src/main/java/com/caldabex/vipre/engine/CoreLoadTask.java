/*
 * Finds, fetches and prepares the engine core package, then unpacks its native libraries. The
 * order of sources is fixed in loadCoreAndShim. A full core or a patch left on the SD card is
 * tried first, and the SPURS server is asked only when that gives no loaded core. Each source ends
 * as a VipreCore.apk copied into a fresh unique directory under the cache directory, and patches
 * are first applied to the current core file. A listener, if set, hears when loading starts and
 * then gets the final status, core file and native shim directory.
 */
package com.caldabex.vipre.engine;

import com.caldabex.vipre.spurs.SpursManifestEntry;
import com.caldabex.vipre.common.FileUtil;
import com.milavan.rtpatch.apply.RTPatchInterface;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Runs one load on an executor thread through call(); the instance fields only carry constructor
 * arguments into loadCoreAndShim, and every other step is a static method that takes what it needs
 * as parameters.
 */
public class CoreLoadTask implements Callable {
    private String url;
    private int currentVersion;
    /**
     * Root under which every unique enginecore and patch directory is created.
     */
    private File cacheDir;

    @Override
    public Object call() {
        // Boxes the boolean from loadCoreAndShim, so the Future yields TRUE only when the final
        // result has status 1.
        return this.loadCore();
    }

    /**
     * listener may be null, since each callback is guarded; coreFile is the installed core that
     * patches are applied against.
     */
    public CoreLoadTask(String url, int currentVersion, File cacheDir, LoadListener listener, File coreFile) {
        this.url = url;
        this.currentVersion = currentVersion;
        this.cacheDir = cacheDir;
        this.listener = listener;
        this.coreFile = coreFile;
    }
    public Boolean loadCore() {
        return loadCoreAndShim();
    }

    /**
     * Returns true only for status 1. A status 2 result from SPURS (manifest read, nothing newer)
     * carries no file, so no native libraries are extracted and the listener gets a null core
     * file. ndkShimFile stays null unless extractNativeLibs found a shim entry.
     */
    public boolean loadCoreAndShim() {
        if(listener != null)
            listener.onLoadStarted();
        CoreResult result = resolveCore(cacheDir, coreFile);
        if(!result.isLoaded())
            result = checkSpursUpdates(url, currentVersion, cacheDir, coreFile);
        File ndkShimFile = null;
        if(result.hasFile()) {
            Logger.debug("core file: " + result.getSource().getDescription());
            Logger.debug("core file: " + result.getFile().getPath());
            CoreResult ndkResult = extractNativeLibs(result.getFile());
            if(ndkResult.hasFile()) {
                ndkShimFile = ndkResult.getFile();
            }
            if(ndkShimFile != null) {
                Logger.debug("ndk shim file: " + ndkShimFile.getPath());
            }
        }
        if(listener != null)
            listener.onLoadFinished(result.getStatus(), result.getFile(), ndkShimFile);
        return result.isLoaded();
    }

    /**
     * A full core on the SD card takes priority, and the patch is looked for only when no
     * VipreCore.apk is there. A patch counts only if it applies to coreFile; otherwise EMPTY
     * (status 3) comes back and the caller moves on to SPURS.
     */
    public static CoreResult resolveCore(File cacheDir, File coreFile) {
        FileInputStream stream = null;
        CoreResult result = CoreResult.EMPTY;
        File defs = new File("/sdcard/.vipre-defs/VipreCore.apk");
        if(defs.exists()) {
            Logger.debug2("loading core from SD card");
            try {
                stream = new FileInputStream(defs);
                result = writeCoreStream(stream, CoreSource.SDCARD, cacheDir);
                stream.close();
                stream = null;
                // Deleted after its stream is closed so the same file is not picked up on the next
                // load; an IOException from close skips the delete.
                defs.delete();
            } catch(IOException ex) {
                // do nothing
            } finally {
                if(stream != null) {
                    try {
                        stream.close();
                    } catch(Exception ex) {
                        // do nothing
                    }
                }
            }
        } else {
            Logger.debug2("no core file on SD card");
            result = loadPatchFromSdCard(cacheDir);
            if(result.isLoaded())
                result = applyPatch(result, cacheDir, coreFile);
        }
        return result;
    }

    static final private String NAT_LIB_CACHE = "lib";
    /**
     * Returns status 1 with the shim's directory only when the package has a shim entry. A package
     * with only a core library still gives EMPTY, although that library is written. EMPTY also
     * comes back when CoreEngine.readNativePaths gives null. A ZipException or IOException is
     * printed and ends extraction with the result reached so far.
     */
    public static CoreResult extractNativeLibs(File coreFile) {
        CoreResult result = CoreResult.EMPTY;
        try {
            final ZipFile zip = new ZipFile(coreFile);
            if (zip == null) {
                return result;
            }
            if (CoreEngine.readNativePaths(zip) == null) {
                return result;
            }
            final ZipEntry coreLib = zip.getEntry(CoreEngine.corePath);
            final ZipEntry shimLib = zip.getEntry(CoreEngine.shimPath);
            final File nativeCacheParent = coreFile.getParentFile();
            if(nativeCacheParent.exists()){
                File currentDirList[] = nativeCacheParent.listFiles();
                if(currentDirList != null) {
                    // Clears every lib-prefixed directory beside the core file before writing, so
                    // libraries left from an earlier extraction are not mixed with new ones.
                    for(File f: currentDirList){
                        if( f.isDirectory() && f.getName().startsWith(NAT_LIB_CACHE)) {
                            deleteRecursive(f);
                            f.delete();
                        }
                    }
                }
            }
            if(coreLib != null){
                final File coreLibCache = new File(nativeCacheParent, "lib");
                if(!coreLibCache.exists()) {
                    if(!coreLibCache.mkdirs()) {
                        Logger.warn("could not create ndk cache dir: " + coreLibCache.getAbsolutePath());
                    }
                }
                // Keeps only the last name part of the zip entry, dropping any directory path
                // stored in the archive; the leading separator in the child name below still
                // resolves inside coreLibCache.
                File coreLibsrc = new File(coreLib.getName());
                File currentCore = new File(coreLibCache, File.separator + coreLibsrc.getName());
                final BufferedOutputStream nativeSrc;
                nativeSrc = new BufferedOutputStream(new FileOutputStream(currentCore));
                FileUtil.fastCopy(zip.getInputStream(coreLib), nativeSrc);
            }
            if(shimLib != null){
                // The shim gets a fresh unique directory instead of the fixed lib directory, and
                // that directory is the path returned in the result.
                final File shimLibCache = FileUtil.createUniqueDirectory(nativeCacheParent, NAT_LIB_CACHE);
                File shimLibsrc = new File(shimLib.getName());
                File currentShim = new File(shimLibCache, File.separator + shimLibsrc.getName());
                // copy the shim library into its own cache directory
                final BufferedOutputStream shimSrc;
                shimSrc = new BufferedOutputStream(new FileOutputStream(currentShim));
	            FileUtil.fastCopy(zip.getInputStream(shimLib), shimSrc);

                result = new CoreResult(1, shimLibCache, CoreSource.BUNDLED);
            }
            zip.close();
        } catch (ZipException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Deletes depth first, because File.delete does not remove a non-empty directory; a path that
     * no longer exists is ignored.
     */
    private static void deleteRecursive(File fileOrDirectory) {

	    if(fileOrDirectory.exists())
	    {
		    if(fileOrDirectory.isDirectory())
	        {
	            File[] files = fileOrDirectory.listFiles();
	            for (File child : files)
	                deleteRecursive(child);
	        }

	        fileOrDirectory.delete();
	    }
	}

    /**
     * Copies patch.dfc into its own unique patch directory and deletes the SD card original,
     * returning status 1 with SDCARD_PATCH. A missing file or an IOException gives EMPTY. The
     * private folder matters because applyPatch deletes the patch's whole parent folder
     * afterwards.
     */
    public static CoreResult loadPatchFromSdCard(File cacheDir) {
        CoreResult result = CoreResult.EMPTY;
        File patch = new File("/sdcard/.vipre-defs/patch.dfc");
        FileInputStream stream = null;
        FileOutputStream output = null;
        if(patch.exists()) {
            Logger.debug2("loading patch from SD card");
            try {
                stream = new FileInputStream(patch);
                File newPatchFolder = FileUtil.createUniqueDirectory(cacheDir, "patch");
                File patchTmp = new File(newPatchFolder, "patch.dfc");
                output = new FileOutputStream(patchTmp);
                FileUtil.fastCopy(stream, output);
                result = new CoreResult(1, patchTmp, CoreSource.SDCARD_PATCH);
                stream.close();
                stream = null;
                output.close();
                output = null;
                patch.delete();
            } catch(IOException ex) {
                // do nothing
            } finally {
                try {
                    if(stream != null)
                        stream.close();
                    if(output != null)
                        output.close();
                } catch(Exception ex) {
                    // do nothing
                }
            }
        } else {
            Logger.debug2("no patch file on SD card");
        }
        return result;
    }

    /**
     * A return of 0 from doEntireFile is taken as success. The patched core is then read back from
     * coreFile's path and copied into a new enginecore directory, keeping the patch's source
     * (SDCARD_PATCH or SPURS_PATCH). Any other return, or a failed copy, gives EMPTY.
     */
    private static CoreResult applyPatch(CoreResult patch, File cacheDir, File coreFile) {
        CoreResult result = CoreResult.EMPTY;
        RTPatchInterface rtpi;
        rtpi = new RTPatchInterface();
        PatchProgress prog = new PatchProgress();
        File patchPkg = patch.getFile();
        // The patch target is the directory holding coreFile, not the file alone.
        String currentCorePath = coreFile.getParent().toString();
        FileInputStream patchInput = null;

        if(0 == rtpi.doEntireFile(patchPkg.getPath(), currentCorePath, "", "", "", 0, 0, prog)) {
            try {
                 patchInput = new FileInputStream(coreFile);
                 result = writeCoreStream(patchInput, patch.getSource(), cacheDir);
                 result = result.hasFile() ? new CoreResult(1, result.getFile(), patch.getSource()) : result;
                 patchInput.close();
                 patchInput = null;
            } catch(IOException ex) {
                // do nothing
            } finally {
                if(patchInput != null) {
                    try {
                        patchInput.close();
                    } catch(Exception ex) {
                        // do nothing
                    }
                }
            }
        }
        // Runs on success and failure alike, removing the unique folder the patch was copied or
        // downloaded into.
        FileUtil.deleteFile(patchPkg.getParentFile());
        return result;
    }

    /**
     * Copies the VipreCore.apk found as a class loader resource into a new enginecore directory
     * with source BUNDLED. It gives EMPTY when the resource is absent or the copy fails. The
     * stream is closed here because writeCoreStream leaves its input open.
     */
    public static CoreResult extractBundledCore(File cacheDir) {
        InputStream stream = CoreLoadTask.class.getClassLoader().getResourceAsStream("assets/VipreCore.apk");
        CoreResult result;

        if(stream == null) {
            Logger.debug2("no core found in app package");
            result = CoreResult.EMPTY;
        } else {
            Logger.debug2("extracting core from app package");
            result = writeCoreStream(stream, CoreSource.BUNDLED, cacheDir);
        }
        if(stream != null) {
            try {
                stream.close();
            } catch(IOException ex) {
                // do nothing
            }
        }
        return result;
    }

    /**
     * Each call creates its own unique enginecore directory, so copies never overwrite each other.
     * Status 1 is set only after the copy finishes without IOException, and the caller keeps
     * ownership of coreStream.
     */
    private static CoreResult writeCoreStream(InputStream coreStream, CoreSource source, File cacheDir) {
        CoreResult result = CoreResult.EMPTY;
        final File tmpDir = FileUtil.createUniqueDirectory(cacheDir, "enginecore");
        final File tmpFile = new File(tmpDir, "VipreCore.apk");
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(tmpFile);
            FileUtil.fastCopy(coreStream, output);
            result = new CoreResult(1, tmpFile, source);
        } catch(IOException ex) {
            // do nothing
        } finally {
            if(output != null) {
                try {
                    output.close();
                } catch(Exception ex) {
                    // do nothing
                }
            }
        }
        return result;
    }

    /**
     * Walks the manifest in list order and chains packages. A full package applies when its
     * version is above the version reached so far. An incremental one applies only when its
     * minimum equals that version and it raises it. Example: at version 5 with entries full 7,
     * then incremental 7 to 8, the full 7 core is downloaded, the version becomes 7, and the patch
     * is applied to that download, giving SPURS_PATCH. A checksum mismatch sets EMPTY, but later
     * entries can still set a result; any IOException makes the whole call return EMPTY.
     */
    public static CoreResult checkSpursUpdates(String url, int coreVersion, File cacheDir, File coreFile) {
        Logger.debug2("checking SPURS for new core");

        CoreResult result = CoreResult.EMPTY;
        List manifest = fetchManifest(url, coreVersion);

        if(manifest == null) {
            Logger.debug2("could not get the SPURS manifest");
        } else {
            Logger.debug2("downloading core from SPURS");
            // stays 2 (no new packages) unless an applicable entry is found
            result = new CoreResult(2, null, CoreSource.NONE);
            try {
            	Iterator it = manifest.iterator();
            	// Tracks the newest core so far, starting at the installed one, so each patch
            	// applies to the output of the entries before it.
            	File tmpFile = coreFile;
            	while(it.hasNext()) {
            		SpursManifestEntry entry = (SpursManifestEntry)it.next();
                    HttpResponse response = httpGet(entry.getUrl());

                    if(entry.isIncrementalPackage()) {
                        if(entry.getMinVersion() == coreVersion &&
                                entry.getPackageVersion() > coreVersion) {
                            final File tmpDir = FileUtil.createUniqueDirectory(cacheDir, "patch");
                            final File tmpPatchFile = new File(tmpDir, "patch.dfc");                           
                            saveResponse(response, tmpPatchFile);
                            // The saved file is hashed from disk and compared with the manifest
                            // MD5 regardless of letter case.
                            if(FileUtil.generateMD5StringFromFile(tmpPatchFile).equalsIgnoreCase(entry.getMd5())) {
                                result = new CoreResult(1, tmpPatchFile, CoreSource.SPURS_PATCH);
                                result = applyPatch(result, cacheDir, tmpFile);
                                tmpFile = result.getFile();
                                // Advancing coreVersion is what lets a later incremental entry
                                // with this version as its minimum apply.
                                coreVersion = entry.getPackageVersion();
                            } else {
                                Logger.warn("downloaded defs patch had incorrect checksum");
                                result = CoreResult.EMPTY;
                            }

                        }
                    } else {
                        if(entry.getPackageVersion() > coreVersion) {
                            final File tmpDir = FileUtil.createUniqueDirectory(cacheDir, "enginecore");
                            final File tmpFile2 = new File(tmpDir, "VipreCore.apk");
                            saveResponse(response, tmpFile2);
                            if(FileUtil.generateMD5StringFromFile(tmpFile2).equalsIgnoreCase(entry.getMd5())) {
                                result = new CoreResult(1, tmpFile2, CoreSource.SPURS);
                                tmpFile = result.getFile();
                                coreVersion = entry.getPackageVersion();
                            } else {
                                Logger.warn("downloaded defs had incorrect checksum");
                                result = CoreResult.EMPTY;
                            }
                        }
                    }
                }
            } catch(IOException ex) {
                Logger.error("got exception while downloading defs", ex);
                result = CoreResult.EMPTY;
            }
        }
        return result;
    }

    /**
     * Writes the whole response body to destination. The file is closed even on failure, and any
     * IOException then reaches the caller; in checkSpursUpdates that ends the run with EMPTY.
     */
    private static void saveResponse(HttpResponse response, File destination) throws IOException {
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(destination);
            HttpEntity entity = response.getEntity();
            entity.writeTo(output);
        } finally {
            if(output != null) {
                try {
                    output.close();
                } catch(IOException ex) {
                    // do nothing
                }
            }
        }
    }

    /**
     * Returns null rather than an empty list when the request or body read fails, and
     * checkSpursUpdates maps that to EMPTY.
     */
    public static List fetchManifest(String url, int coreVersion) {
        try {
            String manifestJson = EntityUtils.toString(httpGet(url).getEntity());
            return SpursManifestEntry.parseManifest(manifestJson);
        } catch(IOException ex) {
            Logger.warn("could not get defs manifest", ex);
            return null;
        }
    }

    /**
     * Builds a new client for each request, with 30 s connect, pool-wait and read timeouts and at
     * most 4 connections. The response is returned with its body unread; callers consume it
     * through getEntity.
     */
    private static HttpResponse httpGet(String url) throws IOException {
        HttpResponse response = null;
        DefaultHttpClient client;
        HttpGet request;
        HttpParams params = new BasicHttpParams();
        final int TIMEOUT_CONNECTION_MS = 30000;
        final int TIMEOUT_SOCKET_MS = 30000;
        ConnManagerParams.setTimeout(params, TIMEOUT_CONNECTION_MS);
        ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(4));
        ConnManagerParams.setMaxTotalConnections(params, 4);        
        HttpConnectionParams.setSoTimeout(params, TIMEOUT_CONNECTION_MS);        
        HttpConnectionParams.setTcpNoDelay(params, true);        
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_CONNECTION_MS);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT_SOCKET_MS);
        HttpConnectionParams.setSocketBufferSize(params, 8192);        
        client = new DefaultHttpClient(params);
        request = new HttpGet(url);

        response = client.execute(request);
        return response;
    }

    private LoadListener listener;
    /**
     * Installed core; its parent directory is what SD card and SPURS patches are applied to.
     */
    private File coreFile;
}
