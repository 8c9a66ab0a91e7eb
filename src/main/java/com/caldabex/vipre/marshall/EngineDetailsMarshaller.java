/*
 * Makes a deep copy of a serializable object by writing it with Java serialization into an
 * in-memory buffer and reading it straight back. The result is returned as an EngineDetails.
 */
package com.caldabex.vipre.marshall;

import android.util.Log;

import com.caldabex.vipre.common.EngineDetails;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class EngineDetailsMarshaller
{
    
    /**
     * Returns null when the round trip fails, and throws ClassCastException if the copied object
     * is not an EngineDetails.
     */
    public static EngineDetails deepCopy( Serializable obj )
    {
        return (EngineDetails)roundTrip(obj);
    }
    
    
    private static Object roundTrip( Serializable obj )
    {
        Object result = null;
        
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(baos);
            out.writeObject(obj);
            // Closing flushes the object stream, so toByteArray below holds the complete
            // serialized data.
            out.close();
            
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(baos.toByteArray()));
            result = in.readObject();
            in.close();
        }
        catch(IOException ioEx)
        {
            Log.d("MarshallEngineDetails", ioEx.getMessage());
        }
        catch(ClassNotFoundException cnfEx)
        {
            Log.d("MarshallEngineDetails", cnfEx.getMessage());
        }

        return result;
    }
    
}
