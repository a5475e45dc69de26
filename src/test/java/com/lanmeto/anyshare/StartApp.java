package com.lanmeto.anyshare;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lanmeto.transport.FakeMediaStore;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): runs the app in Robolectric as Android would, from the launcher intent,
 * with graphics on. Each screen it reaches is written as a PNG to the folder -Dscreens names (default
 * target/screens) and its visible texts are printed. It accepts the privacy agreement and follows each
 * screen the app opens, up to -Dsteps screens; on the login screen it can set the server and sign in
 * (-Dserver, -Daccount, -Dpassword).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    /**
     * As Android does, each of the app's services is made when the app first binds it (from the app's own start on):
     * Robolectric then creates it, binds it and hands its binder to the app.
     */
    @ClassRule
    public static final TestRule services = new ExternalResource() {
        @Override
        protected void before() {
            System.setProperty("robolectric.bindRealServices", "true");
        }
    };
    private final File folder = new File(System.getProperty("screens", "target/screens"));
    private int shot;
    private ActivityController<? extends Activity> current;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    @Test
    public void start() throws Exception {
        folder.mkdirs();
        // The native graphics look up the java.nio buffer classes once per process; done here, on the main thread, so
        // that an image loader's worker thread does not meet that lookup first (there it fails and aborts the JVM).
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        // As on a phone: shared storage is there, with 4 GB free, as the phone's primary storage volume.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("primary",
                Environment.getExternalStorageDirectory(), "Internal storage", Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
        // -Dphone=<dir>: that folder's files are on the phone's shared storage (e.g. DCIM/Camera, Download),
        // its pictures in the phone's media store.
        if (System.getProperty("phone") != null) {
            Path from = Paths.get(System.getProperty("phone"));
            Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
            for (Path file : (Iterable<Path>) Files.walk(from).filter(Files::isRegularFile)::iterator) {
                File to = new File(Environment.getExternalStorageDirectory(), from.relativize(file).toString());
                to.getParentFile().mkdirs();
                Files.copy(file, to.toPath());
                if (file.toString().matches("(?i).*\\.(jpe?g|png)")) {
                    FakeMediaStore.images.add(to);
                }
            }
        }
        com.lanmeto.anyshare.testing.PhonePlayer.install();
        // On Wi-Fi, as a phone at home or in the office.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        // The user allows each permission the app asks for.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(app, launcher.activityInfo.name);
        Activity activity = open(intent);
        int steps = Integer.getInteger("steps", 3);
        Activity last = activity;
        for (int i = 0; i < steps && activity != null; i++) {
            last = activity;
            show(activity);
            View agree = find("txt_sure");
            if (agree != null) {
                agree.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                show(activity);
            }
            if (signIn()) {
                show(activity);
            }
            activity = next(app, Integer.getInteger("wait", 8));
        }
        // -Dtaps: then taps, as a user would, each the id name of a view, a text shown on screen or a view's class name
        // (with "#n" the n-th such view), "id=text" to type a text into a field ("id=text!" then its keyboard action), or "back".
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (tap.isEmpty() || last == null) {
                continue;
            }
            if (tap.equals("back")) {
                // The back key, as the device sends it: down, then up.
                last.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                last.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            } else if (tap.contains("=")) {
                String text = tap.substring(tap.indexOf('=') + 1);
                TextView field = type(tap.substring(0, tap.indexOf('=')), text.endsWith("!") ? text.substring(0, text.length() - 1) : text);
                if (text.endsWith("!")) {
                    // The keyboard's action key (search, go, done) on that field.
                    int action = field.getImeOptions() & EditorInfo.IME_MASK_ACTION;
                    field.onEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED || action == EditorInfo.IME_ACTION_NONE ? EditorInfo.IME_ACTION_SEARCH : action);
                }
            } else if (!tap(tap)) {
                System.out.println("== nothing to tap: " + tap);
            }
            Activity opened = next(app, 2);
            if (opened != null) {
                last = opened;
            } else if (last.isFinishing() && stack.size() > 1) {
                // Back to the screen below, with the result the closed one set, as Android hands it on.
                ActivityController<? extends Activity> closed = current;
                stack.remove(closed);
                closed.pause().stop().destroy();
                current = stack.get(stack.size() - 1);
                last = current.get();
                try {
                    shadowOf(last).receiveResult(closed.getIntent(), shadowOf(closed.get()).getResultCode(), shadowOf(closed.get()).getResultIntent());
                } catch (RuntimeException notForResult) {
                    // It was not started for a result.
                }
            }
            show(last);
        }
    }

    /** Taps the (n-th) shown view with this id name, text or class name (a list row through its list). */
    private boolean tap(String what) throws Exception {
        int n = what.contains("#") ? Integer.parseInt(what.substring(what.indexOf('#') + 1)) : 1;
        String name = what.contains("#") ? what.substring(0, what.indexOf('#')) : what;
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
        List<View> found = new ArrayList<>();
        for (int i = windows().size() - 1; i >= 0; i--) {
            matches(windows().get(i), name, id, found);
        }
        if (found.size() < n) {
            return false;
        }
        View view = found.get(n - 1);
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return true;
            }
            if (v.hasOnClickListeners()) {
                view = v;
                break;
            }
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    private void matches(View view, String text, int id, List<View> found) {
        if (!view.isShown()) {
            return;
        }
        if (id != 0 && view.getId() == id || view instanceof TextView && text.contentEquals(((TextView) view).getText())
                || view.getClass().getSimpleName().equals(text)) {
            found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            matches(((ViewGroup) view).getChildAt(i), text, id, found);
        }
    }

    /**
     * With -Dserver (and -Deacp, -Defast ports, default 9998 and 9123), types the server setting into the
     * login screen and connects; with -Daccount and -Dpassword, then signs in as a user would.
     */
    private boolean signIn() throws Exception {
        String server = System.getProperty("server");
        if (server == null || find("et_serverAddress") == null) {
            return false;
        }
        type("et_serverAddress", server);
        type("et_appServicePort", System.getProperty("eacp", "9998"));
        type("et_dataServicePort", System.getProperty("efast", "9123"));
        find("tv_configServerAddress").performClick();
        if (System.getProperty("account") == null) {
            return true;
        }
        View switchLogin = waitFor("tv_switchlogin");
        if (find("et_account") == null) {
            switchLogin.performClick();
        }
        type("et_account", System.getProperty("account"));
        type("et_password", System.getProperty("password", ""));
        View agreement = find("cb_user_agreement_and_privacy_policy");
        if (agreement != null) {
            ((CompoundButton) agreement).setChecked(true);
        }
        find("tv_login").performClick();
        return true;
    }

    private TextView type(String idName, String text) throws Exception {
        // The field is tapped first, so it has the focus as it has under a user's finger.
        TextView field = (TextView) waitFor(idName);
        field.requestFocus();
        shadowOf(current.get()).setCurrentFocus(field);
        field.setText(text);
        return field;
    }

    private View waitFor(String idName) throws Exception {
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("wait", 8);
        View view;
        while ((view = find(idName)) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        return view;
    }

    /** Waits (up to so many seconds) for the app to open its next screen, and opens it. */
    private Activity next(Application app, int seconds) throws Exception {
        long end = System.currentTimeMillis() + 1000L * seconds;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && started.getComponent() == null) {
                // Another app's screen, as the phone would choose one: named here.
                System.out.println("== another app: " + started + " " + started.getData());
            }
            if (started != null && started.getComponent() != null) {
                if (current.get().isFinishing()) {
                    stack.remove(current);
                    current.pause().stop().destroy();
                }
                return open(started);
            }
            Thread.sleep(100);
        }
        return null;
    }

    private Activity open(Intent intent) throws Exception {
        current = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        stack.add(current);
        return current.get();
    }


    private List<View> windows() {
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        List<View> views = new ArrayList<>();
        for (String name : global.getViewRootNames()) {
            View root = global.getRootView(name);
            if (root != null && root.isShown()) {
                views.add(root);
            }
        }
        return views;
    }

    private static WindowManager.LayoutParams params(View root) {
        return (WindowManager.LayoutParams) root.getLayoutParams();
    }

    private View find(String idName) {
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", RuntimeEnvironment.getApplication().getPackageName());
        List<View> views = windows();
        for (int i = views.size() - 1; i >= 0; i--) {
            View view = views.get(i).findViewById(id);
            if (view != null && view.isShown()) {
                return view;
            }
        }
        return null;
    }

    private void show(Activity activity) throws Exception {
        // Lets replies from the server arrive before the picture is taken.
        for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; Thread.sleep(100)) {
            // The app's clock moves on too, so that frames are laid out and drawn after a tap.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        List<String> texts = new ArrayList<>();
        List<View> windows = windows();
        windows.sort((a, b) -> Integer.compare(params(a).type, params(b).type));
        for (View root : windows) {
            // Each window where the window manager would place it: by its gravity and offsets.
            WindowManager.LayoutParams lp = params(root);
            int w = root.getWidth(), h = root.getHeight(), width = bitmap.getWidth(), height = bitmap.getHeight();
            int hg = Gravity.getAbsoluteGravity(lp.gravity, View.LAYOUT_DIRECTION_LTR) & Gravity.HORIZONTAL_GRAVITY_MASK;
            int vg = lp.gravity & Gravity.VERTICAL_GRAVITY_MASK;
            int x = hg == Gravity.LEFT ? lp.x : hg == Gravity.RIGHT ? width - w - lp.x : (width - w) / 2 + lp.x;
            int y = vg == Gravity.TOP ? lp.y : vg == Gravity.BOTTOM ? height - h - lp.y : (height - h) / 2 + lp.y;
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
            }
            canvas.save();
            canvas.translate(x, y);
            // Drawables show the end of their state animations (a checked box), as a phone has by then.
            root.jumpDrawablesToCurrentState();
            root.draw(canvas);
            canvas.restore();
            collect(root, texts);
        }
        File png = new File(folder, String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen " + shot + ": " + activity.getClass().getName() + " -> " + png);
        for (String text : texts) {
            System.out.println("   " + text);
        }
    }

    private void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
