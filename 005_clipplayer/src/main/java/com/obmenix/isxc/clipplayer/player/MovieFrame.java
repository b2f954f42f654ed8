/*
 * Holds one frame's bytes, read from a file. read reuses the buffer whenever it is large enough,
 * so getBytes may be longer than getLength, and callers must use getLength.
 */
package com.obmenix.isxc.clipplayer.player;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MovieFrame
{
   private byte []_bytes = null;
   private int _length = 0;

   public MovieFrame()
   {
   }

   public int getLength()
   {
      return _length;
   }

   public byte [] getBytes()
   {
      return _bytes;
   }

   public void read(File file) throws IOException
   {
      InputStream input = null;
      try
      {
         _length = (int)file.length();
         if (_length >= 0)
         {
            if (_bytes == null || _bytes.length < _length)
            {
               _bytes = new byte [_length];
            }
            input = new FileInputStream(file);
            
            // read the data
            if (_length > 0)
            {
               int num = 0;
               int count;
               // Loops because one read may return fewer bytes than asked for. It stops at end of
               // stream even if fewer than _length bytes have arrived.
               while (num < _length && (count = input.read(_bytes, num, _length - num)) != -1)
               {
                  num += count;
               }
            }
         }
      }
      finally
      {
         try
         {
            if (input != null)
            {
               input.close();
            }
         }
         catch (IOException ex)
         {
         }
      }
   }
}
