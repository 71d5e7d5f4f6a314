package test;

import java.io.IOException;
import java.io.InputStream;

/**
 * A helpper class to implement InputStream
 * wich throws an exception
 */

class ExceptionStream extends InputStream
{
    /**
     * All three read overloads throw, so any read path on this stream fails at once.
     */
    public int read() throws IOException
    {
        throw new IOException();
    }

    public int read(byte[] b) throws IOException
    {
        throw new IOException();
    }

    public int read(byte[] b, int off, int len) throws IOException
    {
        throw new IOException();
    }
}
