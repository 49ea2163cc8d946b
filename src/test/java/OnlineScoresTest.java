/*
 * Tests online score submission and the global scorecard against a separate score server process
 * on a free local port. The game's HTTP requests reach that server because the test points the
 * JVM's http.proxyHost and http.proxyPort at it. Setup finds the port, starts the server with the
 * JDK source launcher, waits for its listening line, sets the proxy properties, and only then
 * starts the MIDlet; teardown undoes these steps. The server's output stays open in serverOut, so
 * a test can read the line the server prints for each kept score. Helpers call the server directly
 * to seed its list or read it back.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Submit and Global Scorecard against the score-server stand-in, started as its own process and
 * reached through the JVM's proxy settings, as the README starts the game.
 */
public class OnlineScoresTest {
    private Emulator emu;
    private GameCanvas canvas;
    private Process server;
    private BufferedReader serverOut;
    private int port;

    @Before
    public void start() throws Exception {
        // Binding port 0 lets the system pick a free port. The socket is closed again at once so
        // the server process can bind that port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // Uses the java binary of the running JDK. redirectErrorStream merges the server's error
        // output into serverOut.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        server = new ProcessBuilder(java, "stubs/ScoreServer.java", String.valueOf(port)).redirectErrorStream(true).start();
        serverOut = new BufferedReader(new InputStreamReader(server.getInputStream()));
        String line = serverOut.readLine();
        // readLine blocks until the server prints its listening message, so the game cannot send a
        // request before the server accepts it. Null means the process ended first.
        assertTrue("score server: " + line, line != null && line.contains("listening"));
        // The proxy properties are set before the MIDlet starts, so the game's connections go to
        // the local server whatever host the URL names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        emu = new Emulator();
        canvas = emu.canvas;
    }

