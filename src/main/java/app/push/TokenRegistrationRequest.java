/*
 * Describes one token registration that signs both its request body and its connection's
 * authorization header. The constructor's index picks one of three type names. setServerToken must
 * be called first, because serialize refuses to run without a server token. serialize writes the
 * claim fields and a tkn value, which is an HMAC over bytes built from the same values plus the
 * configured secret.
 */
package app.push;

import app.core.ArrayUtils;
import app.core.ByteUtils;
import app.core.StringUtils;
import d.a.d.m.stream.BufferOutputStream;
import app.data.model.BufferedWriterStream;
import app.data.model.ClassNames;
import app.data.model.Collector;
import app.data.model.EncodingWriter;
import app.data.model.JsonEncoder;
import app.data.model.ResourceContext;
import app.download.hooks.request.PostBody;
import app.download.hooks.handler.RequestModifier;
import app.hash.model.Hmac;
import app.hash.model.SigningKey;
import app.hash.model.digest.PrimaryDigest;
import app.hash.model.digest.SecondaryDigest;
import app.jwt.sign.JwtEncoder;
import app.jwt.sign.JwtSignable;
import app.jwt.sign.JwtSigner;
import app.push.settings.AppConfig;
import app.push.settings.PushConfig;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.security.SecureRandom;

final class TokenRegistrationRequest implements JsonEncoder.JsonSerializer<ResourceContext>, RequestModifier, PostBody 
{
	
	/**
	 * The encoder for the rnd field is built lazily on first use and then shared by every
	 * instance.
	 */
	private static EncodingWriter.Encoder<byte[]>	gzipWriter = null;
	
	
	private final String	appKey;
	private final String	type;
	
	
	
	private String				serverToken	= null;
	
	private final SigningKey	credentials;
	
	
	
	
	
	private static final String[]	typeNames	=
			new String[] { "CLIENT_CREATE", "CLIENT_UPDATE", "3RD_PARTY_UPDATE_USER" };
	

	
	/**
	 * Only 0, 1 and 2 are valid; for example, 1 selects CLIENT_UPDATE, and any other value throws
	 * ArrayIndexOutOfBoundsException.
	 */
	TokenRegistrationRequest(String appKey, int categoryType, SigningKey signingKey)
	{
		this.appKey = appKey;
		
		type = typeNames[categoryType];
		
		this.credentials = signingKey;
	}



	/**
	 * A new signer is created on every call, so modify and writeTo each sign with their own
	 * instance built from the same key.
	 */
	private final JwtSignable getSigner()
	{
		return JwtSigner.create(this.credentials);
	}



	private static final EncodingWriter.Encoder<byte[]> getGzipWriter()
	{
		if (gzipWriter==null)
			gzipWriter = (out, rnd) -> 
			{
				BufferedWriterStream writer = new BufferedWriterStream(out, 2, 11);
				writer.write(rnd, 0, rnd.length);
				writer.close();
			};

		return gzipWriter;
	}
	
	
	@Override
	public final void modify(ResourceContext context, URLConnection connection) throws IOException 
	{
		JwtEncoder.setAuthorization(context, connection, getSigner(), this);
	}
	
	
	final String getType()
	{
		return type;
	}





	@Override
	public final String getContentType(ResourceContext context) 
	{
		// Describes the body that writeTo produces through JwtEncoder.writeSigned.
		return "text/plain; charset=utf-8";
	}


	
	

	@Override
	public final void serialize(JsonEncoder.JsonFields fields, ResourceContext context) throws IOException 
	{
		String serverToken = this.serverToken;
		
		if (StringUtils.isEmpty(serverToken))
			throw (new IOException("Server token not defined!"));
		
		String appContext = StringUtils.sanitize(ClassNames.normalize(context.getContext()));

		byte[] random = new byte[64];
		// Redraws the 64 bytes until hasNonUniformBits accepts them; the same bytes go into the
		// rnd field and into the HMAC input.
		do { (new SecureRandom()).nextBytes(random); } while (!ByteUtils.hasNonUniformBits(random));
		
		PushConfig config = AppConfig.getPushConfig(context);
		
		String appId = config.getAppId();
		
		fields
			.putInt("ver", 1)
			.putString("cat", "CLIENT")
			.putString("stk", serverToken)
			.putString("app", appContext)
			.putString("id", appId)
			
			.putString("cmp", "Android")
			.putString("typ", "FCM")
			
			.putBytes(random, "rnd", getGzipWriter())
			.putString("prm", type);

		Hmac hmac = new Hmac(PrimaryDigest.instance(), SecondaryDigest.instance()).configure().setLength(11);
		
		byte[] secret = config.getSecret();
		
		Charset charset = StringUtils.charsetOf(StringUtils.defaultCharset);
		
		Collector	collector = new Collector.ByteCollector();
		OutputStream	os = new BufferOutputStream(collector);
		OutputStreamWriter	writer = new OutputStreamWriter(os, charset);
		
		writer.write(appContext);
		// Flushing before each raw write keeps the writer's buffered characters ahead of the raw
		// bytes; without it the byte order, and therefore tkn, would change.
		writer.flush();

		os.write(secret);
		
		writer.write("FCM");
		writer.write("Android");
		
		writer.write(serverToken);
		writer.flush();
		
		// random sequence (64 byte)
		os.write(random);

		writer.write(appId);

		writer.write(type);

		writer.close();
		
		
		// In order, the buffer holds appContext, secret, FCM, Android, serverToken, the random
		// bytes, appId and type.
		byte[] tokenInputBytes = collector.toByteArray();
		
		// Only two slices of this buffer, at offsets 0 and 32, are fed to the HMAC.
		hmac.update(ArrayUtils.copyOfRangeBytes(tokenInputBytes, 0, 32), false);
		hmac.updateWith(ArrayUtils.copyOfRangeBytes(tokenInputBytes, 32, 16), false);
		
		fields.putString("tkn", hmac.encode(StringUtils.toBytes(this.appKey, charset)));
	}

	
	
	
	final void setServerToken(String token)
	{
		this.serverToken = token;
	}





	@Override
	public final void writeTo(ResourceContext context, OutputStream output)
			throws IOException
	{
		JwtEncoder.writeSigned(context, output, getSigner(), this);
	}
}
