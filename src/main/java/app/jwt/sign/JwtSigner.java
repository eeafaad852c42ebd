/*
 * Implements JwtSignable with a SHA-256 digest, the algorithm name RS256, and a SigningKey that
 * writes the signature.
 */
package app.jwt.sign;

import d.a.d.m.asn1.ext.Describable;
import d.a.d.m.stream.BufferWriter;
import app.data.model.stream.Digests;
import app.hash.model.SigningKey;

import java.io.IOException;
import java.io.OutputStream;

public final class JwtSigner<Hash extends BufferWriter & Describable> implements JwtSignable {
  private final SigningKey key;
  private final Hash hash;
  private final String algorithm;
  
  private JwtSigner(SigningKey key, Hash hash, String algorithm) {
    
    this.key = key;
    this.hash = hash;
    this.algorithm = algorithm;
  }
  
  public static final JwtSigner<?> create(SigningKey key) {
    // The same digest instance is returned by hashFunction and passed to key.sign. This is how the
    // bytes hashed by JwtEncoder reach the key.
    Digests.Sha256Digest hash = new Digests.Sha256Digest();
    return new JwtSigner<>(key, hash, "RS256");
  }
  
  @Override
  public final BufferWriter hashFunction() {
    return this.hash;
  }
  
  @Override
  public final String algorithmName() {
    return this.algorithm;
  }
  
  @Override
  public final void writePayload(OutputStream out) throws IOException {
    this.key.sign(this.hash, out);
  }
}
