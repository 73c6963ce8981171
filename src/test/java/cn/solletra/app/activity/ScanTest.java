/*
 * Robolectric tests of barcode scanning. ScanActivity is opened inside the activity group and fed
 * camera preview frames built by frame(). A frame with no code makes the screen ask for the next
 * one. A frame holding a QR code releases the camera and opens DisplayContentActivity. That screen
 * adds labels only to a six-line record and lists any web address it finds in the text under its
 * own heading.
 */
package cn.solletra.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

public class ScanTest extends AppTestBase {

	/**
	 * The record has six CRLF-separated fields with the address last; the display labels the first
	 * five and shows the address separately.
	 */
	private static final String RECORD = "红富士苹果\r\n水果\r\n合格\r\n烟台栖霞基地\r\n2024-05-01\r\nhttp://trace.example/p/1";

	private static Activity open(Class<?> clazz, String content) {
		// The activity is started as a child of the group under its simple class name, and the
		// screen that is then current is returned.
		RtgoActivityGroup group = ActivityGroupManager.getActivityGroup();
		Intent intent = new Intent(group, clazz);
		if (content != null) {
			intent.putExtra("content", content);
		}
		group.startActivityFromChild(clazz.getSimpleName(), intent);
		idle();
		return current();
	}

	/** A 640x480 YUV420sp preview frame (the camera's default size) showing the text as a QR code, or a blank one. */
	private static byte[] frame(String text) throws Exception {
		// YUV420sp is a full luma plane followed by half as many chroma bytes: 640*480 = 307200
		// plus 153600 gives 460800.
		byte[] data = new byte[640 * 480 * 3 / 2];
		// All bytes start at 0xff, so a frame with no text is a uniformly bright frame with
		// nothing to decode.
		Arrays.fill(data, (byte) 0xff);
		if (text != null) {
			// The UTF-8 hint lets the Chinese record be encoded.
			BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400,
					Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
			for (int y = 0; y < 400; y++) {
				for (int x = 0; x < 400; x++) {
					// Only luma bytes are written, with dark modules set to 0. The offsets centre
					// the code: (640-400)/2 = 120 and (480-400)/2 = 40.
					data[(y + 40) * 640 + x + 120] = qr.get(x, y) ? 0 : (byte) 0xff;
				}
			}
		}
		return data;
	}

	@Test
	public void scanCellDecodesAPreviewFrameAndShowsTheRecord() throws Exception {
		launch();
		Activity scan = open(ScanActivity.class, null);
		assertTrue(String.valueOf(scan), scan instanceof ScanActivity);
		// the device creates the preview surface, the screen opens the camera on it
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) scan.findViewById(R.id.preview_view))
				.getFakeSurfaceHolder();
		// The fake holder is passed to each registered callback by hand, which is what makes the
		// screen open the camera.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// The screen's private camera field is read directly.
		Camera camera = ReflectionHelpers.getField(scan, "camera");
		ShadowCamera shadowCamera = shadowOf(camera);
		assertTrue(shadowCamera.isPreviewing());
		assertEquals(holder, shadowCamera.getPreviewDisplay());

		// a frame without a code: the next frame is asked for (a one-shot callback is spent by its frame)
		shadowCamera.invokePreviewCallback(frame(null));
		// Clearing the callback lets the wait below succeed only once the screen registers itself
		// again for the next frame.
		camera.setOneShotPreviewCallback(null);
		waitFor(() -> ReflectionHelpers.getField(shadowCamera, "previewCallback") == scan);
		shadowCamera.invokePreviewCallback(frame(RECORD));
		waitFor(() -> current() instanceof DisplayContentActivity);
		// The camera is released once a code is decoded.
		assertTrue(shadowCamera.isReleased());

		Activity display = current();
		// Label prefixes are added to the fields while the CRLF separators are kept, and the
		// address appears under its own heading.
		assertEquals("返回\n扫描结果\n基本信息\n品种：红富士苹果\r\n类型：水果\r\n检测结果：合格\r\n种植基地：烟台栖霞基地\r\n生产日期：2024-05-01\n"
				+ "网址信息\nhttp://trace.example/p/1\n", texts(display.getWindow().getDecorView()));
		click(display, R.id.url);
		// Tapping the address starts ACTION_VIEW for that URI from the application.
		Intent browse = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals(Uri.parse("http://trace.example/p/1"), browse.getData());
	}

	@Test
	public void displayLabelsOnlyASixLineRecordAndLinksAnAddress() {
		launch();
		// A plain number is shown as it is, with no address section.
		Activity display = open(DisplayContentActivity.class, "6901234567892");
		assertEquals("返回\n扫描结果\n基本信息\n6901234567892\n", texts(display.getWindow().getDecorView()));

		display = open(DisplayContentActivity.class, "红富士苹果\r\n水果\r\n合格\r\n烟台栖霞基地\r\n2024-05-01");
		// Five lines are not labelled; only a six-line record gets labels.
		assertFalse(texts(display.getWindow().getDecorView()).contains("品种："));

		display = open(DisplayContentActivity.class, "详见 https://shop.example/a?id=7 谢谢");
		// The address is cut out of the surrounding text and ends at the following space.
		assertEquals("返回\n扫描结果\n基本信息\n详见 https://shop.example/a?id=7 谢谢\n网址信息\nhttps://shop.example/a?id=7\n",
				texts(display.getWindow().getDecorView()));
	}
}
