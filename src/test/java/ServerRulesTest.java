/*
 * Tests the rules of the request and reply path below the screens. Parameter encoding is checked
 * by reading RequestBuilder's params back by reflection. The other tests fetch real reply bytes
 * from the running content server with HttpURLConnection. They then feed those bytes, or broken
 * ones, straight to BillboardServer.handleResponse with a request code and a request id. The
 * resulting screen number shows whether a reply was shown, refused as undecodable, ignored, or
 * gated by the trial clock.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

/** Rules of the request and reply path: parameter encoding, decode failures, aborted requests, the trial gate. */
public class ServerRulesTest {

    /**
     * This is the message the canvas shows for every reply that fails to decode; its trailing
     * space is part of the expected text.
     */
    private static final String DECODE_FAILED = "THERE WAS A PROBLEM WITH THE REQUEST. TRY AGAIN LATER ";

    @After
    public void stop() {
        EmulatorHarness.stop();
    }

    @Test
    public void parametersAreUrlEncodedWithNonAsciiAsUtf8() throws Exception {
        RequestBuilder request = new RequestBuilder(null, "agent", "user", "model", "utf8", 9000, null);
        request.addParam("a", "Az09");
        request.addParam("b", "Ada Vale/Pop");
        request.addParam("c", "\u00e9\u20ac");
        // A null value adds no pair at all, and the false flag keeps e's value as given, space
        // included. Only a, b and c are encoded: space becomes '+', '/' becomes %2F, and each
        // non-ASCII character becomes its UTF-8 bytes in hex.
        request.addParam("d", null);
        request.addParam("e", "1 2", false);
        assertEquals("a=Az09&b=Ada+Vale%2FPop&c=%C3%A9%E2%82%AC&e=1 2",
                EmulatorHarness.get(request, "params").toString());
    }

    @Test
    public void replyThatFailsToDecodeShowsTheCodesMessage() throws Exception {
        BillboardServer session = openMainMenu();
        byte[] quiz = quizReply(session);
        ByteArrayOutputStream hugeCount = new ByteArrayOutputStream();
        // This body holds only a count of Integer.MAX_VALUE, far more than the bytes that follow
        // it.
        new DataOutputStream(hugeCount).writeInt(Integer.MAX_VALUE);
        ByteArrayOutputStream negativeCount = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(negativeCount);
        for (String s : new String[] {"OK", "user", "101", "7"}) {
            out.writeUTF(s);
        }
        // Four strings are written the way a status reply begins, followed by a count of -1.
        out.writeInt(-1);
        ByteArrayOutputStream noNames = new ByteArrayOutputStream();
        out = new DataOutputStream(noNames);
        out.writeUTF("Concerts");
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(0);
        out.write(0);
        // a cut-off body, a count past the bytes left, a negative count in the status reply, a list of
        // no names for the concert search and the alerts, a router text without '|'
        Object[][] replies = {
            {Arrays.copyOf(quiz, quiz.length / 2), 22}, {hugeCount.toByteArray(), 22},
            {negativeCount.toByteArray(), 1}, {noNames.toByteArray(), 18}, {noNames.toByteArray(), 19},
            {"Not found".getBytes("UTF-8"), 27}
        };
        for (Object[] r : replies) {
            // Each bad reply lands on message screen 2, and -6 must bring back main menu 20 so
            // that the next case starts from the same place.
            session.handleResponse((byte[]) r[0], (Integer) r[1], 100);
            assertEquals(2, EmulatorHarness.screen());
            assertEquals(DECODE_FAILED, EmulatorHarness.get(EmulatorHarness.canvas(), "message"));
            EmulatorHarness.key(-6);
            assertEquals(20, EmulatorHarness.screen());
        }
    }

    @Test
    public void repliesOfAbortedRequestsAreIgnored() throws Exception {
        BillboardServer session = openMainMenu();
        byte[] quiz = quizReply(session);
        int last = ((RequestBuilder) EmulatorHarness.get(session, "request")).requestId;
        // After cancelling, the reply carrying the last id is dropped and the main menu stays. A
        // reply with the next id is still accepted and opens quiz screen 14.
        Billboard.instance.cancelRequests();
        session.handleResponse(quiz, 22, last);
        assertEquals(20, EmulatorHarness.screen());
        session.handleResponse(quiz, 22, last + 1);
        assertEquals(14, EmulatorHarness.screen());
    }

    @Test
    public void afterTheTrialContentRepliesAskToBuyWhileStatusRepliesPass() throws Exception {
        BillboardServer session = openMainMenu();
        byte[] quiz = quizReply(session);
        String router = (String) EmulatorHarness.get(session, "routerUrl");
        byte[] status = reply(router, "U=other&SU=5550001111&C=101&A=7");
        // This puts the session clock one past startTime plus trialLength, just beyond the trial's
        // end. The quiz reply is then replaced by a buy prompt, while the status reply, code 1,
        // still sets msisdn and unlocks the session.
        session.currentTime = (Long) EmulatorHarness.get(session, "startTime")
                + (Long) EmulatorHarness.get(session, "trialLength") + 1;
        session.handleResponse(quiz, 22, 100);
        assertEquals(2, EmulatorHarness.screen());
        assertTrue(((String) EmulatorHarness.get(EmulatorHarness.canvas(), "message")).startsWith("Your trial"));
        assertFalse(session.isUnlocked());
        session.handleResponse(status, 1, 101);
        assertEquals("5550001111", Billboard.instance.msisdn);
        assertTrue(session.isUnlocked());
    }

    private static BillboardServer openMainMenu() throws Exception {
        EmulatorHarness.startAtMainMenu();
        return Billboard.instance.session;
    }

    /** The content server's reply to the trivia request. */
    private static byte[] quizReply(BillboardServer session) throws Exception {
        return reply(EmulatorHarness.get(session, "serverUrl") + "/quiz.do?version=0&name=Trivia", null);
    }

    /** The content server's reply to a GET, or to a POST of the given form. */
    private static byte[] reply(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes("UTF-8"));
        }
        // The buffer is sized from Content-Length, so the reply must carry that header.
        byte[] body = new byte[c.getContentLength()];
        try (DataInputStream in = new DataInputStream(c.getInputStream())) {
            in.readFully(body);
        }
        return body;
    }
}
