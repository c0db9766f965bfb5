/*
 * Base for SSH transport messages: each carries an integer type code and a numeric id, and its
 * writeTo overloads emit only the type code as one byte. Reading is dispatched reflectively.
 * readFrom looks up a public method on the given class by READ_METHOD_NAME and the parameter types
 * built in the static block, invokes it with a null receiver and casts the result to Message.
 * Every failure is converted into a TransportException.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class Message
{
    protected final int type;
    /**
     * The constructor sets this to 0, and only setId changes it afterwards.
     */
    protected long id;
    public static int flowState;

    // Reads a message by invoking the static read method of the given message class.
    public static Message readFrom(InputStream is, Class cl)
        throws TransportException
    {
        try
        {
            Method method = cl.getMethod(READ_METHOD_NAME, readParameterTypes);
            // The null receiver means the looked-up method must be static. An instance method
            // makes invoke throw NullPointerException, and a result of the wrong type fails the
            // cast; the general catch wraps both.
            return (Message)method.invoke(null, new Object[]{is});
        }
        catch (InvocationTargetException invocationTargetException)
        {
            // The method's own exception is unwrapped so callers see it as the cause. A thrown
            // Error keeps the InvocationTargetException as the cause instead.
            Throwable ex = invocationTargetException.getTargetException();
            throw new TransportException(ex instanceof Exception ? 
                                         (Exception)ex : 
                                         invocationTargetException);
        }
        catch (Exception ex)
        {
            throw new TransportException(ex);
        }
    }

    public static Message readFrom(SshReader reader, Class cl)
        throws TransportException
    {
        try
        {
            Method method = cl.getMethod(READ_METHOD_NAME, readParameterTypes);
            return (Message)method.invoke(null, new Object[]{reader});
        }
        catch (InvocationTargetException invocationTargetException)
        {
            Throwable ex = invocationTargetException.getTargetException();
            throw new TransportException(ex instanceof Exception ? 
                                         (Exception)ex : 
                                         invocationTargetException);
        }
        catch (Exception ex)
        {
            throw new TransportException(ex);
        }
    }

    protected Message(int type)
    {
        id = 0;
        this.type = type;
    }

    public int getType()
    {
        return type;
    }

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public void writeTo(OutputStream os) throws IOException
    {
        Preconditions.checkNotNull(os);
        SshByte.writeIntTo(type, os);
    }

    public void writeTo(SshWriter writer)
        throws IOException
    {
        Preconditions.checkNotNull(writer);
        writer.writeByte(type);
    }
    
    static
    {
        readParameterTypes = (new Class[]{InputStream.class});
    }

    private static final String READ_METHOD_NAME = "".intern();
    private static final Class readParameterTypes[];

}
