/*
 * Tests the splash start when the server fails, when the pictures answer is empty, and when the
 * server holds pictures the app has not seen. Every HTTP request goes through a proxy whose port
 * comes from the "http.proxyPort" system property, so proxy() switches the app between the AppHost
 * stub server and a local HttpServer made by serve(). The port must be set before a start, which
 * is why serve() switches it at once and the tests switch it back before starting again.
 * failedStart() launches the splash and returns the view of frag_closeapp once it appears.
 */
package com.solletro.whb.jobs;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solletro.whb.Adapter.NewImageAdapter;
import com.solletro.whb.AppHost;
import com.solletro.whb.Fragments.frag_closeapp;
import com.solletro.whb.Fragments.frag_fullscreen;
import com.solletro.whb.Helper.ThreadPoolAndBase;
import com.solletro.whb.MainActivity;
import com.solletro.whb.R;
import com.solletro.whb.Splashscreen;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.solletro.whb.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J3 server failure at start, J5 new pictures strip. */
@RunWith(RobolectricTestRunner.class)
public class ServerStartJobsTest {

    @Test
    @Config(qualifiers = "de")
    public void serverFailureOffersQuitAndOfflineModeOnlyForPlus() throws Exception {
        assertEquals("DE", ThreadPoolAndBase.getLanguage());
        // The handler runs on server threads while the test reads, hence a thread-safe list.
        List<String> asked = new CopyOnWriteArrayList<>();
        HttpServer failing = serve(exchange -> {
            asked.add(exchange.getRequestURI().toString());
            // Status 503 with length -1 sends no body.
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        View screen = failedStart();
        // Exactly two getCategories.php requests: the app tries once more before giving up.
        assertEquals(2, asked.stream().filter(u -> u.contains("getCategories.php")).count());
        assertTrue(screen.findViewById(R.id.textView32).hasOnClickListeners());
        // Without PLUS the offline option stays hidden while the quit option is clickable.
        assertEquals(View.GONE, screen.findViewById(R.id.textView33).getVisibility());

        Application app = RuntimeEnvironment.getApplication();
        AppHost.install(AppHost.PARTNER_APPS);
        // PLUS comes from a start against the stub server with all partner apps installed; only
        // then is the proxy pointed back at the failing server.
        proxy(AppHost.server.port());
        AppHost.start();
        waitFor("PLUS by partner apps", 30000, () -> app.getSharedPreferences("plus", 0).getBoolean("plus", false));
        proxy(failing.getAddress().getPort());
        screen = failedStart();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.textView33).getVisibility());
        // With read permission granted the offline option runs, and since nothing was stored
        // offline it reports that by toast.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        screen.findViewById(R.id.textView33).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Keine Offlinedaten"));
        // stop(0) shuts the server down without waiting for open exchanges.
        failing.stop(0);
    }

    @Test
    public void picturesAnswerWithoutImagesTellsTheUserAndStaysOnTheSplash() throws Exception {
        proxy(AppHost.server().port());
        // An empty JSON object for the pictures keeps the splash in place with a toast;
        // answer(..., null) at the end restores the normal answer.
        AppHost.server.answer("getImages.php", "{}");
        AppHost.startSplash();
        waitFor("the notice", 30000, () -> "Error 403, Restart, please and check your Internet!".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        AppHost.server.answer("getImages.php", null);
    }

    @Test
    public void picturesNewOnTheServerShowInTheStripAndOpenTheViewer() throws Exception {
        // Forwards each request to the stub server and strips entries "128" and "129" from the
        // reply, so the first start stores 27 pictures instead of 29.
        HttpServer yesterday = serve(exchange -> {
            HttpURLConnection c = (HttpURLConnection) exchange.getRequestURI().toURL()
                    .openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", AppHost.server.port())));
            // ISO-8859-1 maps every byte to one char and back, so all bytes outside the removed
            // entries pass through unchanged.
            String body = new String(c.getInputStream().readAllBytes(), "ISO-8859-1");
            // The pattern removes only entries without nested braces that are followed by a comma.
            byte[] answer = body.replaceAll("\"12[89]\":\\{[^}]*\\},", "").getBytes("ISO-8859-1");
            // Keeps the stub server's status code but uses the shortened body's length.
            exchange.sendResponseHeaders(c.getResponseCode(), answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        AppHost.startSplash();
        waitFor("first start", 60000, () -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
        assertEquals(27, ThreadPoolAndBase.mainList.size());
        yesterday.stop(0);
        proxy(AppHost.server.port());

        // The second start against the full data finds the two stripped pictures, which the
        // new-pictures strip lists.
        MainActivity main = AppHost.start();
        RecyclerView strip = main.findViewById(R.id.new_recycler);
        assertTrue(strip.isShown() && strip.getAdapter() instanceof NewImageAdapter);
        assertEquals(2, strip.getAdapter().getItemCount());
        waitFor("new picture", 10000, () -> strip.findViewHolderForAdapterPosition(0) != null);
        strip.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor("viewer", 10000, () -> frag_fullscreen.mainView != null && frag_fullscreen.mainView.isShown());
        // A picture opened from the strip shows the newImages string as its description.
        assertEquals(main.getString(R.string.newImages), ((TextView) frag_fullscreen.mainView.findViewById(R.id.fs_desc)).getText().toString());
        assertEquals("https://photos.example/u/stars", ((TextView) frag_fullscreen.mainView.findViewById(R.id.fs_info)).getText().toString());
    }

    private static HttpServer serve(HttpHandler handler) throws Exception {
        AppHost.server();
        // Port 0 lets the system choose a free port on the loopback address; backlog 0 uses the
        // default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", handler);
        server.start();
        proxy(server.getAddress().getPort());
        return server;
    }

    private static void proxy(int port) {
        // Only the proxy port changes here.
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    private static View failedStart() throws Exception {
        // Blocks until frag_closeapp fills the splash container, up to 30 s.
        Splashscreen splash = AppHost.startSplash().get();
        waitFor("frag_closeapp", 30000, () -> splash.getSupportFragmentManager().findFragmentById(R.id.spash_container) instanceof frag_closeapp);
        return splash.getSupportFragmentManager().findFragmentById(R.id.spash_container).getView();
    }
}
