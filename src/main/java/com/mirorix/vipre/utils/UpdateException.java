/*
 * Checked exception that UpdateChecker uses to report update failures, with a message and
 * optionally the underlying cause.
 */
package com.mirorix.vipre.utils;

public class UpdateException extends Exception 
{

    public UpdateException() 
    {
        super();
    }

    public UpdateException(String detailMessage) 
    {
        super(detailMessage);
    }

    public UpdateException(String detailMessage, Throwable throwable) 
    {
        super(detailMessage, throwable);
    }

}
