/*
 * Collects form parameters into a URL-encoded query string and starts each HTTP request on its own
 * thread. addParam appends name=value pairs to a shared buffer. startRequest takes and clears that
 * buffer, gives the request the next id, registers an HttpRequestTask under that id and starts it.
 * The static accessors expose the builder's private settings, cookies and task table to other
 * classes. abort cancels the task registered under the latest id.
 */
import java.util.Hashtable;

public final class RequestBuilder
{
    private boolean post;
    private final String userAgent;
    private final String userId;
    private final String deviceModel;
    private final int maxResponseSize;
    private final StringBuffer params;
    private final Hashtable cookies;
    private final String encoding;
    private final Hashtable tasks;
    private final Billboard billboard;
    private final BillboardServer listener;
    /**
     * Incremented before each request, so the first request gets id 1; abort looks up only the
     * task for the current value.
     */
    public int requestId;
    private boolean requestRunning;
    private static final char[] HEX_DIGITS;
    
    public RequestBuilder(final Billboard billboard, final String userAgent, final String userId, final String deviceModel, final String encoding, final int maxResponseSize, final BillboardServer listener) {
        this.post = false;
        this.params = new StringBuffer();
        this.cookies = new Hashtable(3);
        this.tasks = new Hashtable();
        this.requestId = 0;
        this.userAgent = userAgent;
        this.userId = userId;
        this.deviceModel = deviceModel;
        // A null encoding falls back to "8859".
        this.encoding = ((encoding == null) ? "8859" : encoding);
        this.maxResponseSize = maxResponseSize;
        this.params.setLength(0);
        this.billboard = billboard;
        this.listener = listener;
        this.requestRunning = false;
    }
    
    public final String getEncoding() {
        return this.encoding;
    }
    
    /**
     * Returns whether a request is running and clears the flag, so each signal is seen once.
     */
    public final boolean takeRequestRunning() {
        final boolean running = this.requestRunning;
        this.requestRunning = false;
        return running;
    }
    
    /**
     * A null value adds nothing, not even the name. With encode set, only ASCII letters and digits
     * pass through and spaces become '+'. Every other character is written as percent-encoded
     * UTF-8.
     */
    public final void addParam(final String name, final String value, final boolean encode) {
        if (value == null) {
            return;
        }
        if (this.params.length() > 0) {
            this.params.append('&');
        }
        this.params.append(name);
        this.params.append('=');
        if (encode) {
            // URL-encode the value, writing non-ASCII characters as UTF-8 bytes
            final int length = value.length();
            for (int i = 0; i < length; ++i) {
                final char c = value.charAt(i);
                if ((c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')) {
                    this.params.append(c);
                }
                else if (c == ' ') {
                    this.params.append('+');
                }
                else {
                    // Each output byte is two hex digits, and digits counts them: 2, 4 or 6 for a
                    // 1, 2 or 3 byte sequence. lead holds the high nibble marker of the first byte
                    // (C for two bytes, E for three); continuation bytes get 8.
                    int digits = 2;
                    int maskBits = 15;
                    int lead = 0;
                    if (c >= '\u0080') {
                        maskBits = 0;
                        if (c >= '\u0800') {
                            digits = 6;
                            lead = 14;
                        }
                        else {
                            digits = 4;
                            lead = 12;
                        }
                    }
                    while (digits > 0) {
                        --digits;
                        // Odd positions are the high nibble of a byte and start a new %XX; for
                        // non-ASCII the mask keeps only 2 bits there, since a UTF-8 byte carries 6
                        // payload bits. For 'é' (0xE9), shifts 10, 6, 4 and 0 give 0, 3, 2 and 9,
                        // and ORing in the leads yields %C3%A9; '/' gives %2F.
                        final int odd = digits & 1;
                        int nibble = c >>> (digits * 3 + odd) & ((15 - 12 * odd) | maskBits);
                        if (odd != 0) {
                            this.params.append('%');
                            nibble |= lead;
                            lead = 8;
                        }
                        this.params.append(HEX_DIGITS[nibble]);
                    }
                }
            }
        }
        else {
            this.params.append(value);
        }
    }
    
    public final void addParam(final String name, final String value) {
        this.addParam(name, value, true);
    }
    
    public final void abort() {
        final HttpRequestTask httpRequestTask;
        // Only the most recent request can be cancelled; tasks under earlier ids are not touched.
        if ((httpRequestTask = (HttpRequestTask)this.tasks.get(new Integer(this.requestId))) != null) {
            httpRequestTask.cancel();
        }
    }
    
    public final void send(final String url, final int requestType) {
        this.startRequest(url, requestType, false);
    }
    
    public final void startRequest(final String url, final int requestType, final boolean post) {
        ++this.requestId;
        this.post = post;
        String data = "";
        // The buffer is emptied here, so parameters added after this call belong to the next
        // request; with no parameters the data is an empty string.
        if (this.params.length() > 0) {
            data = this.params.toString();
            this.params.setLength(0);
        }
        final HttpRequestTask httpRequestTask = new HttpRequestTask(this, url, data, requestType, false, true, this.requestId);
        // The task is registered before its thread starts, so abort can find it at once.
        this.tasks.put(new Integer(this.requestId), httpRequestTask);
        new Thread(httpRequestTask).start();
    }
    
    /**
     * Sets the flag and returns the value it was set to.
     */
    static boolean setRequestRunning(final RequestBuilder requestBuilder, final boolean running) {
        requestBuilder.requestRunning = running;
        return running;
    }
    
    static BillboardServer getListener(final RequestBuilder requestBuilder) {
        return requestBuilder.listener;
    }
    
    static boolean isPost(final RequestBuilder requestBuilder) {
        return requestBuilder.post;
    }
    
    static String getUserId(final RequestBuilder requestBuilder) {
        return requestBuilder.userId;
    }
    
    static String getUserAgent(final RequestBuilder requestBuilder) {
        return requestBuilder.userAgent;
    }
    
    static String getDeviceModel(final RequestBuilder requestBuilder) {
        return requestBuilder.deviceModel;
    }
    
    static Hashtable getCookies(final RequestBuilder requestBuilder) {
        return requestBuilder.cookies;
    }
    
    static Billboard getBillboard(final RequestBuilder requestBuilder) {
        return requestBuilder.billboard;
    }
    
    static int getMaxResponseSize(final RequestBuilder requestBuilder) {
        return requestBuilder.maxResponseSize;
    }
    
    static Hashtable getTasks(final RequestBuilder requestBuilder) {
        return requestBuilder.tasks;
    }
    
    static {
        HEX_DIGITS = "0123456789ABCDEF".toCharArray();
    }
}
