/*
 * Runs one HTTP exchange for a RequestBuilder on its own thread, making up to three attempts. Each
 * attempt opens a GET or POST connection, adds identity headers and the owner's cookie table, and
 * sends any body. On status 200 it stores returned cookies and passes the body to the owner's
 * listener, either decoded as text for showNotice or as raw bytes to handleResponse along with the
 * request type and id. Only I/O errors lead to another attempt; other failures alert and end the
 * run. The owner's running flag, cookie table and task table are shared with this task, and cancel
 * may be called from another thread to close the connection and stop further attempts.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

final class HttpRequestTask implements Runnable {
    // Shown for codes above 300 and for any other failure that is not an I/O error.
    private static final String SERVER_ERROR = "An error occured while trying to access the Billboard server.  Please try again.  If the problem persists, exit and restart the application.";

    /**
     * When true, the body is decoded to a String, capped at the owner's maximum response size, and
     * shown as a notice. When false, the raw bytes go to handleResponse.
     */
    private final boolean parseText;
    
	private String url;
	private String postData;
	private final int requestType;
	private final int requestId;
    /**
     * Volatile because cancel writes it from a different thread than the one running run.
     */
    private volatile boolean cancelled;

	private final boolean sendCookies;

	/**
	 * Kept as fields so that the finally block and cancel can reach the open streams and
	 * connection.
	 */
	private InputStream input;
	private OutputStream output;
	private HttpConnection connection;
	private final RequestBuilder owner;
    
	HttpRequestTask(RequestBuilder owner,
                    String url,
                    String postData,
                    int requestType,
                    boolean parseText,
                    boolean sendCookies,
                    int requestId) {
		this.owner      = owner;
        cancelled = false;
        this.requestId  = requestId;

        this.url        = url;
		this.requestType     = requestType;
		this.postData   = postData;
        this.parseText  = parseText;
		this.sendCookies= sendCookies;
	}
    
    /**
     * Sets the flag before closing. If the close makes the working thread's pending call fail, the
     * retry loop then sees cancelled and returns instead of trying again.
     */
    public final void cancel() {
        this.cancelled = true;
        try {
            if (connection != null) { connection.close(); }
        } catch (Exception e) {}
    }

	public final void run() {
        // Only positive request ids raise the running flag, but every exit from run clears it.
        if (requestId > 0) { RequestBuilder.setRequestRunning(owner, true); }
        // Allows up to three attempts. The loop continues only when an exception reaches the outer
        // catch while the task is not cancelled.
        for (int i=0; i<3; i++) {
            try {
                try {
                    // In POST mode the body is POSTed; otherwise postData is appended to the
                    // URL as a GET query, which needs postData to be non-null.
                    if (RequestBuilder.isPost(owner)) {
                        connection = (HttpConnection)Connector.open(url);
                        connection.setRequestMethod(HttpConnection.POST);
                        connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
                    } else {
                        String requestUrl = null;
                        if (postData.length() > 0) { // just do a GET
                            requestUrl = url + "?" + postData;
                        } else {
                            requestUrl = url;
                        }
                        connection = (HttpConnection)Connector.open(requestUrl);
                    }

                    // Identity headers come from the owner on every attempt; the subscriber header
                    // is left out when no user id is set.
                    if (RequestBuilder.getUserId(owner) != null) {
                        connection.setRequestProperty("x-nm-subno", RequestBuilder.getUserId(owner));
                    }
                    connection.setRequestProperty("User-Agent", RequestBuilder.getUserAgent(owner));
                    connection.setRequestProperty("x-nm-User-Agent", RequestBuilder.getUserAgent(owner));
                    connection.setRequestProperty("Orig-Device-Id", RequestBuilder.getDeviceModel(owner));

                    // Joins the stored cookies into one header. For example, entries sid=abc and
                    // lang=en become "sid=abc; lang=en", in the order the table enumerates them.
                    if (sendCookies && !RequestBuilder.getCookies(owner).isEmpty()) {
                        StringBuffer cookies = new StringBuffer();
                        boolean first = true;
                        Enumeration keys = RequestBuilder.getCookies(owner).keys();
                        while (keys.hasMoreElements()) {
                            String key = (String)keys.nextElement();
                            String cookie = (String)RequestBuilder.getCookies(owner).get(key);
                            if (first) { first = false; }
                            else { cookies.append("; "); }
                            cookies.append(key); cookies.append("="); cookies.append(cookie);
                        }
                        connection.setRequestProperty("Cookie", cookies.toString());
                    }
                    if (RequestBuilder.isPost(owner)) {
                        // Encoding "utf8" selects UTF-8 and anything else selects ISO-8859-1; the
                        // same rule decodes text responses.
                        byte [] bytes = postData.getBytes(owner.getEncoding().equals("utf8")?"UTF-8":"ISO-8859-1");
                        output = connection.openOutputStream();
                        output.write(bytes, 0, bytes.length);
                    }
                    
                    // A failure to open the response stream is rewrapped as IOException, so it
                    // counts as a retryable error rather than a server error.
                    try {
                        input = connection.openInputStream();
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw new IOException(e.getMessage());
                    }
                    int status = connection.getResponseCode();
                    if (status != HttpConnection.HTTP_OK) {
                        // Codes above 300 show an alert and end without a retry; codes 201 to 300
                        // throw, and the inner catch prints that exception and shows the alert.
                        if (status > 300) { // errors > 300 are treated as network errors of some kind
                            RequestBuilder.getBillboard(owner).showAlert(SERVER_ERROR);
                        } else {
                            // any other non-200 code up to 300
                            throw new RuntimeException("HTTP1 error (code="+status+") : "+connection.getResponseMessage());
                        }
                    } else { // it's okay
                        if (sendCookies) {
                            // store cookies
                            int headerIndex = 0;
                            String headerField;
                            // Walks the header keys by index until none remain. Names are compared
                            // upper-cased so that any letter case matches.
                            while ((headerField = connection.getHeaderFieldKey(headerIndex)) != null) {
                                if (headerField.toUpperCase().equals("SET-COOKIE")) {
                                    String value = connection.getHeaderField(headerIndex);
                                    // Keeps only the first name=value pair: "sid=abc; Path=/"
                                    // stores key sid with value abc, and a value with no ';' runs
                                    // to the end.
                                    int eq = value.indexOf('=');
                                    if (eq != -1) { // there IS a cookie
                                        // ignore rest - we're only getting the first token
                                        int j = value.indexOf(';', eq);
                                        String key = value.substring(0, eq);
                                        value = value.substring(eq+1, (j==-1)?value.length():j);
                                    	RequestBuilder.getCookies(owner).put(key, value);
                                    }
                                }
                                ++headerIndex;
                            }
                        }
                        // Records the response's Date header, which HttpConnection reports as
                        // milliseconds since the epoch, or 0 when the header is absent.
                        RequestBuilder.getListener(owner).currentTime = connection.getDate();
                        
                        // With a known length, an oversized text response is refused before
                        // reading. A length of 0, or -1 when unknown, falls to the byte-by-byte
                        // branch.
                        int len = (int)connection.getLength();
                        if (len > 0) {
                            if (parseText && len > RequestBuilder.getMaxResponseSize(owner)) {
                                throw new RuntimeException("Response too long ("+len+")");
                            }
                            ByteArrayOutputStream received = new ByteArrayOutputStream(128);
                            byte[] chunk = new byte[512];
                            int bytesRead;
                            // Reads at most the remaining length in chunks of up to 512 bytes, so
                            // a 1200-byte body arrives as 512, 512 and 176. If the stream ends
                            // early, whatever was received is passed on.
                            while (len > 0 && (bytesRead = input.read(chunk, 0, Math.min(len, chunk.length))) != -1) {
                                received.write(chunk, 0, bytesRead);
                                len -= bytesRead;
                            }
                            byte[] data = received.toByteArray();
                            if (parseText) {
                                String content = new String(data, owner.getEncoding().equals("utf8")?"UTF-8":"ISO-8859-1");
                                RequestBuilder.getListener(owner).showNotice(content);
                            } else {
                                RequestBuilder.getListener(owner).handleResponse(data, requestType, requestId);
                            }
                        } else {
                            int index = 0;
                            int c;
                            ByteArrayOutputStream bo = new ByteArrayOutputStream(128);
                            // Without a length, the body is read one byte at a time to end of
                            // stream, counting toward the limit only for text responses.
                            while ((c = input.read()) != -1) {
                                if (parseText && ++index > RequestBuilder.getMaxResponseSize(owner)) {
                                    throw new RuntimeException("Response too long > "+RequestBuilder.getMaxResponseSize(owner));
                                }
                                bo.write(c);
                            }
                            
                            if (parseText) {
                                String content = new String(bo.toByteArray(), owner.getEncoding().equals("utf8")?"UTF-8":"ISO-8859-1");
                                RequestBuilder.getListener(owner).showNotice(content);
                            } else {
                                RequestBuilder.getListener(owner).handleResponse(bo.toByteArray(), requestType, requestId);
                            }
                        }
                    }
                    
                } catch (IOException e) {
                    // Rethrown past the other handlers so it reaches the outer catch and triggers
                    // another attempt.
                    throw e;
                } catch (SecurityException se) {
                    // Marks the billboard's networkDenied flag and ends the run without retrying.
                    RequestBuilder.getBillboard(owner).networkDenied = true;
                    RequestBuilder.getListener(owner).showNotice("Network permission has been denied.  This application requires network access.");
                } catch (Exception e) {
                    // Any other failure, including the thrown non-200 status, shows the generic
                    // server alert and ends the run.
                    e.printStackTrace();
                    RequestBuilder.getBillboard(owner).showAlert(SERVER_ERROR);
                } finally {
                    // Each resource is closed in its own try so that one failing close cannot skip
                    // the rest. The fields are nulled so the next attempt and cancel see no stale
                    // objects.
                    for (int j=0; j<3; j++) {
                        try {
                            switch (j) {
                            case 0: if (input != null) input.close(); input = null; break;
                            case 1: if (output != null) output.close(); output = null; break;
                            case 2: if (connection != null) connection.close(); connection = null; break;
                            }
                        } catch (Exception e) {}
                    }
                    // The task is removed from the owner's table, keyed by its id, whenever an
                    // attempt ends.
                    RequestBuilder.getTasks(owner).remove(new Integer(requestId));
                }
                // only I/O failures are retried
                RequestBuilder.setRequestRunning(owner, false);
                return;
            } catch (Exception e) {
                if (cancelled) { RequestBuilder.setRequestRunning(owner, false); return; } // thread was interrupted - don't keep trying - especially once we get to this point
            }
        }
        // After three failed attempts the running flag is cleared and, unless the request was
        // cancelled, the user is told that no connection is available.
        RequestBuilder.setRequestRunning(owner, false);
        if (!cancelled) {
            RequestBuilder.getListener(owner).showMessage("HTTP error - Low or no connection available at this time.\n\nPlease try again later.");
        }
	}
}
