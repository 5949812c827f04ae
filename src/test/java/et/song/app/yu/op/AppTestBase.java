/*
 * Runs before and after each app test. Before, it starts a MockWebServer whose dispatcher records
 * every request as its path plus decoded form fields and answers from the answers map, then saves
 * the server's URL as the app's "server" setting. After, it stops the server, releases MQTT,
 * closes the database and nulls the static singletons, so the next test builds them afresh.
 * waitFor, settle and requestsTo let subclasses wait for work that ends on OkHttp or server
 * threads, while they drive only the main looper by hand.
 */
package et.song.app.yu.op;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import et.song.app.yu.op.application.StartApplication;
import et.song.app.yu.op.db.ETDB;
import et.song.app.yu.op.etclass.ETPage;
import et.song.app.yu.op.tools.DownloadUtil;
import et.song.app.yu.op.tools.MqttUtil;
import et.song.app.yu.op.tools.SaveUtil;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs each test against a local HTTP server in place of the cloud server (the server setting
 * points at it), and clears the app's singletons after it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * A new server on a free port for each test.
     */
    protected MockWebServer server;
    /** Answer bodies by path, e.g. "/login"; other paths answer {"ret":"-404"}. */
    protected final Map<String, String> answers = new HashMap<>();
    /** The requests the server got: path and form fields. */
    protected final CopyOnWriteArrayList<Map<String, String>> requests = new CopyOnWriteArrayList<>();

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * clear nulls this singleton, so each test gets a fresh SaveUtil.
     */
    protected SaveUtil save() {
        return SaveUtil.getInstance(context());
    }

    @Before
    public void startServer() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Every request body is read as form data; an empty body gives one entry with an
                // empty key and value, and a pair without "=" is kept with an empty value.
                Map<String, String> form = new HashMap<>();
                form.put("path", request.getPath());
                for (String pair : request.getBody().readUtf8().split("&")) {
                    // Split only at the first "=", so a value that holds "=", such as Base64
                    // padding, stays whole.
                    String[] kv = pair.split("=", 2);
                    try {
                        form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
                // This runs on the server's thread while tests read on theirs, hence the
                // copy-on-write list.
                requests.add(form);
                String body = answers.get(request.getPath());
                // Unknown paths still get a JSON body, so the app sees a failing ret rather than
                // an empty answer.
                return new MockResponse().setBody(body == null ? "{\"ret\":\"-404\"}" : body);
            }
        });
        server.start();
        // Saved before any activity is built, so the app's calls come here.
        save().put("server", server.url("/").toString());
    }

    @After
    public void clear() throws Exception {
        server.shutdown();
        MqttUtil.release();
        // Closed only if some step of the test opened it.
        if (ETDB.instance != null) {
            ETDB.instance.close();
        }
        reset(SaveUtil.class, "instance");
        reset(ETPage.class, "mInstance");
        reset(DownloadUtil.class, "mInstance");
        reset(StartApplication.class, "okHttpClient");
    }

    /**
     * Throws NoSuchFieldException if the class has no field of that name, which fails the
     * teardown.
     */
    protected static void reset(Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** The requests made to path so far. */
    protected java.util.List<Map<String, String>> requestsTo(String path) {
        // A new list, so callers may sort it, as the timer test does, without touching requests.
        java.util.List<Map<String, String>> list = new java.util.ArrayList<>();
        for (Map<String, String> r : requests) {
            if (r.get("path").equals(path)) {
                list.add(r);
            }
        }
        return list;
    }

    /** Runs the main looper until condition holds (the HTTP answers come on other threads). */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after ten seconds; the condition is checked after each idle, so an always-true
        // condition returns after one idle, which is how waitFor(() -> true) just drains the
        // looper.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // The sleep gives OkHttp and server threads time to run between idles.
            Thread.sleep(20);
        }
    }

    /** Waits until no call is under way and the app has handled every answer. */
    protected void settle() throws Exception {
        // Zero running calls is not enough, because answers are posted to the main looper; one
        // more idle delivers them.
        waitFor(() -> StartApplication.getOkHttpClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The fragment now in the container, or null if there is none.
     */
    protected static Fragment shown(androidx.fragment.app.FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
