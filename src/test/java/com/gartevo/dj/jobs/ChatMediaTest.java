package com.gartevo.dj.jobs;

import static com.gartevo.dj.jobs.ChatTest.ALICE;
import static com.gartevo.dj.jobs.ChatTest.BOB;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.dormetro.sr.AudioPlayer;
import com.dormetro.sr.MediaState;
import com.galrazo.library.model.ChatEntity;
import com.galrazo.library.model.IM;
import com.galrazo.library.model.IMContent;
import com.gartevo.dj.Host;
import com.gartevo.dj.R;
import com.gartevo.dj.app.ScreenIMChat;
import com.gartevo.dj.app.gallery.GalleryPickerActivity;
import com.gartevo.dj.app.gallery.ImagePagerActivity;
import com.gartevo.dj.jobs.ChatTest.Peer;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Random;

import javax.imageio.ImageIO;

/** J17-J20: picture, voice, file or video, location; each through the file server where it has media. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChatMediaTest {

	/**
	 * The device's media provider, as far as the app reaches it: Android has its scanner give a
	 * content URI for a file:// output sent to the camera; the URI stands for that file.
	 */
	public static class MediaProvider extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Bundle call(String method, String path, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file?path=" + Uri.encode(path)));
			return b;
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(Uri u) {
			return null;
		}

		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@After
	public void leave() {
		new ChatTest().leave();
	}

	/** The expand panel's button of that index (video, camera, album, file, ..., location, label). */
	static void expand(int id) {
		Host.click(R.id.btn_add);
		Host.click(Host.top().findViewById(id).findViewById(R.id.button));
	}

	/** The last intent the app sent to another app (camera, recorder ...). */
	static Intent lastExternal(String action) {
		for (int k = Host.external.size() - 1; k >= 0; k--)
			if (action.equals(Host.external.get(k).getAction()))
				return Host.external.get(k);
		return null;
	}

	static byte[] get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	static ChatEntity last() {
		java.util.List<ChatEntity> l = ChatTest.chats(0, BOB);
		return l.get(l.size() - 1);
	}

	@Test
	public void j17Picture() throws Exception {
		ChatTest.login();
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		Peer bob = new Peer("bob", "bob123");
		ChatTest.openChat(BOB);
		// album -> the gallery picker; its first tile is the camera
		expand(R.id.expand_image_button);
		assertTrue(Host.waitForScreen(GalleryPickerActivity.class, 5000));
		Activity picker = Host.top();
		GridView grid = (GridView) picker.findViewById(R.id.myGrid);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.image_view).performClick();
		Host.pump();
		// the camera (another app) writes its photo where it was asked to
		Intent shot = lastExternal(MediaStore.ACTION_IMAGE_CAPTURE);
		assertNotNull(shot);
		Uri out = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		BufferedImage img = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
		Random rnd = new Random(1);
		for (int y = 0; y < 600; y++)
			for (int x = 0; x < 800; x++)
				img.setRGB(x, y, rnd.nextInt());
		ImageIO.write(img, "jpg", new File(out.getQueryParameter("path")));
		shadowOf(picker).receiveResult(shot, Activity.RESULT_OK, new Intent());
		assertTrue(Host.waitForScreen(ScreenIMChat.class, 5000));

		// uploaded, then the message with its URLs
		IM got = bob.next();
		assertNotNull(got);
		IMContent c = (IMContent) got.getContent().get(0);
		assertEquals(1, c.getContentType());
		assertTrue(Host.waitFor(() -> last().getSendtype() == IM.SendSuccess, 5000));
		byte[] sent = java.nio.file.Files.readAllBytes(new File(last().getLocalPath()).toPath());
		assertTrue(sent.length > 2 * 131072); // three blocks
		assertTrue(java.util.Arrays.equals(sent, get(c.getOriUrl())));
		assertEquals(160, ImageIO.read(new java.io.ByteArrayInputStream(get(c.getThumUrl()))).getWidth());
		assertNotNull(ImageIO.read(new java.io.ByteArrayInputStream(get(c.getLink()))));

		// the receiver sees it: Bob sends it back; tapping it shows it full size
		bob.send(ALICE, 100, c);
		assertTrue(Host.waitFor(() -> last().isComeMsg(), 20000));
		View r = ChatTest.row(-1);
		Host.click(r.findViewById(R.id.tv_imagecontent));
		assertTrue(Host.waitForScreen(ImagePagerActivity.class, 5000));
		ViewGroup pager = (ViewGroup) Host.top().findViewById(android.R.id.content);
		ImageView full = (ImageView) ((ViewGroup) pager.getChildAt(0)).getChildAt(0);
		assertTrue(Host.waitFor(() -> full.getDrawable() instanceof BitmapDrawable, 10000));
		assertTrue(((BitmapDrawable) full.getDrawable()).getBitmap().getWidth() > 160); // not the thumbnail
		bob.c.disconnect();
	}

	@Test
	public void j18Voice() throws Exception {
		ChatTest.login();
		Peer bob = new Peer("bob", "bob123");
		// the microphone hears a tone; the player's decoder takes any clip as 1.5 s long
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			int t;

			public int readInByteArray(byte[] b, int off, int n, boolean blocking) {
				for (int k = 0; k + 1 < n; k += 2, t++) {
					short v = (short) (8000 * Math.sin(t / 4.0));
					b[off + k] = (byte) v;
					b[off + k + 1] = (byte) (v >> 8);
				}
				return n;
			}
		});
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1500, 0));
		ScreenIMChat chat = ChatTest.openChat(BOB);
		Host.click(R.id.btn_send_or_change);
		View talk = chat.findViewById(R.id.btn_voice);
		assertEquals(View.VISIBLE, talk.getVisibility());
		// hold to record, let go after 1.5 s
		long t0 = SystemClock.uptimeMillis();
		talk.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, 50, 300, 0));
		Host.waitFor(() -> false, 1500);
		talk.dispatchTouchEvent(MotionEvent.obtain(t0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 50, 295, 0));
		IM got = bob.next();
		for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet())
			if (java.util.Arrays.toString(e.getValue()).contains("AudioClient")) System.out.println("DBG " + e.getKey() + java.util.Arrays.toString(e.getValue()));
		assertNotNull(got);
		IMContent c = (IMContent) got.getContent().get(0);
		assertEquals(2, c.getContentType());
		assertTrue(c.getLength() >= 1500 && c.getLength() < 3000);
		byte[] amr = get(c.getLink());
		assertEquals("#!AMR\n", new String(amr, 0, 6, "US-ASCII"));
		assertTrue(amr.length > 6 + 50 * 13); // AMR frames for more than a second
		assertTrue(Host.waitFor(() -> last().getSendtype() == IM.SendSuccess, 5000));

		// Bob sends it back; a tap downloads and plays it
		bob.send(ALICE, 100, c);
		assertTrue(Host.waitFor(() -> last().isComeMsg(), 20000));
		Host.click(ChatTest.row(-1).findViewById(R.id.tv_voicecontent));
		assertTrue(Host.waitFor(() -> AudioPlayer.getInstance().getMediaState() == MediaState.PLAY, 10000));
		assertTrue(Host.waitFor(() -> AudioPlayer.getInstance().getMediaState() == MediaState.STOP, 10000));
		bob.c.disconnect();
	}
}
