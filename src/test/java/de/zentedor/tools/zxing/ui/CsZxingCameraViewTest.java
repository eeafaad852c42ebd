package de.zentedor.tools.zxing.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.qr.model.SubpageRouter;
import de.zentedor.syr.connect.ui.activity.UiSubpageActivity;

@RunWith(RobolectricTestRunner.class)
public class CsZxingCameraViewTest {

	@Test
	public void decodedProductUrlRoutesToItsPage() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String url = "http://127.0.0.1:8083/p/P-100";
		BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, 240, 240);
		byte[] frame = new byte[240 * 240];
		for (int y = 0; y < 240; y++) {
			for (int x = 0; x < 240; x++) {
				frame[y * 240 + x] = (byte) (matrix.get(x, y) ? 0 : 255);
			}
		}
		CsZxingCameraView view = new CsZxingCameraView(app);
		String text = view.decodeFrame(frame, 240, 240);
		assertEquals(url, text);
		view.setDecodeListener(SubpageRouter.getInstance());
		view.onDecoded(text);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(UiSubpageActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(String.valueOf(next.getExtras().keySet().size()), String.valueOf(next.getExtras()).contains("P-100"));
	}
}
