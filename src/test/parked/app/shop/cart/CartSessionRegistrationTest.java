package app.shop.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import api.crypto.request.ReaderConstants;
import app.data.model.ResourceContext;
import app.shop.cart.view.EmptyCartPage;
import stub.service.ConnectService;

@RunWith(RobolectricTestRunner.class)
public class CartSessionRegistrationTest {

	@Before
	public void start() throws Exception {
		ConnectService.start(ConnectService.DEFAULT_PORT);
	}

	@After
	public void stop() {
		ConnectService.stop();
	}

	@Test
	public void registrationSendsTheUserAndReadsTheAnswer() {
		Application app = RuntimeEnvironment.getApplication();
		ResourceContext context = new ResourceContext(app);
		CartSession session = new CartSession(context);
		session.queryWithMember(context, true);
		session.getUser().setName("anna").setValue("secret1");
		session.getUser().getProfile().setSurname("Muster");
		AtomicReference<Boolean> answered = new AtomicReference<>();
		ReaderConstants<CartSession, EmptyCartPage> task = new ReaderConstants<>(app, EmptyCartPage.class);
		task.setRequestData(session).setResultCallback((sender, ok) -> answered.set(ok));
		task.run();
		assertEquals(Boolean.TRUE, answered.get());
		assertNotNull(task.getResult());
		assertTrue(task.getResult().isSuccess());
	}
}
