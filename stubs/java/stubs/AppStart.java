package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TabActivity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvalio.android.maps.MapView;
import com.fenvalio.android.maps.OverlayItem;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mirolin.mindeye.android.MainActivity;
import com.mirolin.mindeye.android.RealTabs;
import com.mirolin.mindeye.android.TiandituActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.mail.MailServer;
import stubs.map.MapService;
import stubs.platform.PlatformServer;
import stubs.update.UpdateServer;

/**
 * Not a stand-in: the app's start. Starts the stand-ins (the platform, its dispatch server on the
 * client's default port 36000, with its media server; the update server on 8080; the map service; the
 * mail server), then under Robolectric the application named in the manifest (BaseLauncher) and the
 * launcher screen MainActivity. For each screen shown it prints the texts of its views (and of an open
 * popup, dialog or toast) and writes a screenshot to target/screens/.
 * -Dsteps=a,b,... acts on the screen shown, one step at a time: ID clicks the view of that id name,
 * ID=TEXT types TEXT into it, row:TEXT clicks the list row showing TEXT (row:#N the Nth row), qr:TEXT shows a QR code of
 * TEXT to the camera preview, tap:NAME taps the map marker of that name, back closes the screen;
 * ID=N moves a seek bar's thumb to N and lets go, down:ID / up:ID press and release a view,
 * dialog:TEXT clicks the button TEXT of the dialog shown, date:YYYY-MM-DD / time:HH:MM set the date or
 * time dialog shown and press its OK, wait:N lets N seconds pass, tab:N clicks the Nth tab indicator of the
 * tab screen shown, slot:N clicks cell N of the feedback picture grid, pick:FILE answers the last activity
 * started for a result (gallery or camera) with RESULT_OK and the file's Uri. A click on a text field gives it
 * the focus first, as a tap does. Views of the current tab are found too. A screen that a step starts
 * is shown next; a screen that has finished is destroyed. The tab shadows of the video screen's test let its tabs work. The microphone hears a
 * 1 kHz tone (tone()); the SD card is in, with room.
 * Run: mvn -q test -Dtest=AppStart [-Dsteps=...] (surefire runs it only when named).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { RealTabs.Tab.class, RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Parent.class, RealTabs.Sandbox.class })
public class AppStart {
	private final Deque<Activity> screens = new ArrayDeque<Activity>();
	/** every screen started, until it has finished and is destroyed */
	private final List<ActivityController<? extends Activity>> running = new ArrayList<ActivityController<? extends Activity>>();
	private int shots;
	private AlertDialog shownDialog;

	@Test
	public void start() throws Exception {
		PlatformServer platform = new PlatformServer("stubs/platform-data.json");
		platform.start(36000);
		UpdateServer update = new UpdateServer(Paths.get("stubs/update-info.json")).start();
		MapService maps = MapService.start();
		MailServer mail = new MailServer("feedback@mail.example", "YOUR_MAIL_PASSWORD").start();
		ShadowAudioRecord.setSource(tone());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		try {
			System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
			screens.push(run(Robolectric.buildActivity(MainActivity.class)));
			settle();
			for (String step : System.getProperty("steps", "").split(",")) {
				if (!step.isEmpty()) {
					System.out.println("> " + step);
					act(screens.peek(), step.trim());
					settle();
				}
			}
		} finally {
			mail.stop();
			maps.stop();
			update.stop();
			platform.stop();
		}
	}

	private void act(Activity screen, String step) throws Exception {
		String[] kv = step.split("[=:]", 2);
		if (step.equals("back")) {
			screens.pop().finish();
		} else if (step.startsWith("qr:")) {
			for (Field f : screen.getClass().getDeclaredFields()) {
				if (f.getType() == Camera.class) {
					f.setAccessible(true);
					Camera camera = (Camera) f.get(screen);
					shadowOf(camera).invokePreviewCallback(qr(kv[1], camera.getParameters().getPreviewSize()));
				}
			}
		} else if (step.startsWith("tap:")) {
			tapMarker(kv[1]);
		} else if (step.startsWith("row:")) {
			clickRow(root(screen), kv[1]);
		} else if (step.startsWith("dialog:")) {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			for (int b = AlertDialog.BUTTON_NEUTRAL; b <= AlertDialog.BUTTON_POSITIVE; b++) {
				if (dialog.getButton(b) != null && dialog.getButton(b).getText().toString().equals(kv[1])) {
					dialog.getButton(b).performClick();
				}
			}
		} else if (step.startsWith("date:")) {
			String[] d = kv[1].split("-");
			DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
			dialog.updateDate(Integer.parseInt(d[0]), Integer.parseInt(d[1]) - 1, Integer.parseInt(d[2]));
			dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		} else if (step.startsWith("time:")) {
			String[] t = kv[1].split(":");
			TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
			dialog.updateTime(Integer.parseInt(t[0]), Integer.parseInt(t[1]));
			dialog.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
		} else if (step.startsWith("tab:")) {
			((TabActivity) screen).getTabHost().getTabWidget().getChildAt(Integer.parseInt(kv[1])).performClick();
		} else if (step.startsWith("slot:")) {
			GridView grid = (GridView) view(screen, "addImgGridView");
			int n = Integer.parseInt(kv[1]);
			grid.performItemClick(grid.getChildAt(n), n, grid.getItemIdAtPosition(n));
		} else if (step.startsWith("pick:")) {
			ShadowActivity.IntentForResult last = shadowOf(screen).getNextStartedActivityForResult();
			shadowOf(screen).receiveResult(last.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(kv[1]))));
		} else if (step.startsWith("wait:")) {
			for (int i = 0; i < Integer.parseInt(kv[1]); i += 2) {
				idle(screen);
			}
		} else if (step.startsWith("down:") || step.startsWith("up:")) {
			long now = SystemClock.uptimeMillis();
			view(screen, kv[1]).dispatchTouchEvent(MotionEvent.obtain(now, now, kv[0].equals("down") ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 1, 1, 0));
		} else {
			View v = view(screen, kv[0]);
			if (kv.length > 1 && v instanceof SeekBar) {
				((SeekBar) v).setProgress(Integer.parseInt(kv[1]));
				shadowOf((SeekBar) v).getOnSeekBarChangeListener().onStopTrackingTouch((SeekBar) v);
			} else if (kv.length > 1) {
				((EditText) v).setText(kv[1]);
			} else {
				v.requestFocus();
				v.performClick();
			}
		}
	}

	/** The view of that id name on the screen, an open popup or the screen's current tab. */
	private static View view(Activity screen, String name) {
		int id = screen.getResources().getIdentifier(name, "id", screen.getPackageName());
		View v = root(screen).findViewById(id);
		if (v == null && screen instanceof ActivityGroup && ((ActivityGroup) screen).getLocalActivityManager().getCurrentActivity() != null) {
			v = ((ActivityGroup) screen).getLocalActivityManager().getCurrentActivity().findViewById(id);
		}
		if (v == null) {
			throw new IllegalArgumentException("no view " + name + " on " + screen.getClass().getSimpleName());
		}
		return v;
	}

	/** A 1 kHz tone of amplitude 8000 (RMS 5657), as a microphone at 8 kHz gives it: a read takes the time its samples last. */
	public static ShadowAudioRecord.AudioRecordSource tone() {
		return new ShadowAudioRecord.AudioRecordSource() {
			long sample;

			@Override
			public int readInByteArray(byte[] b, int off, int len, boolean blocking) {
				for (int i = 0; i + 1 < len; i += 2, sample++) {
					short v = (short) (8000 * Math.sin(Math.PI * sample / 4));
					b[off + i] = (byte) v;
					b[off + i + 1] = (byte) (v >> 8);
				}
				try {
					// The blocking flag is ignored: every read fills the whole buffer and then
					// sleeps len/16 ms. That is how long 16-bit samples at 8 kHz last (16 bytes a
					// millisecond), so a 3200-byte read takes 200 ms. Android's AudioRecord in
					// non-blocking mode instead returns at once with only the data already
					// captured.
					Thread.sleep(len / 16);
				} catch (InterruptedException e) {
					return 0;
				}
				return len;
			}
		};
	}

	private static View root(Activity screen) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return popup != null && popup.isShowing() ? popup.getContentView() : screen.getWindow().getDecorView();
	}

	private static boolean clickRow(View v, String text) {
		if (v instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) v;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				StringBuilder texts = new StringBuilder();
				texts(row, texts);
				if (texts.toString().contains(" " + text + "\n") || text.equals("#" + (i + 1))) {
					View clickable = clickable(row);
					return clickable != null ? clickable.performClick() : list.performItemClick(row, i, list.getItemIdAtPosition(i));
				}
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (clickRow(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private static View clickable(View v) {
		if (v.hasOnClickListeners()) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View c = clickable(((ViewGroup) v).getChildAt(i));
			if (c != null) {
				return c;
			}
		}
		return null;
	}

	/** Lets the stand-ins answer and the answers reach the screen, then shows the screen on top. */
	private void settle() throws Exception {
		idle(screens.peek());
		for (Intent next; (next = shadowOf(screens.peek()).getNextStartedActivity()) != null;) {
			if (next.getComponent() != null) {
				screens.push(run(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
						.asSubclass(Activity.class), next)));
				idle(screens.peek());
			}
		}
		screens.removeIf(Activity::isFinishing);
		for (ActivityController<? extends Activity> c : new ArrayList<ActivityController<? extends Activity>>(running)) {
			if (c.get().isFinishing()) {
				running.remove(c);
				c.pause().stop().destroy();
			}
		}
		show(screens.peek());
	}

	private Activity run(ActivityController<? extends Activity> c) {
		running.add(c);
		return c.setup().get();
	}

	/** Two seconds of the main looper, the screen drawn now and then as a display would (the map loads its tiles so). */
	private static void idle(Activity screen) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (i % 10 == 0) {
				draw(screen.getWindow().getDecorView());
			}
			Thread.sleep(20);
		}
	}

	private static Bitmap draw(View decor) {
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		return bitmap;
	}

	private void show(Activity screen) throws Exception {
		StringBuilder out = new StringBuilder("== " + screen.getClass().getSimpleName() + "\n");
		View decor = screen.getWindow().getDecorView();
		texts(decor, out);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (popup != null && popup.isShowing()) {
			out.append("-- popup\n");
			texts(popup.getContentView(), out);
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing() && dialog != shownDialog) {
			shownDialog = dialog;
			out.append("-- dialog: ").append(shadowOf(dialog).getTitle()).append(": ").append(shadowOf(dialog).getMessage()).append('\n');
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			out.append("-- toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
			ShadowToast.reset();
		}
		System.out.print(out);
		File png = new File("target/screens/" + (++shots) + "-" + screen.getClass().getSimpleName() + ".png");
		png.getParentFile().mkdirs();
		try (FileOutputStream file = new FileOutputStream(png)) {
			draw(decor).compress(Bitmap.CompressFormat.PNG, 100, file);
		}
		System.out.println("screenshot: " + png);
	}

	/** The texts of the shown views, a list's rows each on a line of their own. */
	private static void texts(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE || v.isAttachedToWindow() && !v.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String text = t.getText().length() > 0 ? t.getText().toString() : t.getHint() != null ? "[" + t.getHint() + "]" : "";
			if (!text.isEmpty()) {
				out.append(v instanceof EditText ? "  edit" : v.isClickable() ? "  button" : "  text").append(' ').append(text).append('\n');
			}
		} else if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
			AdapterView<?> list = (AdapterView<?>) v;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				StringBuilder row = new StringBuilder();
				texts(list.getAdapter().getView(i, null, list), row);
				out.append("  row ").append(row.toString().replaceAll("  (text|button|edit) ", "").trim().replace("\n", " | ")).append('\n');
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** Centres the map screen on the marker of that name, as a person drags the map to it, and taps it. */
	public static void tapMarker(String name) {
		MapView map = TiandituActivity.mMapView;
		for (OverlayItem item : ReflectionHelpers.<List<OverlayItem>>getStaticField(TiandituActivity.class, "GeoList")) {
			if (item.getSnippet().equals(name)) {
				map.getController().setCenter(item.getPoint());
				Point p = map.getProjection().toPixels(item.getPoint(), null);
				long now = SystemClock.uptimeMillis();
				map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y - 5, 0));
				map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, p.x, p.y - 5, 0));
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			}
		}
	}

	/** A camera preview frame (NV21) showing the QR code of text. */
	public static byte[] qr(String text, Camera.Size size) throws Exception {
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(nv21, (byte) 128);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				nv21[y * size.width + x] = x < qr.getWidth() && qr.get(x, y) ? 0 : (byte) 255;
			}
		}
		return nv21;
	}
}
