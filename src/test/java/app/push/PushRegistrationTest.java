/*
 * Registers a push token against a local push service started on its default port. A fresh RSA key
 * pair's public half goes to the service, and the private half, built into a SigningKey, goes into
 * the token request's parameters. The first request fetches a server token, which is stored in
 * those parameters. The second posts the client's register body with the parameters as request
 * modifier. The service's one recorded registration is then checked for its prm claim and pf
 * field.
 */
package app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import app.core.Session;
import app.data.model.ResourceContext;
import app.download.StatusDownload;
import app.download.StringParsingDownload;
import app.download.hooks.handler.FailureHandler;
import app.download.hooks.handler.ResponseHandler;
import app.download.hooks.request.PostBody;
import app.hash.model.SigningKey;
import app.io.tlv.TlvReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.List;

import stub.push.PushService;

/**
 * A new FCM token goes through GenerateToken and RegisterPushToken of the push stand-in, which
 * checks the RS256 JWT's claims and signature. The push config's own key stays encoded, so the
 * test signs with a key pair of its own, read by the app's key builder.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

	@After
	public void tearDown() {
		// Runs after each test, also after a failed assertion, so the service's port is free for
		// the next one.
		PushService.stop();
	}

	@Test
	public void newTokenIsRegisteredUnderAcceptedJwt() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		// A new pair is generated on each run, so no key material has to be kept with the test.
		KeyPair pair = generator.generateKeyPair();
		PushService.start(PushService.DEFAULT_PORT);
		PushService.setPublicKey(pair.getPublic());
		SigningKey key = TlvReader.parse(new ByteArrayInputStream(pair.getPrivate().getEncoded()), true, new SigningKey.Impl.ImplBuilder()).build();

		// Granted up front because both downloads below open network connections.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		ResourceContext context = new ResourceContext(RuntimeEnvironment.getApplication());
		FcmManager.PushClient client = FcmManager.createClient(context);
		client.setToken("fcm-token-1");
		client.setPushMode(2);
		// The same body serves twice: as response and failure handler of the token request, and as
		// the post body of the register request.
		PostBody body = client.buildRegisterRequest(context, true, "fcm-token-1");
		Session session = new Session();

		TokenRegistrationRequest params = new TokenRegistrationRequest("fcm-token-1", 0, key);
		// The intersection cast needs body to implement both ResponseHandler and FailureHandler;
		// otherwise it throws ClassCastException at runtime.
		StringParsingDownload.StringDownload generate = PushRequests.buildRegisterRequest(context, params, PushRequests.subjectKey(context), null, (ResponseHandler & FailureHandler) body);
		assertTrue(generate.executeWithoutResult(session));
		// The token returned by the first request goes into params, which the register request
		// then applies as request modifier.
		params.setServerToken(generate.get());

		StatusDownload.BooleanDownload register = new StatusDownload.BooleanDownload(context);
		// The URL names port 8084 on the loopback address, so it reaches the service only if
		// DEFAULT_PORT is 8084.
		register.setUrl("http://127.0.0.1:8084/Webservice/V1/RegisterPushToken").setPostBody(body).addRequestModifier(params);
		assertTrue(register.executeWithoutResult(session));
		assertEquals(200, register.getResponseCode());

		List<PushService.Registration> registrations = PushService.registrations();
		// Exactly one registration is expected, so the token request must not register anything by
		// itself.
		assertEquals(1, registrations.size());
		assertEquals("CLIENT_CREATE", registrations.get(0).claims.get("prm"));
		assertEquals("Android", registrations.get(0).body.get("pf"));
	}
}
