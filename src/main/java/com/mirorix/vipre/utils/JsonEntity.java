/*
 * Wraps a JSONObject's string form as a UTF-8 HTTP string entity labelled as JSON. It can be built
 * only through the static create method.
 */
package com.mirorix.vipre.utils;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class JsonEntity extends StringEntity
{
    private JsonEntity(String jsonString) throws UnsupportedEncodingException
    {
        super(jsonString, "UTF8");
        // Sets the Content-Type header so the body is sent as application/json with its charset.
        setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json; charset=UTF-8"));
    }

    private JsonEntity(JSONObject json) throws UnsupportedEncodingException
    {
        this(json.toString());
    }

    static public JsonEntity create(JSONObject json) throws UnsupportedEncodingException
    {
        return new JsonEntity(json);
    }
}
