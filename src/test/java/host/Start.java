/*
 * Drives one app start inside Robolectric. start() wraps run() so that the lines gathered so far
 * reach screen.txt even when the run throws. run() starts the manifest's providers, builds the
 * first intent from system properties and passes it to open(), which adds each activity it sets up
 * to screens; the timed loop then keeps the looper moving and opens every activity the app starts.
 * collect() and onScreen() read the last unfinished screen, and AutoCreate makes service bindings
 * reach real service instances.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belravel.common.android.application.BaseApplication;
import com.belravel.common.integration.util.URLResolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The host's part of the start command (build/start.sh): one Robolectric run with the app's
 * manifest and resources creates the Application that the manifest names, then starts the launcher,
 * what BaseApplication.urlResolver opens for a link, or an activity class with extras; it runs the
 * main looper and the network for a few seconds, starting what the screens start, then prints the
 * visible text of the top screen and writes a PNG of it. It is not a test: its name matches none
 * of surefire's patterns, and the script runs it with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = Start.AutoCreate.class)
public class Start
{
    /**
     * Relative to the working directory; screen.txt and screen.png are both written here.
     */
    static final File OUT = new File("target/start");

    /** The system's part of bindService(BIND_AUTO_CREATE): creates the service, and its binder reaches the connection. */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class AutoCreate extends ShadowContextImpl
    {
        /**
         * Static, so each service component is created once for the whole run; later binds go
         * straight to Robolectric's own handling, with the binder already registered.
         */
        private static final Set<ComponentName> created = new HashSet<>();

        @Implementation
        @Override
        protected boolean bindService(Intent intent, ServiceConnection connection, int flags)
        {
            ComponentName name = intent.getComponent();
            // Only explicit intents with BIND_AUTO_CREATE whose class is on the classpath get a
            // service built; add() returns false for a component seen before, so a second bind
            // builds nothing.
            if (name != null && (flags & Context.BIND_AUTO_CREATE) != 0 && loadable(name.getClassName()) && created.add(name))
            {
                Service service = Robolectric.buildService(classNamed(name.getClassName()).asSubclass(Service.class), intent).create().get();
                // Registering the binder on the application's shadow is what lets the super call
                // below deliver it to the connection.
                shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(name, service.onBind(intent));
            }
            return super.bindService(intent, connection, flags);
        }
    }

    private final List<String> lines = new ArrayList<>();
    /**
     * Activities in the order they were opened; the last one not finishing counts as the top
     * screen.
     */
    private final List<Activity> screens = new ArrayList<>();

    @Test
    public void start() throws Exception
    {
        try
        {
            run();
        }
        catch (Throwable t)
        {
            // The failure is noted in the output and then rethrown, so the run still fails while
            // the finally block writes what was gathered.
            lines.add("stopped: " + t);
            throw t;
        }
        finally
        {
            OUT.mkdirs();
            Files.write(new File(OUT, "screen.txt").toPath(), lines, StandardCharsets.UTF_8);
        }
    }

    private void run() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        // The manifest's content providers start with the process, as on a device.
        ProviderInfo[] providers = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers;
        // providers is null when the manifest declares none, and providers whose class cannot be
        // found are skipped rather than failing the start.
        for (ProviderInfo provider : providers != null ? providers : new ProviderInfo[0])
            if (loadable(provider.name))
                Robolectric.buildContentProvider(classNamed(provider.name).asSubclass(ContentProvider.class)).create(provider);
        // An empty start.target opens the launcher activity, a value with a colon is taken as a
        // URL for the resolver, and any other value is taken as an activity class name.
        String target = System.getProperty("start.target", "");
        Intent intent;
        if (target.isEmpty())
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        else if (target.contains(":"))
        {
            intent = BaseApplication.urlResolver.intentForUrl(target, app, URLResolver.LaunchType.DO_NOT_LAUNCH);
            if (intent == null)
                throw new IllegalStateException("the app's URL resolver opens nothing for " + target);
        }
        else
            intent = new Intent().setClassName(app, target);
        // Each property start.extra.NAME becomes a String extra NAME: -Dstart.extra.id=5 adds
        // extra id with the String value "5", never a number.
        for (String name : System.getProperties().stringPropertyNames())
            if (name.startsWith("start.extra."))
                intent.putExtra(name.substring("start.extra.".length()), System.getProperty(name));
        open(app, intent);

        // start.seconds, 5 by default, sets the loop's real running time; a value that is not an
        // integer makes parseInt throw.
        long end = System.currentTimeMillis() + 1000L * Integer.parseInt(System.getProperty("start.seconds", "5"));
        while (System.currentTimeMillis() < end)
        {
            // Sleeping 50 ms and then idling the looper by 50 ms keeps its clock roughly in step
            // with real time and gives network threads time to post to it.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Robolectric records started activities without launching them; each one is popped
            // here and opened, so screens started during the loop join the list.
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; )
                open(app, next);
        }

        Activity top = null;
        for (Activity screen : screens)
            if (!screen.isFinishing())
                top = screen;
        if (top == null)
            throw new IllegalStateException("no screen is left open");
        lines.add("== " + top.getClass().getName());
        View decor = top.getWindow().getDecorView();
        List<TextView> texts = new ArrayList<>();
        collect(decor, texts);
        // Sorted top to bottom and then left to right by visible rectangle, so the printed lines
        // follow the screen's reading order.
        texts.sort(Comparator.comparingInt((TextView v) -> onScreen(v).top).thenComparingInt(v -> onScreen(v).left));
        for (TextView text : texts)
        {
            // Applying the transformation method prints text as it is displayed, for example
            // masked, rather than as it is stored.
            CharSequence shown = text.getTransformationMethod() == null ? text.getText()
                    : text.getTransformationMethod().getTransformation(text.getText(), text);
            lines.add(text instanceof Button ? "[" + shown + "]" : shown.toString());
        }

        // The decor view must already be laid out, because createBitmap rejects a width or height
        // of zero.
        Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(picture));
        File png = new File(OUT, "screen.png");
        // Needed here too, because the picture is written before the finally block in start()
        // creates the folder.
        OUT.mkdirs();
        try (FileOutputStream out = new FileOutputStream(png))
        {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        lines.add("== picture: " + png.getAbsolutePath());
    }

    /** Starts the activity that the intent names or resolves to, as the system would. */
    private void open(Application app, Intent intent)
    {
        // An explicit component is used as it is; only an implicit intent is resolved through the
        // package manager.
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        ResolveInfo resolved = name == null ? app.getPackageManager().resolveActivity(intent, 0) : null;
        if (resolved != null)
            name = resolved.activityInfo.name;
        if (name == null)
        {
            lines.add("started " + intent + ", which no screen of the app takes");
            return;
        }
        lines.add("started " + name);
        // setup() takes the activity through create, start and resume and makes it visible, as a
        // real launch would.
        screens.add(Robolectric.buildActivity(classNamed(name).asSubclass(Activity.class), intent).setup().get());
    }

    private static Rect onScreen(View view)
    {
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        return rect;
    }

    /** Each shown TextView (and Button) with text that is on the screen. */
    private static void collect(View view, List<TextView> texts)
    {
        // Kept only if the view is shown, has text and lies at least partly inside the window;
        // Button extends TextView, so buttons pass too.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0
                && view.getGlobalVisibleRect(new Rect()))
            texts.add((TextView) view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            collect(((ViewGroup) view).getChildAt(i), texts);
    }

    static Class<?> classNamed(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e)
        {
            throw new IllegalStateException(e);
        }
    }

    static boolean loadable(String name)
    {
        try
        {
            // With initialize set to false this checks that the class exists without running
            // static initializers; only ClassNotFoundException is caught, so linkage errors still
            // propagate.
            Class.forName(name, false, Start.class.getClassLoader());
            return true;
        }
        catch (ClassNotFoundException e)
        {
            return false;
        }
    }
}
