/*
 * Keeps a running long total in which each string adds the sum of the alphabet character codes
 * picked by its 5-bit groups, offset by key characters that repeat across the groups. update adds
 * to the total, getHex renders it in hex, and subclasses can reset it or restore it from hex.
 */
package app.hash.model;

import app.core.ArrayUtils;
import app.core.ByteUtils;
import app.core.HexParser;
import app.core.StringUtils;

public class HashAccumulator
{
  private final String alphabet;
  private final String key;

  private long total = 0L;

  public HashAccumulator(String alphabet, String key)
  {
    this.alphabet = StringUtils.trimToEmpty(alphabet);
    this.key = StringUtils.trimToEmpty(key);
  }
  
  // Sums the alphabet characters picked by each 5-bit group of the input, offset by the key
  private final long computeHash(String s)
  {
    s = StringUtils.trimToNull(s); 
    long hash = 0L;
    
    if(s != null)
    {
      byte[] bytes =  s.getBytes();
      // Counts the 5-bit groups, rounded up: for example, 2 bytes give 16 bits, and ceil(3.2) = 4
      // groups.
      int length = (int) Math.ceil(((double) (bytes.length * 8)) / 5); 
      
      int shift  = 0;
      int idx    = 0; 
      
      for(int i = 0; i < length; i++)
      {
        // shift runs 0, 5, 10→2, 7, 12→4, so idx moves to the next byte whenever a group would
        // start past bit 7.
        if(shift >= 8)
        {
          idx   += 1;
          shift %= 8;
        }
        
        final byte value   = ArrayUtils.getByteOrZero(bytes, idx);
        final int diff     = shift - 3; 
              byte result  = ByteUtils.slByte(value, shift);
        
        if(shift > 3)
        {
          result |= ByteUtils.slByte(
            ByteUtils.sirByte(ArrayUtils.getByteOrZero(bytes, idx + 1), 8 - diff), 3); 
        }
        
              result = ByteUtils.sirByte(result, 3);
        // The key repeats over the groups and must be non-empty, or the modulo throws
        // ArithmeticException.
        final byte  keyOffset = (byte) alphabet.indexOf(key.charAt(i % key.length()));
              int   charIndex = ByteUtils.toUnsignedIntAlt(result) + keyOffset;
        if(charIndex >= alphabet.length())
        {
          // Wraps past the end with one extra step: with 32 characters, index 35 becomes 4.
          charIndex = charIndex - alphabet.length() + 1;
        }
        final byte  hashChar = (byte) alphabet.charAt((byte) charIndex);
                    hash += (long) ByteUtils.toUnsignedIntAlt(hashChar);
        shift += 5;
      }
    }
    return hash;
  }
  
  public final void  update(String s) 
  { 
    total += computeHash(s);
  }
  protected final void reset() { total = 0L; }
  public final String  getHex() { return Long.toHexString(total); }
  
  protected final void setTotal(String s) 
  { 
    total = HexParser.parseHex(s);
  }
}
