package com.gartevo.dj.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;

import com.gartevo.dj.Host;
import com.gartevo.dj.R;
import com.gartevo.dj.app.FragmentContactDetail;
import com.gartevo.dj.app.ScreenContactDetail;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.ldap.LDAPControler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Base64;

/** J09: own contact detail -> pick a photo -> uploaded through REST -> the new picture is shown. */
@RunWith(RobolectricTestRunner.class)
public class AvatarTest {

	/** The picker or cropper (another app) answers the request the app made. */
	private static Intent answer(Activity a, String action, Intent data) {
		Intent asked = Host.external.get(Host.external.size() - 1);
		assertEquals(action, asked.getAction());
		shadowOf(a).receiveResult(asked, Activity.RESULT_OK, data);
		Host.pump();
		return asked;
	}

	@Test
	public void ownPhotoIsUploadedAndShown() throws Exception {
		MainScreenTest.login("alice", "alice123");
		String uid = MyApp.userInfo.getUid();
		Host.click(R.id.user_ll);
		assertTrue(Host.waitForScreen(ScreenContactDetail.class, 5000));
		Activity detail = Host.top();
		Host.click(R.id.iv_user_icon);
		// the photo menu: take a photo / choose from the album
		ListView menu = (ListView) FragmentContactDetail.popMenu.getContentView().findViewById(R.id.popupwindow);
		menu.performItemClick(null, 1, 1);
		Host.pump();

		Bitmap picture = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		File f = new File(Host.app().getCacheDir(), "gallery.jpg");
		try (FileOutputStream o = new FileOutputStream(f)) {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		answer(detail, Intent.ACTION_PICK, new Intent().setData(Uri.fromFile(f)));
		Intent crop = answer(detail, "com.android.camera.action.CROP",
				new Intent().putExtra("data", Bitmap.createScaledBitmap(picture, 200, 200, false)));
		assertEquals(Uri.fromFile(f), crop.getData());
		assertTrue(Host.waitFor(() -> Host.app().getString(R.string.reset_icon_success).equals(Host.toast()), 15000));

		byte[] sent = Files.readAllBytes(new File(com.galrazo.library.utils.FileUtils.getTemporaryFolderPath(), "temporary.jpg").toPath());
		byte[] kept = Base64.getDecoder().decode(ChatTest.rest("ldap.get.node.info", "uid=" + uid + "&ids=" + uid
				+ "&attrs=jpegphoto&auth_token=" + MyApp.userInfo.getAuthToken()).getJSONArray("result").getJSONObject(0)
				.getJSONObject("data").getJSONArray("jpegphoto").getString(0));
		assertArrayEquals(sent, kept);
		// the screens show the new picture: the icon file they load is the uploaded one
		File icon = new File(LDAPControler.createUserIconPath(uid));
		assertTrue(Host.waitFor(() -> {
			try {
				return icon.exists() && java.util.Arrays.equals(sent, Files.readAllBytes(icon.toPath()));
			} catch (java.io.IOException e) {
				return false;
			}
		}, 15000));
	}
}
