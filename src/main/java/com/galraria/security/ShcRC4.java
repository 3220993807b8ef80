package com.galraria.security;

public class ShcRC4
{
  private byte m_state[] = new byte[256];

  private int  m_i = 0, m_j = 0;

  private void swap(int i1,int i2)
  {
    byte b = m_state[i1];
    m_state[i1] = m_state[i2];
    m_state[i2] = b;
  }//swap

  private byte next()
  {
    m_i = (m_i + 1) & 0xFF;
    m_j = (m_j + m_state[m_i]) & 0xFF;

    swap(m_i,m_j);

    return m_state[(m_state[m_i] + m_state[m_j]) & 0xFF];
  }//next

/** Creates RC4 object and sets streams key
*/
  public ShcRC4(byte[] key)
  {
    reset(key);
  }//ShcRC4()

/** Resets the cipher state and sets streams key

  @param key RC4 key
*/
  public void reset(byte[] key)
  {
    int  keylen = key.length;
    int  i,j;
    byte tmp;

    for (i = 0;i < 256; i++)
      m_state[i] = (byte)i;

    for (i = 0, j = 0; i < 256; i++)
    {
      j = ((j + key[i%keylen] + m_state[i]) & 0xFF);

      tmp = m_state[i];
      m_state[i] = m_state[j];
      m_state[j] = tmp;
    }//for 

    m_i = m_j = 0;
  }//reset()

/** Processes block of data.

  RC4 works with stream cipher, so objects with the same key will be
  synchronized. Object stores state between blocks, so, to ensure
  success decrypting process, send all data in the order that has been
  encoded. 

  @param in input data
  @param off offset of the first byte to process
  @param len number of bytes to process
  @return processed data
  @see #block(byte[]) 
*/
  public byte[] block(byte[] in,int off,int len)
  {
    byte[] out = new byte[len];
    for(int i=0;i<len;i++)
      out[i] = (byte)(in[off+i]^next()); 
    return out;
  }//block

/** Processes block of data.

  @param in input data
  @return processed data
  @see #block(byte[],int,int)
*/
  public byte[] block(byte[] in)
  {
    return block(in,0,in.length);
  }//block
  
}//ShcRC4
