/*
 * Keeps one account's login state: credentials, the current user, the login time and
 * subclass-defined extra data, stored as an XML document. The document lives in a SecureEntry
 * named after the account, and load falls back to an encrypted session file of the same name when
 * the entry yields nothing. persist writes the document back through this object's write and
 * writeTo. After a successful store, persist deletes the fallback file if the data came from it.
 * Subclasses supply loadExtra, writeExtra and onUserChanged. isSessionValid and logout use the
 * credentials field directly, so load or getCredentials must run first.
 */
package api.crypto.request;

import android.content.Context;

import app.KeySource;
import app.core.StringUtils;
import app.core.storage.StorageLocation;
import app.data.model.ClassNames;
import app.data.model.DebugLog;
import app.data.model.FileUtils;
import app.data.model.IoUtils;
import app.data.model.ResourceContext;
import app.data.model.ResourceContext.ContextHolder;
import app.data.model.ResourceContext.ContextProvider;
import app.data.model.XmlDocumentFile;
import app.data.model.XmlNodeWriter;
import app.data.model.XmlUtil;
import app.hash.model.CipherBuilder;
import app.data.model.crypto.cipher.CipherMode;
import app.data.model.crypto.cipher.CryptParams;
import app.data.model.crypto.cipher.KeySize;
import app.data.model.crypto.cipher.PaddingMode;
import app.hash.model.SecureStore.SecureEntry;
import app.model.DomWriter;
import app.model.StreamWriter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public abstract class LoginSession<User extends UserInfo> implements DomWriter, StreamWriter<OutputStream>
{

    /**
     * Fallback session file in internal storage. Its writeTo is empty, so this class only loads
     * and deletes the file.
     */
    private static final class SessionFile
            extends XmlDocumentFile
    {

        private static final StorageLocation storageLocation = StorageLocation.stInternalSd;

        SessionFile(String fileName)
        {
            super("apiLoginData", fileName, storageLocation);
            setCrypted(true);
        }

        @Override
        protected final Document readCrypted(Context context, File file)
        {
            // Decrypts the whole file with the session cipher and the context-dependent key and
            // IV, then parses the resulting bytes. When decryption returns null, a null stream is
            // handed to XmlUtil.parse.
            byte[] data = LoginSession.getCipher().decrypt(FileUtils.readBytes(file),
                    LoginSession.getCipherParams().keyFor(context), LoginSession.getCipherParams().ivFor(context));
            ByteArrayInputStream bs = (data != null ? new ByteArrayInputStream(data) : null);
            Document doc = XmlUtil.parse(bs);
            IoUtils.closeQuietly(bs);
            return doc;
        }

        @Override
        public final void writeTo(Document doc, Node node)
        { // nothing to write
        }

        final Document loadFromFile(Context context)
        {
            return load(context);
        }

    }

    /**
     * Login name plus password. The password is held only in encrypted form and is decrypted on
     * demand, using key parameters separate from the session's.
     */
    public final static class Credentials
            extends XmlNodeWriter
    {

        private static final CipherBuilder getCipher()
        {
            return LoginSession.getCipher();
        }

        private static CryptParams cipherParams = null;

        /**
         * Built lazily once and shared by all Credentials. The parameters combine the fixed values
         * shown with parts taken from KeySource.
         */
        private static final CryptParams getCipherParams()
        {
            if (cipherParams == null)
                cipherParams =
                        new CryptParams(CipherMode.cmCBC, KeySize.ks256, PaddingMode.pmPKCS7,
                                "HhognBcZpRoyON5rP8yHKGNQhUOURa7wrw4N5Hpqm+s=", "q5I0uug2a83xK7rEstSLsg==",
                                KeySource.credentialsKeyPart, KeySource.credentialsIvPart);
            return cipherParams;
        }

        private boolean remember = false;
        private String  login;
        private String  password;

        /**
         * remember is inferred from whether a stored password exists, so a document saved without
         * "pw" loads with remember false.
         */
        Credentials(Node root)
        {
            super();
            login = XmlUtil.getString(root, "ln");
            password = XmlUtil.getString(root, "pw");
            remember = StringUtils.isNotEmpty(password);
        }

        @Override
        public final void writeTo(Document doc, Node root)
        {
            XmlUtil.writeString(doc, root, "ln", login);
            // The password is written only when remember is set. This lets a save drop it from
            // storage while the field in memory still holds it.
            if (remember)
                XmlUtil.writeString(doc, root, "pw", password);
        }

        public final String getLogin()
        {
            return login;
        }

        /**
         * Decrypts on every call. The context supplies material for the key and IV.
         */
        public final String getPassword(Context context)
        {
            return getCipherParams().decrypt(context, getCipher(), password);
        }

        public final boolean isRemember()
        {
            return remember;
        }

        public final Credentials setLogin(String login)
        {
            this.login = login;
            // Clearing the login also clears the password. setPassword with a null or empty value
            // stores null without using the cipher, which is why a null context is acceptable
            // there.
            if (StringUtils.isEmpty(login))
                setPassword(null, null);
            return this;
        }

        public final Credentials setPassword(Context context, String password)
        {
            this.password =
                    (StringUtils.isNotEmpty(password) ? getCipherParams().encrypt(context, getCipher(),
                            password) : null);
            return this;
        }

        public final Credentials setRemember(boolean remember)
        {
            this.remember = remember;
            return this;
        }

    }

    private static CipherBuilder cipher = null;

    private static final CipherBuilder getCipher()
    {
        // Shared cipher settings for the session store and for Credentials: CBC, a 256-bit key,
        // PKCS7 padding, an IV, and standard (not URL-safe) Base64 text. It is built once on first
        // use.
        if (cipher == null)
            cipher =
                    new CipherBuilder().mode(CipherMode.cmCBC).keySize(KeySize.ks256)
                            .padding(PaddingMode.pmPKCS7).useIv(true).useBase64(true).useUrlSafe(false);
        return cipher;
    }

    private static CryptParams cipherParams = null;

    private static final CryptParams getCipherParams()
    {
        // Session-level key parameters, distinct from those Credentials uses for passwords.
        if (cipherParams == null)
            cipherParams =
                    new CryptParams(CipherMode.cmCBC, KeySize.ks256, PaddingMode.pmPKCS7,
                            "F+E8P/77L+QyFXOOxT977BzT+sEwXn3kRWzTLVUuPU4=", "U8EeSuI+rmPgZwphMzxJJw==",
                            KeySource.sessionKeyPart, KeySource.sessionIvPart);
        return cipherParams;
    }

    private final SecureEntry storage;
    private final String   storageKey;

    private final Class<User> userClass;

    private User        user;

    private Credentials credentials;
    private Date        loginDate;
    private boolean     fromFile = false;

    protected LoginSession(String accountName, Class<User> userClass)
    {
        super();
        // An account name such as "main" gives the key "main.lgn". A null or empty name leaves
        // storageKey and storage null, so load reads nothing from disk and persist does nothing.
        storageKey = (StringUtils.isNotEmpty(accountName) ? accountName + ".lgn" : null);

        this.userClass = userClass;
        storage = (storageKey != null ? new SecureEntry("apiLoginData", storageKey, true) : null);
    }

    protected abstract void loadExtra(Context context, Node root);

    protected abstract void writeExtra(Document doc, Node root);

    protected abstract void onUserChanged(User user);

    protected final void load(Context context)
    {
        if (DebugLog.enabled)
            DebugLog.log(this, "load");
        Document doc = null;
        // Reset on every load, so only a load that actually fell back to the file marks the
        // session for file cleanup on the next save.
        fromFile = false;
        if (context != null)
        {
            doc = loadDocument(context);
            if (doc == null && storageKey != null)
            {
                // The fallback file is tried only when the secure entry produced no document.
                doc = new SessionFile(storageKey).loadFromFile(context);
                fromFile = (doc != null);
            }
        }
        Node root = XmlUtil.getRoot(doc);
        root = XmlUtil.getChild(root, "d");
        // credentials is always replaced with a fresh object here, even when no document was
        // found.
        credentials = new Credentials(XmlUtil.getChild(root, "ld"));
        Node un = XmlUtil.getChild(root, "usr");
        // A user object is created through ClassNames only when a "usr" child exists; otherwise
        // user stays null, and isLoggedIn reports false.
        user = (un != null ? ClassNames.<User>newInstance(userClass) : null);
        if (user != null)
            user.loadFromXml(un);
        loginDate = XmlUtil.readDate(root, "la");
        // loadExtra may receive a null context as well as a null node when nothing was loaded.
        loadExtra(context, XmlUtil.getChild(root, "ex"));
    }

    protected final LoginSession<User> shareCredentials(LoginSession<?> source)
    {
        // The direction matters: the source session is given this session's Credentials object.
        // Afterwards both sessions hold the same instance, so a change through either affects
        // both.
        if (source != null && this != source)
            source.credentials = getCredentials();
        return this;
    }

    public final void persist(Context context)
    {
        if (context != null)
            saveToStorage(context);
    }

    public boolean isSessionValid(ContextProvider contextProvider)
    {
        boolean valid = false;
        if (user != null)
        {
            String login = credentials.getLogin();
            String pwd = credentials.getPassword(contextProvider.getContext());
            // Valid only with a user, a non-empty login, a decrypted password that is not empty,
            // and a login equal to the user's name.
            valid = (StringUtils.areNotEmpty(pwd, login) && StringUtils.equals(login, user.getName()));
        }
        return valid;
    }

    private final Document loadDocument(Context context)
    {
        return (storage == null ? null : XmlUtil.parse(storage.read(context)));
    }

    public final LoginSession<User> logout(ContextHolder holder)
    {
        return logout(holder.getThreadSafeContext());
    }

    public LoginSession<User> logout(ResourceContext threadSafeContext)
    {
        if (DebugLog.enabled)
            DebugLog.log(this, "logout");
        // setUser(null) clears loginDate and calls onUserChanged before the password is dropped
        // and the state saved. The login name is kept.
        setUser(null);
        credentials.setPassword(null, null);
        persist(threadSafeContext.getContext());
        return this;
    }

    public final LoginSession<User> setUser(User value)
    {
        user = value;
        // Setting a user stamps the current time as the login date, and clearing it removes the
        // date. onUserChanged runs in both cases.
        if (value != null)
            touchLoginDate();
        else
            loginDate = null;
        onUserChanged(value);
        return this;
    }

    public LoginSession<User> touchLoginDate()
    {
        loginDate = new Date();
        return this;
    }

    private final void saveToStorage(Context context)
    {
        // this is handed to storage.write as the StreamWriter. The fallback file is deleted only
        // when the write reports success and the data was loaded from that file.
        if (storage != null)
        {
            // once stored, the file read as fallback is no longer needed
            if (storage.write(context, this) && fromFile && storageKey != null)
            {
                fromFile = false;
                new SessionFile(storageKey).delete(context);
            }
        }
    }

    @Override
    public final void write(OutputStream stream)
            throws IOException
    {
        XmlUtil.DocumentNode dn = XmlUtil.newDocumentNode();
        Document doc = dn.getDocument();
        // A missing document is reported as an IOException instead of writing nothing to the
        // stream.
        if (doc == null)
            throw new IOException("ndRoot not found");
        writeTo(doc, dn.getNode());
        XmlUtil.writeDocument(doc, stream, false, false);
    }

    @Override
    public final void writeTo(Document doc, Node root)
    {
        if (DebugLog.enabled)
            DebugLog.log(this, "save");
        // Everything is written under a "d" child, the path load reads back: "ld" for credentials,
        // "usr" for the user, "la" for the login date and "ex" for subclass data.
        root = XmlUtil.addChild(doc, root, "d");
        XmlNodeWriter.writeChild(doc, root, "ld", credentials);
        XmlNodeWriter.writeChild(doc, root, "usr", user);
        XmlUtil.addDate(doc, root, "la", loginDate);
        writeExtra(doc, XmlUtil.addChild(doc, root, "ex"));
    }

    public final User getUser()
    {
        return user;
    }

    public final boolean isLoggedIn()
    {
        return user != null;
    }

    public final Credentials getCredentials()
    {
        // Creates empty credentials on first use, so callers get an object even before any load.
        if (credentials == null)
            credentials = new Credentials(null);
        return credentials;
    }

    protected final Date getLoginDate()
    {
        return loginDate;
    }

}
