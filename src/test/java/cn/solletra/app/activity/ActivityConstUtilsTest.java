package cn.solletra.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.solletra.app.activity.utils.ActivityConstUtils;

import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ActivityConstUtilsTest extends AppTestBase {

	@Test
	public void validators() {
		assertTrue(ActivityConstUtils.validateMobile("13912345678"));
		assertFalse(ActivityConstUtils.validateMobile("1391234567"));
		assertFalse(ActivityConstUtils.validateMobile("23912345678"));
		assertTrue(ActivityConstUtils.validateEmail("a.b@mail.example.com"));
		assertFalse(ActivityConstUtils.validateEmail("a.b@example"));
		assertTrue(ActivityConstUtils.validateIdCard("11010519491231002X"));
		assertTrue(ActivityConstUtils.validateIdCard("110105491231002"));
		assertFalse(ActivityConstUtils.validateIdCard("1101051949123100"));
		assertTrue(ActivityConstUtils.isChineseCharacter("张三"));
		assertFalse(ActivityConstUtils.isChineseCharacter("张3"));
		assertFalse(ActivityConstUtils.validateString(""));
		assertFalse(ActivityConstUtils.validateString(null));
	}

	@Test
	public void desLinkDecryptsWithTheKeyAndIsUrlSafe() throws Exception {
		String path = "webmobile.do?method=detail&itemNo=1&itemType=coupon";
		String link = ActivityConstUtils.encryptTextWithDES(path, "CHANGEME");
		assertTrue(link.matches("[0-9A-F]+"));
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE,
				SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec("CHANGEME".getBytes("UTF-8"))));
		byte[] bytes = new byte[link.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(link.substring(2 * i, 2 * i + 2), 16);
		}
		assertEquals(path, new String(cipher.doFinal(bytes), "UTF-8"));
	}

	@Test
	public void datesAndOverdue() {
		Date end = ActivityConstUtils.getDateBy("2026.12.16", "yyyy.MM.dd");
		assertEquals("2026-12-16", ActivityConstUtils.getDateStrBy(end, "yyyy-MM-dd"));
		assertFalse(ActivityConstUtils.checkOverdue(end, ActivityConstUtils.getDateBy("2026.12.16", "yyyy.MM.dd")));
		assertTrue(ActivityConstUtils.checkOverdue(end, ActivityConstUtils.getDateBy("2026.12.17", "yyyy.MM.dd")));
		assertNull(ActivityConstUtils.getDateBy("16/12/2026", "yyyy.MM.dd"));
		assertFalse(ActivityConstUtils.checkOverdue(null, new Date()));
	}

	@Test
	public void compareVersionAgainstOwnVersionCode() {
		assertTrue(ActivityConstUtils.compareVersion(RuntimeEnvironment.getApplication(), 2));
		assertFalse(ActivityConstUtils.compareVersion(RuntimeEnvironment.getApplication(), 1));
		assertEquals("1.0", ActivityConstUtils.getVersionName(RuntimeEnvironment.getApplication()));
	}
}
