import java.util.Hashtable;

/**
 * Collects form parameters and starts each HTTP request as a numbered task on its own thread.
 */
public final class RequestBuilder
{
    private boolean threaded;
    private final String host;
    private final String path;
    private final String agent;
    private final int timeout;
    private final StringBuffer params;
    private final Hashtable responses;
    private final String encoding;
    private final Hashtable requests;
    private final Billboard billboard;
    private final BillboardServer listener;
    public int requestId;
    private boolean ready;
    private static final char[] HEX_DIGITS;
    
    public RequestBuilder(final Billboard billboard, final String host, final String path, final String agent, final String s, final int timeout, final BillboardServer listener) {
        this.threaded = false;
        this.params = new StringBuffer();
        this.responses = new Hashtable(3);
        this.requests = new Hashtable();
        this.requestId = 0;
        this.host = host;
        this.path = path;
        this.agent = agent;
        // The default encoding name is "8859" when none is given.
        this.encoding = ((s == null) ? "8859" : s);
        this.timeout = timeout;
        this.params.setLength(0);
        this.billboard = billboard;
        this.listener = listener;
        this.ready = false;
    }
    
    public final String getEncoding() {
        return this.encoding;
    }
    
    /**
     * Returns the ready flag and clears it, so each signal is seen once.
     */
    public final boolean takeFlag() {
        final boolean ready = this.ready;
        this.ready = false;
        return ready;
    }
    
    /**
     * Null values are skipped entirely; the key is appended without encoding.
     */
    public final void addParam(final String s, final String s2, final boolean b) {
        if (s2 == null) {
            return;
        }
        if (this.params.length() > 0) {
            this.params.append('&');
        }
        this.params.append(s);
        this.params.append('=');
        if (b) {
            // URL-encode the value, writing non-ASCII characters as UTF-8 bytes
            final int length = s2.length();
            for (int i = 0; i < length; ++i) {
                final char c = s2.charAt(i);
                // Only ASCII letters and digits pass through unchanged; a space becomes '+'.
                if ((c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')) {
                    this.params.append(c);
                }
                else if (c == ' ') {
                    this.params.append('+');
                }
                else {
                    // Each loop pass writes one hex digit; odd passes start a new %XX byte. '/'
                    // (0x2F) gives %2F, and 'é' (0xE9) gives UTF-8 %C3%A9, with lead supplying the
                    // C/E prefix and then the 8 of each continuation byte.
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
                        final int odd = digits & 1;
                        // Odd passes take the high nibble with 4 bits in one-byte mode or 2 bits
                        // in multibyte mode; even passes take the 4 low bits of the 6-bit group.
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
            this.params.append(s2);
        }
    }
    
    public final void addParam(final String s, final String s2) {
        this.addParam(s, s2, true);
    }
    
    public final void abort() {
        final HttpRequestTask httpRequestTask;
        // Cancels only the most recently started request.
        if ((httpRequestTask = (HttpRequestTask)this.requests.get(new Integer(this.requestId))) != null) {
            httpRequestTask.cancel();
        }
    }
    
    public final void send(final String s, final int n) {
        this.startRequest(s, n, false);
    }
    
    public final void startRequest(final String s, final int n, final boolean threaded) {
        // Each request gets a new id, and the collected parameters are consumed so the next
        // request starts empty.
        ++this.requestId;
        this.threaded = threaded;
        String data = "";
        if (this.params.length() > 0) {
            data = this.params.toString();
            this.params.setLength(0);
        }
        final HttpRequestTask httpRequestTask = new HttpRequestTask(this, s, data, n, false, true, this.requestId);
        this.requests.put(new Integer(this.requestId), httpRequestTask);
        new Thread(httpRequestTask).start();
    }
    
    static boolean setReady(final RequestBuilder requestBuilder, final boolean ready) {
        requestBuilder.ready = ready;
        return ready;
    }
    
    static BillboardServer getListener(final RequestBuilder requestBuilder) {
        return requestBuilder.listener;
    }
    
    static boolean isThreaded(final RequestBuilder requestBuilder) {
        return requestBuilder.threaded;
    }
    
    static String getPath(final RequestBuilder requestBuilder) {
        return requestBuilder.path;
    }
    
    static String getHost(final RequestBuilder requestBuilder) {
        return requestBuilder.host;
    }
    
    static String getAgent(final RequestBuilder requestBuilder) {
        return requestBuilder.agent;
    }
    
    static Hashtable getResponses(final RequestBuilder requestBuilder) {
        return requestBuilder.responses;
    }
    
    static Billboard getBillboard(final RequestBuilder requestBuilder) {
        return requestBuilder.billboard;
    }
    
    static int getTimeout(final RequestBuilder requestBuilder) {
        return requestBuilder.timeout;
    }
    
    static Hashtable getRequests(final RequestBuilder requestBuilder) {
        return requestBuilder.requests;
    }
    
    static {
        HEX_DIGITS = "0123456789ABCDEF".toCharArray();
    }
}
