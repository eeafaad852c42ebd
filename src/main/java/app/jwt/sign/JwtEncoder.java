/*
 * Writes a JSON Web Token in four parts: a Base64 header naming the signable's algorithm with type
 * JWT, a dot, the Base64 serialized data, then a dot and the Base64 signature. The first three
 * parts pass through a tee stream or writer that copies every byte both to the output and to the
 * signable's hash function. This way the hash sees exactly the encoded header.payload text. After
 * the tee is closed, the second dot and the signature go straight to the output, and the signable
 * writes the signature from that hash. setAuthorization places the result after "Bearer " in an
 * Authorization request header.
 */
package app.jwt.sign;

import android.util.Base64OutputStream;

import app.core.StringUtils;
import app.data.model.DecodingWriterStream;
import app.data.model.FlushingWriterStream;
import app.data.model.IoUtils;
import app.data.model.JsonEncoder;
import app.data.model.BufferedWriterStream;
import d.a.d.m.stream.BufferOutputStream;
import d.a.d.m.stream.BufferWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URLConnection;
import java.nio.charset.Charset;

public final class JwtEncoder {
  /**
   * Header fields are written in the order alg then typ; alg comes from JwtSignable.algorithmName.
   */
  private static final JsonEncoder.JsonSerializer<JwtSignable> HEADER_WRITER = new JsonEncoder.JsonSerializer<JwtSignable>() {
    @Override
    public final void serialize(JsonEncoder.JsonFields fields, JwtSignable signable) throws IOException {
      fields.put("alg", signable.algorithmName()).put("typ", "JWT");
    }
  };
  
  /**
   * Character-side tee: each byte block is written to the hash before DecodingWriterStream turns
   * it into text for the writer.
   */
  private static final class Base64SigningWriter extends DecodingWriterStream {
    private final OutputStream digestWriter;
    
    Base64SigningWriter(Writer writer, BufferWriter hash, Charset charset, int mode) {
      super(writer, mode, charset);
      this.digestWriter = new BufferOutputStream(hash);
    }
    
    @Override
    protected final void flushBuffer() {
      try {
        super.flushBuffer();
        this.digestWriter.close();
        
      }
      catch (Throwable t) {
        // Lets the checked IOException escape from overrides that do not declare it.
        throw rethrow(t);
      }
    }
    
    @Override
    public final void flush() {
      try {
        super.flush();
        this.digestWriter.flush();
        
      }
      catch (Throwable t) {
        throw rethrow(t);
      }
    }
    
    @Override
    public final void write(byte[] buffer, int offset, int length) throws IOException {
      // The hash is written first, then the output, so both receive the same bytes in the same
      // order.
      this.digestWriter.write(buffer, offset, length);
      super.write(buffer, offset, length);
    }
    
    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
    }
  }
  
  public static final <Data> void writeSigned(Data data, OutputStream out, JwtSignable signable, JsonEncoder.JsonSerializer<Data> serializer) throws IOException {
    
    Charset utf8 = StringUtils.CharsetOption.ctUtf8.getCharset();
    int closeMode = 2;
    Base64SigningStream digest = new Base64SigningStream(out, signable.hashFunction(), closeMode);
    JsonEncoder encoder = new JsonEncoder();
    // Each JSON part gets a fresh Base64 writer on the tee, so each part is encoded on its own.
    encoder.encode(signable, base64Writer(digest, utf8), HEADER_WRITER);
    byte[] separator = StringUtils.toBytes(".", utf8);
    // The separator between header and payload goes through the tee, so it is part of the hashed
    // text.
    digest.write(separator);
    encoder.encode(data, base64Writer(digest, utf8), serializer);
    // After the tee is closed, later writes go to out directly and are not hashed.
    digest.close();
    out.write(separator);
    // Uses the same flags as base64Writer.
    OutputStream signatureStream = new Base64OutputStream(out, 27);
    // Called last, once the hash has received all header.payload bytes.
    signable.writePayload(signatureStream);
    signatureStream.close();
  }
  
  public static final <Data> void writeSignedTo(Data data, Writer writer, JwtSignable signable, JsonEncoder.JsonSerializer<Data> serializer) throws IOException {
    
    Charset utf8 = StringUtils.CharsetOption.ctUtf8.getCharset();
    Base64SigningWriter digest = new Base64SigningWriter(writer, signable.hashFunction(), utf8, 2);
    JsonEncoder encoder = new JsonEncoder();
    encoder.encode(signable, base64Writer(digest, utf8), HEADER_WRITER);
    byte[] separator = StringUtils.toBytes(".", utf8);
    digest.write(separator);
    encoder.encode(data, base64Writer(digest, utf8), serializer);
    digest.close();
    // Char 46 is the '.' that separates the signed text from the signature. It is written to the
    // writer directly, so it is not hashed.
    writer.write(46);
    FlushingWriterStream payload = new BufferedWriterStream(writer, 2, 11);
    signable.writePayload(payload);
    payload.close();
  }
  
  public static final <Data> void setAuthorization(Data data, URLConnection connection, JwtSignable signable, JsonEncoder.JsonSerializer<Data> serializer) throws IOException {
    
    // "Bearer " is written first so the whole header value is built in one buffer.
    StringWriter out = new StringWriter();
    out.write("Bearer ");
    writeSignedTo(data, out, signable, serializer);
    connection.setRequestProperty("Authorization", out.toString());
    out.close();
  }
  
  /**
   * The token is appended as given, with no encoding.
   */
  public static final void setBearerToken(URLConnection connection, String token) {
    String prefix = "Bearer ";
    connection.setRequestProperty("Authorization", prefix + token);
  }
  
  private static final Writer base64Writer(OutputStream out, Charset charset) {
    // Base64 flags: NO_PADDING | NO_WRAP | URL_SAFE | NO_CLOSE
    int flags = 27;
    return new OutputStreamWriter(new Base64OutputStream(out, flags), charset);
  }
  
  private static final class Base64SigningStream extends IoUtils.CloseControlStream {
    private final OutputStream digestStream;
    
    Base64SigningStream(OutputStream target, BufferWriter hash, int mode) {
      super(target, mode);
      this.digestStream = new BufferOutputStream(hash);
    }
    
    @Override
    protected final void flushOnClose() throws IOException {
      super.flushOnClose();
      this.digestStream.close();
    }
    
    @Override
    public final void flush() throws IOException {
      super.flush();
      this.digestStream.flush();
    }
    
    @Override
    public final void write(int value) throws IOException {
      // Each byte goes to the hash before the wrapped stream, the same order as the writer
      // variant.
      this.digestStream.write(value);
      this.out.write(value);
    }
    
    @Override
    public final void write(byte[] buffer) throws IOException {
      write(buffer, 0, buffer.length);
    }
    
    @Override
    public final void write(byte[] buffer, int offset, int length) throws IOException {
      this.digestStream.write(buffer, offset, length);
      this.out.write(buffer, offset, length);
    }
  }
}
