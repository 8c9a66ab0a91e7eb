/*
 * Parses the update service's JSON manifest into the version, download URL and SHA-1 hash that
 * UpdateChecker reads; the release date and size are stored but have no getters.
 */
package com.mirorix.vipre.utils;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManifest 
{
    private final VersionNumber version;
    private final String url;
    private final String sha1;
    @SuppressWarnings("unused")
    private final String releasedAt;
    @SuppressWarnings("unused")
    private final long size;

    public UpdateManifest(JSONObject json) throws ParseException, JSONException 
    {
        // All five keys must be present, so a manifest lacking only released_at or size is still
        // rejected.
        if (!json.has("version") || !json.has("url") || !json.has("released_at")
            || !json.has("sha1") || !json.has("size")) 
        {
            throw new JSONException("invalid response received");
        }
        
        // A malformed version string throws ParseException; a non-numeric size throws
        // JSONException.
        this.version = VersionNumber.parse(json.getString("version"));
        this.url = json.getString("url");
        this.releasedAt = json.getString("released_at");
        this.sha1 = json.getString("sha1");
        this.size = json.getLong("size");
    }

    public VersionNumber getVersion() 
    {
        return version;
    }

    public String getUrl() 
    {
        return url;
    }

    public String getSha1() 
    {
        return sha1;
    }
}
