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
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dormetro.sr.AudioPlayer;
import com.dormetro.sr.MediaState;
import com.galrazo.library.model.ChatEntity;
import com.galrazo.library.model.IM;
import com.galrazo.library.model.IMContent;
import com.galrazo.library.utils.net.HttpTransfer;
import com.gartevo.dj.Host;
import com.gartevo.dj.FileManager.FileExplorerTabActivity;
import com.gartevo.dj.R;
import com.gartevo.dj.app.ScreenIMChat;
import com.gartevo.dj.app.ScreenLocationMap;
import com.gartevo.dj.app.ScreenLocationSelect;
import com.gartevo.dj.app.gallery.GalleryPickerActivity;
import com.gartevo.dj.app.gallery.ImagePagerActivity;
import com.gartevo.dj.jobs.ChatTest.Peer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * J17-J20: picture, voice, file, location, with media through the file server; and the block
 * protocol's resume. Camera, microphone, player, GPS and geocoder are the device's, played here.
 */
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

	/** Opens the expand panel and taps one of its buttons (album, file, location ...). */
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
		List<ChatEntity> l = ChatTest.chats(0, BOB);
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
		IMContent c = got.getContent().get(0);
		assertEquals(1, c.getContentType());
		assertTrue(Host.waitFor(() -> last().getSendtype() == IM.SendSuccess, 5000));
		byte[] sent = java.nio.file.Files.readAllBytes(new File(last().getLocalPath()).toPath());
		assertTrue(sent.length > 2 * 131072); // three blocks
		assertTrue(java.util.Arrays.equals(sent, get(c.getOriUrl())));
		assertEquals(160, ImageIO.read(new java.io.ByteArrayInputStream(get(c.getThumUrl()))).getWidth());
		assertNotNull(ImageIO.read(new java.io.ByteArrayInputStream(get(c.getLink()))));

		// the receiver sees it: Bob sends it back; tapping it shows it full size
		bob.send(ALICE, 100, c);
		assertTrue(Host.waitFor(() -> ChatTest.shown().isComeMsg() && ChatTest.shown().getContentType() == 1, 20000));
		ImageView thumb = (ImageView) ChatTest.row(-1).findViewById(R.id.tv_imagecontent);
		assertTrue(Host.waitFor(() -> thumb.getDrawable() instanceof BitmapDrawable, 10000));
		Host.click(thumb);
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
		assertNotNull(got);
		IMContent c = got.getContent().get(0);
		assertEquals(2, c.getContentType());
		assertTrue(c.getLength() >= 1500);
		byte[] amr = get(c.getLink());
		assertEquals("#!AMR\n", new String(amr, 0, 6, "US-ASCII"));
		assertTrue(amr.length > 6 + 50 * 13); // AMR frames for more than a second
		assertTrue(Host.waitFor(() -> last().getSendtype() == IM.SendSuccess, 5000));

		// Bob sends it back; a tap downloads and plays it
		bob.send(ALICE, 100, c);
		assertTrue(Host.waitFor(() -> ChatTest.shown().isComeMsg() && ChatTest.shown().getContentType() == 2, 20000));
		Host.click(ChatTest.row(-1).findViewById(R.id.tv_voicecontent));
		assertTrue(Host.waitFor(() -> AudioPlayer.getInstance().getMediaState() == MediaState.PLAY, 10000));
		assertTrue(Host.waitFor(() -> AudioPlayer.getInstance().getMediaState() == MediaState.STOP, 10000));
		bob.c.disconnect();
	}

	static final String NAME = "quarterly-report-2026-final-version.pdf";

	@Test
	public void j19File() throws Exception {
		ChatTest.login();
		Peer bob = new Peer("bob", "bob123");
		// a file on the SD card, picked in the file explorer
		File doc = new File(Environment.getExternalStorageDirectory(), "Download/" + NAME);
		doc.getParentFile().mkdirs();
		byte[] bytes = new byte[300000];
		new Random(2).nextBytes(bytes);
		java.nio.file.Files.write(doc.toPath(), bytes);
		ChatTest.openChat(BOB);
		expand(R.id.expand_file_button);
		assertTrue(Host.waitForScreen(FileExplorerTabActivity.class, 5000));
		pick("Download/");
		pick(NAME);
		assertTrue(Host.waitForScreen(ScreenIMChat.class, 5000));
		// uploaded, then the message; Bob's client gets it and its file
		IM got = bob.next();
		assertNotNull(got);
		IMContent c = got.getContent().get(0);
		assertEquals(4, c.getContentType()); // a document
		assertEquals(NAME, c.getContentName());
		assertEquals(300000, c.getContentSize());
		assertTrue(java.util.Arrays.equals(bytes, get(c.getLink())));
		assertTrue(Host.waitFor(() -> last().getSendtype() == IM.SendSuccess, 5000));
		// Bob's client confirms it; the app shows the receipt
		IMContent receipt = new IMContent(10, "对方已成功接收文件“" + NAME + "”");
		receipt.setFileReceiveFromTerminal("PC");
		bob.send(ALICE, 100, receipt);
		assertTrue(Host.waitFor(() -> Host.screen().contains("| 对方已成功接收文件“" + NAME + "”"), 20000));

		// Bob sends it back: downloaded (with a Range), a receipt to Bob, then opened
		bob.send(ALICE, 100, c);
		assertTrue(Host.waitFor(() -> ChatTest.shown().isComeMsg() && ChatTest.shown().getContentType() == 4, 20000));
		View r = ChatTest.row(-1);
		// a name longer than 28 is shown cut: a head, "...", two letters before the dot, the suffix
		assertEquals("quarterly-report-...on.pdf", ((TextView) r.findViewById(R.id.file).findViewById(R.id.name)).getText().toString());
		assertEquals("下载", ((Button) r.findViewById(R.id.file_trans_button)).getText().toString());
		Host.click(r.findViewById(R.id.file_trans_button));
		IM ack = bob.next();
		assertNotNull(ack);
		assertEquals(10, ack.getContent().get(0).getContentType());
		assertTrue(ack.getContent().get(0).getText().endsWith("“" + NAME + "”"));
		assertEquals("Android", ack.getContent().get(0).getFileReceiveFromTerminal());
		assertTrue(Host.waitFor(() -> last().getLocalPath() != null && new File(last().getLocalPath()).length() == 300000, 5000));
		assertTrue(java.util.Arrays.equals(bytes, java.nio.file.Files.readAllBytes(new File(last().getLocalPath()).toPath())));
		Host.click(ChatTest.row(-1).findViewById(R.id.tv_filecontent));
		Intent view = lastExternal(Intent.ACTION_VIEW);
		assertEquals(new File(last().getLocalPath()).getAbsolutePath(), view.getData().getPath());
		assertEquals("application/pdf", view.getType());
		// a name whose only dot is its first character is shown whole
		c.setContentName(".env");
		bob.send(ALICE, 100, c);
		assertTrue(Host.waitFor(() -> ".env".equals(ChatTest.shown().getContentName()), 20000));
		assertEquals(".env", ((TextView) ChatTest.row(-1).findViewById(R.id.file).findViewById(R.id.name)).getText().toString());
		bob.c.disconnect();
	}

	/** The device's geocoder: it knows two places near any point. */
	@Implements(Geocoder.class)
	public static class Places {
		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double lat, double lon, int max) {
			List<Address> l = new ArrayList<>();
			String[] names = { "Central Station", "City Library" };
			for (int k = 0; k < names.length; k++) {
				Address a = new Address(Locale.US);
				a.setFeatureName(names[k]);
				a.setAddressLine(0, (k + 1) + " Main Street");
				a.setLatitude(lat + k * 0.001);
				a.setLongitude(lon);
				l.add(a);
			}
			return l;
		}
	}

	@Test
	@Config(shadows = Places.class)
	public void j20Location() throws Exception {
		ChatTest.login();
		Peer bob = new Peer("bob", "bob123");
		ChatTest.openChat(BOB);
		LocationManager lm = (LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		expand(R.id.get_location);
		assertTrue(Host.waitForScreen(ScreenLocationSelect.class, 5000));
		// the GPS gets a fix; the places around it are listed; the second is picked and sent
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(41.8);
		fix.setLongitude(123.4);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(fix);
		ListView places = (ListView) Host.top().findViewById(R.id.loc_list);
		assertTrue(Host.waitFor(() -> places.getAdapter().getCount() == 2, 10000));
		places.performItemClick(null, 1, 0);
		Host.click(R.id.location_send);
		assertTrue(Host.waitForScreen(ScreenIMChat.class, 5000));
		IM got = bob.next();
		assertNotNull(got);
		IMContent c = got.getContent().get(0);
		assertEquals(9, c.getContentType());
		JSONObject loc = new JSONObject(c.getText());
		assertEquals("City Library", loc.getString("geosymbol"));
		assertEquals(41.801, loc.getDouble("latitude"), 1e-9);
		assertEquals(123.4, loc.getDouble("longitude"), 1e-9);
		assertTrue(Host.waitFor(() -> last().getSendtype() == IM.SendSuccess, 5000));
		// tapping the message opens the map at that place
		Host.click(ChatTest.row(-1).findViewById(R.id.location_msg_layout));
		assertTrue(Host.waitForScreen(ScreenLocationMap.class, 5000));
		assertTrue(Host.screen(), Host.screen().contains("| City Library | 2 Main Street"));
		bob.c.disconnect();
	}

	/**
	 * The file server's block protocol as HttpTransfer speaks it: a transfer stopped part-way
	 * resumes from the progress and checksum it reported; a wrong checksum is refused (409) and
	 * reported with them; a download resumes after the bytes already on the device (Range).
	 */
	@Test
	public void rules3UploadAndDownloadResume() throws Exception {
		ChatTest.login();
		File big = new File(Environment.getExternalStorageDirectory(), "big.bin");
		byte[] bytes = new byte[1500000]; // 12 blocks, read 4 at a time
		new Random(3).nextBytes(bytes);
		java.nio.file.Files.write(big.toPath(), bytes);
		List<Bundle> progress = new java.util.concurrent.CopyOnWriteArrayList<>(), results = new ArrayList<>();
		Handler onResult = handler(results);

		// stopped as soon as the first block is in (the transfer ends after the blocks it has read)
		android.os.HandlerThread t = new android.os.HandlerThread("progress");
		t.start();
		HttpTransfer[] first = new HttpTransfer[1];
		first[0] = new HttpTransfer(5, 0, big.getPath(), ALICE, BOB, ALICE, 0, onResult);
		first[0].setProgressHandler(new Handler(t.getLooper()) {
			@Override
			public void handleMessage(android.os.Message m) {
				progress.add(new Bundle(m.getData()));
				first[0].stopUpload();
			}
		});
		first[0].startUpload();
		assertTrue(Host.waitFor(() -> !progress.isEmpty(), 20000));
		first[0].getUploadThread().join(20000);
		Host.pump();
		// the progress of every block read is handled before it is looked at
		t.quitSafely();
		t.join(5000);
		assertTrue(results.isEmpty());
		Bundle at = progress.get(progress.size() - 1);
		assertEquals(0, at.getInt("progress") % 524288);
		assertTrue(at.getInt("progress") > 0 && at.getInt("progress") < bytes.length);

		HttpTransfer wrong = new HttpTransfer(0, big.getPath(), at.getInt("progress"), "0", onResult);
		wrong.startUpload();
		assertTrue(Host.waitFor(() -> !results.isEmpty(), 20000));
		assertEquals(409, results.get(0).getInt("what"));
		assertEquals(at.getInt("progress"), results.get(0).getInt("progress"));

		results.clear();
		new HttpTransfer(0, big.getPath(), at.getInt("progress"), at.getString("checkSum"), onResult).startUpload();
		assertTrue(Host.waitFor(() -> !results.isEmpty(), 20000));
		assertEquals(200, results.get(0).getInt("what"));
		String url = results.get(0).getString("fileUrl");
		assertTrue(java.util.Arrays.equals(bytes, get(url)));

		// a download that stopped after 100000 bytes goes on from there
		File part = new File(Environment.getExternalStorageDirectory(), "part.bin");
		java.nio.file.Files.write(part.toPath(), java.util.Arrays.copyOf(bytes, 100000));
		results.clear();
		new HttpTransfer(1, url, "big.bin", onResult, part.getPath()).start();
		assertTrue(Host.waitFor(() -> !results.isEmpty() && results.get(results.size() - 1).getInt("what") != 1, 20000));
		assertEquals(206, results.get(results.size() - 1).getInt("what"));
		assertTrue(java.util.Arrays.equals(bytes, java.nio.file.Files.readAllBytes(part.toPath())));
	}

	/** A main-thread handler keeping each message's data, with its what. */
	static Handler handler(List<Bundle> into) {
		return new Handler(android.os.Looper.getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message m) {
				Bundle b = new Bundle(m.getData());
				b.putInt("what", m.what);
				into.add(b);
			}
		};
	}

	/** Taps the file explorer's row with this name. */
	static void pick(String name) {
		ListView lv = (ListView) ((ViewGroup) Host.top().findViewById(android.R.id.content)).getChildAt(0);
		for (int k = 0; k < lv.getAdapter().getCount(); k++)
			if (name.equals(lv.getAdapter().getItem(k))) {
				lv.performItemClick(null, k, 0);
				Host.pump();
				return;
			}
		throw new AssertionError(name + " not listed");
	}
}
