/*
 * Collects written bytes in a fixed-size array and passes them to the wrapped stream only when the
 * array fills, a large write arrives, or flush is called. It also keeps a running count of every
 * byte handed to the write methods.
 */
package com.galraria.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SHCBufferedOutputStream extends FilterOutputStream 
{
    protected byte buf[];
    protected int  count;

    private long m_totalWritten = 0;
    
    public long totalWritten()
    {
    	return m_totalWritten;
    }

    public SHCBufferedOutputStream(OutputStream out, int size) 
    {
        super(out);
        if (size <= 0) {
            throw new IllegalArgumentException("Buffer size <= 0");
        }
        buf = new byte[size];
    }

    public SHCBufferedOutputStream(OutputStream out) 
    {
        this(out, 8192);
    }

    private void flushBuffer() throws IOException 
    {
        if (count > 0) {
            out.write(buf, 0, count);
            count = 0;
        }
    }

    public synchronized void write(int b) throws IOException 
    {
        // A full buffer is emptied before storing, so a byte is never written past the array end.
        if (count >= buf.length) 
        {
            flushBuffer();
        }
        buf[count++] = (byte)b;
        
        m_totalWritten++;
    }

    public synchronized void write(byte b[], int off, int len) throws IOException 
    {
    	// The total grows by the requested length up front, whichever path the bytes then take.
    	m_totalWritten += len;
    	
        // Pending bytes go out first to keep their order. For example, with size 8192, a
        // 10000-byte write goes straight to the wrapped stream.
        if (len >= buf.length) 
        {
            flushBuffer();
            out.write(b, off, len);
            return;
        }
        // With 8000 of 8192 used, a 300-byte write first empties the buffer, then copies.
        if (len > buf.length - count) {
            flushBuffer();
        }
        System.arraycopy(b, off, buf, count, len);
        count += len;
    }

    public synchronized void flush() throws IOException 
    {
        flushBuffer();
        out.flush();
    }
}
