/*
 * JUnit class rule that, before a test class runs, starts the JavaFX platform and the local
 * server. It points the program's HTTP proxy and the game API connector at that server and writes
 * the given settings lines as the config file in a fresh temporary user home. Only then does it
 * build the Spring context and load the overlay FXML. onFX and waitFor let tests run UI code and
 * poll conditions from the test thread.
 */
package com.talmerel.game.eve.kosoverlay;

import static org.junit.Assert.assertTrue;

import com.beimin.eveapi.EveApi;
import com.beimin.eveapi.connectors.ApiConnector;
import com.sun.net.httpserver.HttpServer;
import com.talmerel.game.eve.kosoverlay.spring.KOSOverlayConfiguration;
import com.talmerel.game.eve.kosoverlay.spring.SpringFXMLLoader;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.VBox;

import kosstub.KOSStubServer;

import org.junit.rules.ExternalResource;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Test fixture: the stand-in server, then the program's Spring context with the given settings in
 * a new user home, and the overlay loaded as the application loads it.
 */
public class StandIn extends ExternalResource {
	private final String[] m_settings;
	public HttpServer m_server;
	public AnnotationConfigApplicationContext m_context;
	public Parent m_overlay;

	public StandIn(String... p_settings) {
		m_settings = p_settings;
	}

	@Override
	protected void before() throws Exception {
		// Platform.startup may be called only once per JVM and throws IllegalStateException after
		// that.
		try {
			Platform.startup(() -> {});
		} catch (IllegalStateException alreadyStarted) {
			// started by an earlier test class
		}
		// Port 0 lets the system pick a free port, which the next line reads back.
		m_server = KOSStubServer.start(0, "stubs/kos-data.txt");
		String port = String.valueOf(m_server.getAddress().getPort());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		EveApi.setConnector(new ApiConnector("http://127.0.0.1:" + port));
		Path home = Files.createTempDirectory("kos-home");
		Files.createDirectories(home.resolve(".kos"));
		Files.write(home.resolve(".kos/config.properties"), Arrays.asList(m_settings));
		// user.home is redirected before the context is built, so the configuration written above
		// is the one in place when the context is created.
		System.setProperty("user.home", home.toString());
		m_context = new AnnotationConfigApplicationContext(KOSOverlayConfiguration.class);
		m_overlay = onFX(() -> {
			Parent overlay = (Parent) new SpringFXMLLoader(m_context).load("/com/talmerel/game/eve/kosoverlay/view/fx/Overlay.fxml");
			new Scene(overlay).getRoot().applyCss();
			return overlay;
		});
	}

	public static <T> T onFX(Callable<T> p_call) throws Exception {
		FutureTask<T> task = new FutureTask<T>(p_call);
		Platform.runLater(task);
		// Waits at most 20 seconds, and a failure in the callable arrives wrapped in
		// ExecutionException. Called on the JavaFX thread itself, this would time out, because the
		// queued task cannot run until the caller returns.
		return task.get(20, TimeUnit.SECONDS);
	}

	public static void waitFor(Callable<Boolean> p_condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		// The condition is checked before the deadline, so one that becomes true at the last poll
		// still passes.
		while (!onFX(p_condition)) {
			assertTrue("Timed out", System.currentTimeMillis() < end);
			Thread.sleep(100);
		}
	}

	public Node lookup(String p_id) {
		return m_overlay.lookup("#" + p_id);
	}

	public TitledPane row(int p_index) {
		return (TitledPane) ((VBox) lookup("m_results")).getChildren().get(p_index);
	}

	/** The titles of the overlay's result rows. */
	public List<String> rows() {
		return ((VBox) lookup("m_results")).getChildren().stream().map(row -> ((TitledPane) row).getText()).collect(Collectors.toList());
	}

	@Override
	protected void after() {
		m_context.close();
		m_server.stop(0);
	}
}
