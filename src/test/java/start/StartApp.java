/*
 * Walks the app screen by screen as one Robolectric test. It installs the content providers and
 * builds the first intent. Then, for each intent, it resolves an activity, runs it through setup,
 * lets its loading finish, prints its visible texts and saves a picture. The next intent is
 * whatever that screen started, taken from the shadow application's queue of started activities.
 * The walk ends when a screen starts nothing, when no activity answers, or after MOST_SCREENS
 * screens.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import contentserver.ContentServer;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in Robolectric as Android starts it: the manifest's Application, then its launcher
 * activity (or, given -Dlink=URI, the activity that the manifest names for that VIEW link), then each
 * activity that one starts. Each screen reached is printed with its visible texts and saved as
 * target/screens/N-Activity.png. The content server runs first, and the app's hosts point at it.
 *
 *     mvn test -Dtest=StartApp [-Dlink='ncaa://open?i=20101&c=story']
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {
    /**
     * Upper bound on screens visited, so screens that keep starting one another cannot loop
     * forever.
     */
    private static final int MOST_SCREENS = 8;

    @Test
    public void start() throws Exception {
        ContentServer server = ContentServer.start(0);
        // Set before providers and activities start, so their requests go to this server.
        System.setProperty(ContentServer.SETTING, server.url());
        Application app = RuntimeEnvironment.getApplication();
        installProviders(app);
        System.out.println("Application: " + app.getClass().getName() + ", content server at " + server.url());
        String link = System.getProperty("link", "");
        // Without a link, a MAIN/LAUNCHER intent limited to this package finds the launcher
        // activity. With one, a VIEW intent finds the activity declared for that link.
        Intent intent = link.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName())
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(app.getPackageName());
        File folder = new File("target/screens");
        folder.mkdirs();
        for (int screen = 1; intent != null && screen <= MOST_SCREENS; screen++) {
            Class<? extends Activity> type = activityFor(app, intent);
            if (type == null) {
                System.out.println("No activity of this app answers " + intent);
                break;
            }
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            settle();
            View root = activity.getWindow().getDecorView();
            List<String> texts = new ArrayList<>();
            visibleTexts(root, texts);
            System.out.println("Screen " + screen + ": " + type.getName() + " " + texts);
            save(root, new File(folder, screen + "-" + type.getSimpleName() + ".png"));
            // getNextStartedActivity removes and returns the next queued intent. It returns null
            // when the screen started none, which ends the loop.
            intent = shadowOf(app).getNextStartedActivity();
        }
        server.stop();
    }

    /** Creates the manifest's content providers, as Android does when it starts the app. */
    @SuppressWarnings("unchecked")
    private static void installProviders(Application app) throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
        // providers is null when the manifest declares none.
        if (info.providers == null) return;
        for (ProviderInfo provider : info.providers) {
            // create(provider) passes the manifest's ProviderInfo, so each provider gets its
            // declared authority.
            Robolectric.buildContentProvider((Class<? extends ContentProvider>) Class.forName(provider.name)).create(provider);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityFor(Application app, Intent intent) throws ClassNotFoundException {
        // An explicit component names the class directly. Otherwise the package manager's first
        // match is used, and null means no activity answers.
        if (intent.getComponent() != null) return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
        return found.isEmpty() ? null : (Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name);
    }

    /** Lets the screen load: runs the main looper while its background work finishes. */
    private static void settle() throws InterruptedException {
        // 40 rounds of 100 ms looper time give 4 s of simulated time. The 25 ms real sleeps add up
        // to about 1 s, so worker threads can finish and post their results.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
        }
    }

    private static void visibleTexts(View view, List<String> texts) {
        // isShown is false when the view or any ancestor is hidden, so the whole hidden subtree is
        // skipped.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) texts.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) visibleTexts(group.getChildAt(i), texts);
        }
    }

    private static void save(View root, File file) throws Exception {
        // Bitmap.createBitmap rejects a zero width or height, so a root that was never laid out
        // still gets a 1×1 picture.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  picture: " + file);
    }
}
