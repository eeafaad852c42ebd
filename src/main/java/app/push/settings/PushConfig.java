/*
 * Collects push service settings from XML attributes: an app ID, an optional third-party URL, a
 * Base64 secret and a raw resource holding an encrypted signing key. When finish runs, the secret
 * is decrypted with the cipher chosen from the crypt attribute, or a default one, and an empty URL
 * becomes null. load then reads the raw resource, decrypts it with that same cipher, and parses
 * the result as TLV into a SigningKey, reporting any failure as IOException.
 */
package app.push.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Base64;

import app.data.model.FileUtils;
import app.data.model.XmlResourceReader;
import app.lib.core.model.hash.ChainedCipher;
import app.hash.model.SigningKey;
import app.lib.core.model.hash.cipher.ByteCipher;
import app.lib.core.model.hash.cipher.CipherWrapper;
import app.lib.core.model.hash.cipher.FirstStage;
import app.lib.core.model.hash.cipher.SecondStage;
import app.io.tlv.TlvReader;

import java.io.IOException;


public final class PushConfig implements XmlResourceReader.ValueSource
{
    /** push ID */
    @SuppressLint("Range")
    private String appId = "";
    /** secret (Base64 in the XML, decrypted once parsing has finished) */
    private byte[] secret;
    /** URL of third party push service */
    private String thirdPartyUrl;
    /** cipher */
    private ByteCipher cipher;
    /** encrypted RSA key resource */
    private int rsaKeySize;

    PushConfig()
    {
        cipher = null;
        rsaKeySize = 0;
        secret = null;
        thirdPartyUrl = null;
    }

    private static final ByteCipher newCipher()
    {
        return new ChainedCipher(FirstStage.create(), SecondStage.create());
    }

    /**
     * Wraps a fresh chained cipher with the key text from the crypt attribute; the other arguments
     * are fixed.
     */
    private static final ByteCipher createCipher(final String key)
    {
        return CipherWrapper.wrap(newCipher(), "cno2xwc5pFaAflYz3pgBxWf5ROly99OlpFYA50ri2LXu", 3, key, false, 0);
    }

    /**
     * Falls back to a plain chained cipher when no crypt attribute set one, and caches it so
     * finish and readConfig decrypt with the same instance.
     */
    private final ByteCipher getCipher()
    {
        if (cipher == null)
            cipher = newCipher();
        return cipher;
    }

    /**
     * Synchronized, so concurrent load calls read and decode the key one at a time.
     */
    private final synchronized SigningKey readConfig(final Context context)
            throws IOException
    {
        final SigningKey.Builder builder = new SigningKey.Impl.ImplBuilder();
        // The rsa attribute's resource ID names the raw resource; its whole content is decrypted
        // before the TLV reader fills the builder.
        TlvReader.parse(getCipher().decrypt(FileUtils.requireRawResource(context, rsaKeySize)), true, builder);
        return builder.build();
    }

    @Override
    public final void finish()
    {
        // Replaces the Base64-decoded bytes with their decrypted form, so getSecret afterwards
        // returns the decrypted bytes.
        if (secret != null)
            secret = getCipher().decryptSecret(secret);
        if ((thirdPartyUrl != null) && thirdPartyUrl.isEmpty())
            thirdPartyUrl = null;
    }

    public final String getAppId()
    {
        return appId;
    }

    public final byte[] getSecret()
    {
        // Without a secret attribute an empty array is created and kept, so callers never receive
        // null.
        if (secret == null)
            secret = new byte[0];
        return secret;
    }

    public final String getThirdPartyUrl()
    {
        return thirdPartyUrl;
    }

    @Override
    public final boolean onNode(final XmlResourceReader xml, final int name)
    {
        // Each recognised attribute fills one field and returns true; other attributes and
        // non-attribute nodes return false.
        if (xml.isAttributeAt(name)) {
            if (xml.isAttributeNamed("id"))
                appId = xml.currentAttribute().toString();
            else if (xml.isAttributeNamed("crypt"))
                cipher = createCipher(xml.currentAttribute().toString());
            else if (xml.isAttributeNamed("rsa"))
                rsaKeySize = xml.currentAttribute().getResourceIdOfType(9);
            else if (xml.isAttributeNamed("secret"))
                secret = Base64.decode(xml.currentAttribute().toString(), Base64.DEFAULT);
            else if (xml.isAttributeNamed("thirdPartyUrl"))
                thirdPartyUrl = xml.currentAttribute().toString();
            else
                return false;
            return true;
        }
        return false;
    }

    /**
     * Reads the signing key; failures are thrown as {@link IOException}.
     */
    public final SigningKey load(final Context context) throws IOException
    {
        // IOExceptions pass through unchanged. Any other failure is wrapped, so callers see a
        // single exception type.
        try {
            return readConfig(context);
        } catch (final IOException e) {
            throw e;
        } catch (final Exception e) {
            throw new IOException(e);
        }
    }

}