    @After
    public void stop() {
        emu.stop();
        server.destroy();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private String serverTopTen() throws Exception {
        // The request goes through the proxy settings, so it reaches the local server whatever
        // host the URL names. The reply is the top-ten list on one line.
        HttpURLConnection c = (HttpURLConnection) new URL("http://www.scores.example/backend/globalhighscore.asp?game=ArmyAssault&series=N60&top=10").openConnection();
        try (InputStream in = c.getInputStream()) {
            return new BufferedReader(new InputStreamReader(in)).readLine();
        }
    }

    private void submitToServer(String name, int score) throws Exception {
        // Seeds a score on the server directly, bypassing the game, with an empty email and
        // country Chile.
        HttpURLConnection c = (HttpURLConnection) new URL("http://www.scores.example/backend/scoresubmission.asp?game=ArmyAssault&name="
                + name + "&score=" + score + "&series=N60&email=&country=Chile").openConnection();
        assertEquals(200, c.getResponseCode());
    }

    /** Menu, Global Scorecard, then Continue on its notice. */
    private void openGlobalScorecard() throws InterruptedException {
        // Index 4 opens the global scorecard notice in state 6, and STAR continues from it to the
        // download.
        emu.toMenu();
        for (int i = 0; i < 4; i++) {
            emu.press(Emulator.DOWN);
        }
        emu.press(Emulator.SELECT);
        emu.awaitState(6);
        emu.press(Emulator.STAR);
    }

    @Test
    public void submitSendsTheScoreToTheServerAndSavesItLocally() throws Exception {
        emu.toSubmitPage(130);
        // STAR on the Submit page submits online and opens the same Submit form as the local save.
        // OK with an empty name shows an alert while the game stays in state 12, and then the form
        // comes back.
        emu.press(Emulator.STAR);
        Form form = emu.awaitForm("Submit");
        emu.command("OK");
        Emulator.await("the alert", () -> emu.current() instanceof Alert, 5000);
        assertEquals("Name not be null!", ((Alert) emu.current()).getString());
        assertEquals(12, canvas.state);
        assertEquals(form, emu.awaitForm("Submit"));

        ((TextField) form.get(0)).setString("Ann");
        ((TextField) form.get(1)).setString("ann@mail.example");
        // With a name entered, OK moves to state 13, the country picker drawn on the canvas. Two
        // RIGHT and eight DOWN presses land on Czech Republic, and SELECT sends the score and
        // returns to the menu.
        emu.command("OK");
        assertEquals(13, canvas.state);
        Emulator.await("the country picker", () -> emu.current() == canvas, 5000);
        emu.press(Emulator.RIGHT);
        emu.press(Emulator.RIGHT);
        for (int i = 0; i < 8; i++) {
            emu.press(Emulator.DOWN);
        }
        emu.press(Emulator.SELECT);
        emu.awaitState(3);

        assertEquals("Czech Republic", canvas.scores.country);
        // The server prints one line per kept score, so reading serverOut confirms the request
        // arrived with the chosen country.
        assertEquals("kept Ann 130 from Czech Republic", serverOut.readLine());
        // The reply starts with Ann's entry followed by a null 0 slot, so this was the only score
        // kept.
        assertTrue(serverTopTen().startsWith("Ann~~130~~null~~0"));
        assertEquals("Ann", canvas.scores.names[0]);
        assertEquals(130, canvas.scores.scoreValues[0]);
    }

    @Test
    public void globalScorecardListsTheServersScoresInOrder() throws Exception {
        // Two scores are seeded out of order. The list form holds item 0 and then one StringItem
        // per real entry, highest first and numbered from 1. The server pads its reply to ten
        // entries with null 0 slots, and the list leaves those out.
        submitToServer("Ann", 130);
        submitToServer("Bob", 300);
        openGlobalScorecard();
        Emulator.await("the list", () -> emu.current() instanceof Form && ((Form) emu.current()).size() > 1, 5000);
        Form list = (Form) emu.current();
        assertEquals("Global Scorecard", list.getTitle());
        assertEquals(3, list.size());
        assertEquals("1. Bob - 300\n", ((StringItem) list.get(1)).getText());
        assertEquals("2. Ann - 130\n", ((StringItem) list.get(2)).getText());

        // Cancel on the list returns to the main menu.
        emu.command("Cancel");
        emu.awaitState(3);
    }

    @Test
    public void globalScorecardListsAShortListThatArrivesInParts() throws Exception {
        // A second server answers with 18 bytes in two writes 300 ms apart: "Ann~~130~~" (10
        // bytes), then "Bob~~120" (8 bytes). The game must therefore keep reading until the whole
        // body has arrived. Its port replaces the proxy port until teardown clears it.
        HttpServer parts = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        parts.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 18);
            OutputStream body = exchange.getResponseBody();
            body.write("Ann~~130~~".getBytes());
            body.flush();
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            body.write("Bob~~120".getBytes());
            body.close();
        });
        parts.start();
        System.setProperty("http.proxyPort", String.valueOf(parts.getAddress().getPort()));
        try {
            openGlobalScorecard();
            Emulator.await("the list", () -> emu.current() instanceof Form && ((Form) emu.current()).size() > 1, 5000);
            Form list = (Form) emu.current();
            assertEquals(3, list.size());
            // Bob is listed second, so the part sent after the pause was read and parsed. With no
            // padding, the list holds just these two entries.
            assertEquals("2. Bob - 120\n", ((StringItem) list.get(2)).getText());
        } finally {
            parts.stop(0);
        }
    }

    @Test
    public void globalScorecardWithoutAServerReturnsToTheMenu() throws Exception {
        // After the server is destroyed and has exited, nothing answers on the proxy port. The
        // download fails, and the game goes back to the menu and shows the canvas again.
        server.destroy();
        server.waitFor();
        openGlobalScorecard();
        emu.awaitState(3);
        Emulator.await("the canvas", () -> emu.current() == canvas, 5000);
    }
}
