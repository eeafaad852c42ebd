/*
 * Supplies what JwtEncoder needs to sign: a hash that receives the signed text, the header's alg
 * name, and the writer of the signature bytes.
 */
package app.jwt.sign;

import d.a.d.m.stream.BufferWriter;

import java.io.IOException;
import java.io.OutputStream;

public interface JwtSignable {
  BufferWriter hashFunction();
  String algorithmName();
  void writePayload(OutputStream out) throws IOException;
}
