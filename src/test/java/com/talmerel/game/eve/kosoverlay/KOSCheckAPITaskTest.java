/*
 * Runs the pilot check task directly on the test thread for single names and asserts its summary's
 * status and short reason, or the IDs it resolved. All tests share one server and Spring context
 * from the class rule, whose settings make Home Pilot with key 1001 the program's own pilot.
 */
package com.talmerel.game.eve.kosoverlay;

import static org.junit.Assert.assertEquals;

import com.talmerel.game.eve.kosoverlay.service.KOSResultStatus;
import com.talmerel.game.eve.kosoverlay.service.KOSStatusSummary;
import com.talmerel.game.eve.kosoverlay.service.tasks.KOSCheckAPITask;

import java.net.ServerSocket;

import org.junit.ClassRule;
import org.junit.Test;

/**
 * One pilot check through the program's Spring context against the stand-in server.
 */
public class KOSCheckAPITaskTest {
	@ClassRule
	public static final StandIn s_standIn = new StandIn("api.charactername=Home Pilot", "api.keyid=1001", "api.vcode=GoodCode");

	/**
	 * Fetches the task from the context, names the pilot and runs it synchronously, so its results
	 * are ready on return.
	 */
	private KOSCheckAPITask check(String p_pilotName) {
		KOSCheckAPITask task = s_standIn.m_context.getBean(KOSCheckAPITask.class);
		task.setPilotName(p_pilotName);
		task.run();
		return task;
	}

	/**
	 * The pilot name doubles as the assertion message, so a failure shows which pilot broke.
	 */
	private void assertSummary(String p_pilotName, KOSResultStatus p_status, String p_shortReason) {
		KOSStatusSummary summary = check(p_pilotName).getKOSStatusSummary();
		assertEquals(p_pilotName, p_status, summary.getStatus());
		assertEquals(p_pilotName, p_shortReason, summary.getShortReason());
	}

	@Test
	public void kosListNamesTheWidestKOSEntity() {
		assertSummary("Bad Pilot", KOSResultStatus.KOS_CVA, "(P)");
		assertSummary("Corp Killer", KOSResultStatus.KOS_CVA, "(C:KILL)");
		// Its corp is on the list too
		assertSummary("Alliance Menace", KOSResultStatus.KOS_CVA, "(A:REDMA)");
		assertSummary("Academy Returner", KOSResultStatus.KOS_CVA, "(LC:KILL)");
	}

	@Test
	public void ownCorpAndContactsGiveStandings() {
		assertSummary("Home Pilot", KOSResultStatus.BLUE_SAME_PILOT_OR_CORP, "(S)");
		assertSummary("Corp Mate", KOSResultStatus.BLUE_SAME_PILOT_OR_CORP, "(S)");
		assertSummary("Hated Pilot", KOSResultStatus.KOS_10, "(S)");
		assertSummary("Friendly Pilot", KOSResultStatus.BLUE_10, "(S)");
	}

	@Test
	public void pilotsTheKOSServiceCannotPinDownFallBackToTheGameAPI() {
		KOSCheckAPITask task = check("Game Only Pilot");
		assertEquals(Long.valueOf(98000005), task.getCVAResult().getCorp().getEveId());
		assertEquals(KOSResultStatus.NEUTRAL, task.getKOSStatusSummary().getStatus());
		// Two pilots match this search
		assertEquals(Long.valueOf(90000006), check("Twin Star").getCVAResult().getEveId());
		assertSummary("Nobody Knows", KOSResultStatus.UNKNOWN, "");
	}

	@Test
	public void silentKOSServiceGivesError() throws Exception {
		// The class rule has already set this property, so port is not null and the restore in the
		// finally block does not throw.
		String port = System.getProperty("http.proxyPort");
		// Binding port 0 takes a free port, and closing the socket leaves nothing listening there,
		// so the task's proxied KOS requests are refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		try {
			assertEquals(KOSResultStatus.ERROR, check("Twin Starlight").getKOSStatusSummary().getStatus());
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}
}
