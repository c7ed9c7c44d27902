/*
 * Connects the owning midlet to its content servers and turns their binary replies into screen
 * calls. A record store holds a generated user id, the trial start time and the phone number.
 * Requests go through one shared RequestBuilder: each method adds its parameters and sends them
 * with an integer type code. A router request comes first; its plain-text reply sets routerUrl and
 * serverUrl. Status and account requests then go to routerUrl, and content requests go to
 * serverUrl plus a path. handleResponse maps each type code to a reply layout, reads it with a
 * DataInputStream and passes the fields to the owner's screen.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class BillboardServer
{

	/**
	 * Owner that supplies the application properties, the alert, the screen and the callbacks for
	 * replies.
	 */
	private final Billboard billboard;
	/**
	 * Shared builder for every request; it is null after clearRequest, and each request method
	 * calls ensureRequest to rebuild it before adding parameters.
	 */
	private RequestBuilder	request;
	/**
	 * Base URL for content requests, set only from the router reply, so content requests depend on
	 * requestRouter having completed first.
	 */
	private String				serverUrl;
	/**
	 * Target of requestStatus and requestAccount, taken from the part of the router reply before
	 * the first '|'.
	 */
	private String				routerUrl;
	/**
	 * Read from record 1 of the store, or generated on a first run; sent as parameter "U".
	 */
	public String			userId;
	private String				deviceModel;
	/**
	 * Null on a first run; otherwise comes from record 3, from registerUser, or from a
	 * subscription reply.
	 */
	private String				phoneNumber;
	/**
	 * Becomes true only when a router or status reply arrives after the trial period has passed.
	 */
	private boolean				unlocked;
	/**
	 * True when the store could not be read; handleResponse clears it after writing records 1 and
	 * 2.
	 */
	private boolean				firstRun;
	/**
	 * Time in milliseconds at which the first reply arrived; it is stored as decimal text in
	 * record 2.
	 */
	private long				startTime;
	/**
	 * Not assigned in this class; the trial check and remainingTrial compare it with startTime.
	 */
	public long				currentTime;
	/**
	 * Trial length in milliseconds; a Trial-Length of 7 gives 7 × 86,400,000 = 604,800,000.
	 */
	private final long			trialLength;
	/**
	 * Ring of the ids of the last five aborted requests; handleResponse drops any reply whose id
	 * is in it.
	 */
	private int[] recentIds;
	/**
	 * Next slot to overwrite in recentIds; it wraps from 4 back to 0.
	 */
	private int	recentIndex;

	/**
	 * A missing or non-numeric Trial-Length makes parseInt throw, and the constructor fails.
	 */
	BillboardServer(final Billboard owner) {
		billboard = owner;
		recentIds = new int[5];

		deviceModel = billboard.getAppProperty("Mserver-Device-Model");
		final String encoding = billboard.getAppProperty("app-encoding");
		final String userAgent = billboard.getAppProperty("app-UserAgent");
		unlocked = false;
		final String trialDays = ((MIDlet) billboard).getAppProperty("Trial-Length");
		// The long literals keep the product in long arithmetic; 30 days is 2,592,000,000 ms,
		// which does not fit in an int.
		trialLength = Integer.parseInt(trialDays) * 24L * 60L * 60L * 1000L;
		// If the store cannot be read, a new id is built from the current time and the absolute
		// value of a random long seeded with that same time.
		if ((firstRun = !this.loadRecords())) {
			userId = "BBPRELOAD" + System.currentTimeMillis() + ""
					+ Math.abs(new Random(System.currentTimeMillis()).nextLong());
			phoneNumber = null;
		}
		final String maxSizeProperty = billboard.getAppProperty("Mserver-Max-Response-Size");
		// Falls back to 9000 when the property is absent or empty; a non-numeric value throws.
		final int maxResponseSize = (maxSizeProperty != null && !maxSizeProperty.equals(""))?Integer.parseInt(maxSizeProperty):9000;
		// Built after userId is settled, because the builder receives the id at construction.
		request = new RequestBuilder(owner, userAgent, userId, deviceModel, encoding, maxResponseSize, this);
	}

	/**
	 * Reports false when there is no builder; otherwise it returns what takeRequestRunning
	 * reports.
	 */
	public final boolean isRequestRunning() { if (request == null) return false; return request.takeRequestRunning(); }

	public final void clearRequest() { request = null; }

	/**
	 * Repeats the builder setup from the constructor with the current userId and the same 9000
	 * default.
	 */
	public final void ensureRequest() {
		if (request == null) {
			final String encoding = billboard.getAppProperty("app-encoding");
			final String userAgent = billboard.getAppProperty("app-UserAgent");
			final String maxSizeProperty = billboard.getAppProperty("Mserver-Max-Response-Size");
			final int maxResponseSize = (maxSizeProperty != null && !maxSizeProperty.equals(""))?Integer.parseInt(maxSizeProperty):9000;
			request = new RequestBuilder(billboard, userAgent, userId, deviceModel, encoding, maxResponseSize, this);
		}
	}

	public final boolean isUnlocked() { return unlocked; }

	/**
	 * Goes negative once the trial has passed; for example, 604,800,000 minus 100,000,000 elapsed
	 * leaves 504,800,000.
	 */
	public final long remainingTrial() { return trialLength - (currentTime - startTime); }

	/**
	 * The store is opened without creating it, so a store that does not exist throws. That
	 * exception, a missing record 1 or 2, or an unparseable start time all end in the catch: the
	 * store is deleted, userId and startTime are reset, and false is returned.
	 */
	private boolean loadRecords() {
		try {
			final RecordStore store = RecordStore.openRecordStore("firm_Nok-tarapon", false);
			byte[] record = store.getRecord(1);
			if (record != null) userId = new String(record);
			record = store.getRecord(2);
			if (record != null) startTime = Long.parseLong(new String(record));
			// Record 3 exists only after registerUser has run. Without it the phone is empty,
			// not the start time read from record 2.
			try {
				// A missing record 3 throws here and is replaced by an empty array, so the phone
				// becomes the empty string.
				record = store.getRecord(3);
			} catch (final Exception e) { record = new byte[0]; }
			if (record != null) {
				phoneNumber = new String(record);
				// An empty phone passes hasDigits because the loop never runs, so a store without
				// record 3 sets trialMode true. A phone with any non-digit sets trialMode false
				// and is cleared to the empty string.
				billboard.trialMode = hasDigits(phoneNumber);
				if (!billboard.trialMode) phoneNumber = "";
			}
			store.closeRecordStore();
		} catch (final Exception e) {
			e.printStackTrace();
			try {
				// Deleting the store lets the next first reply recreate it, so records 1 and 2 are
				// added in order on a fresh store.
				RecordStore.deleteRecordStore("firm_Nok-tarapon");
			} catch (final Exception deleteError) {}
			userId = "";
			startTime = 0;
			return false;
		}
		return true;
	}

	/**
	 * True only when every character is a digit; "555123" gives true, "555-12" returns false at
	 * the '-', and "" gives true. Each checked character is printed as a trace.
	 */
	private static boolean hasDigits(final String text) {
		for (int index = 0; index < text.length(); ++index) {
			System.out.print("\nhasDigits is: " + text.charAt(index));
			if (!Character.isDigit(text.charAt(index))) {
				System.out.print("\nHasDigits is false: " + Character.isDigit(text.charAt(index)));
				return false;
			}
			System.out.print("\nHasDigits is true: " + Character.isDigit(text.charAt(index)));
		}
		return true;
	}

	/**
	 * Rejects any count larger than the bytes left. For example, a count of 50 with 10 bytes
	 * available throws, and handleResponse turns that into the retry message. Negative counts pass
	 * this check, so callers that allocate arrays must test for them.
	 */
	private static int readCount(final DataInputStream input) throws IOException {
		final int count = input.readInt();
		if (count > input.available()) throw new IOException("Invalid element count: " + count);
		return count;
	}

	public final void showMessage(final String message) { billboard.showAlert(message); }

	/**
	 * The guard throws only after a first run; on a first run phoneNumber is still null and the
	 * request goes ahead. Any exception while building or starting the request shows the
	 * install-error alert.
	 */
	public final void requestRouter() {
		if (request == null) ensureRequest();
		try {
			if ((userId == null || phoneNumber == null) && !firstRun)
				throw new Exception("There is no _carrierId or _phoneNumber");
			final String routerAddress = billboard.getAppProperty("BB_Router-URL");
			billboard.getAppProperty("app-buildVersion");
			billboard.getAppProperty("Mserver-Product-Id");
			request.addParam("version", billboard.getAppProperty("app-buildVersion"));
			request.addParam("U", userId);
			request.addParam("SU", phoneNumber);
			request.addParam("C", billboard.getAppProperty("Mserver-Carrier-Id"));
			request.addParam("A", billboard.getAppProperty("Mserver-Product-Id"));
			request.addParam("M", billboard.getAppProperty("Mserver-Device-Model"));
			// Type 27 maps to layout 22, the plain-text router reply that sets both URLs.
			request.startRequest(routerAddress, 27, true);
		} catch (final Exception e) {
			billboard
					.showAlert("Billboard was not installed correctly.  Please retry download.  Error code: 2001");
		}
	}

	/**
	 * Sent to routerUrl, so it needs the router reply first; type 1 maps to layout 1, the
	 * subscription details.
	 */
	public final void requestStatus() {
		if (request == null) ensureRequest();
		try {
			request.addParam("version", billboard.getAppProperty("app-buildVersion"));
			request.addParam("U", userId);
			request.addParam("SU", phoneNumber);
			request.addParam("C", billboard.getAppProperty("Mserver-Carrier-Id"));
			request.addParam("A", billboard.getAppProperty("Mserver-Product-Id"));
			request.startRequest(routerUrl, 1, true);
		} catch (final Exception e) {
			billboard
					.showAlert("Billboard was not installed correctly.  Please retry download.  Error code: 2001");
		}
	}

	/**
	 * The "cbp" parameter carries the current time, so successive calls send different values;
	 * type 24 maps to layout 19, a code and a message.
	 */
	public final void requestAccount() {
		if (request == null) ensureRequest();
		try {
			request.addParam("version", billboard.getAppProperty("app-buildVersion"));
			request.addParam("U", userId);
			request.addParam("SU", phoneNumber);
			request.addParam("C", billboard.getAppProperty("Mserver-Carrier-Id"));
			request.addParam("A", billboard.getAppProperty("Mserver-Product-Id"));
			request.addParam("Q", "Dc");
			request.addParam("cbp", System.currentTimeMillis() + "");
			request.startRequest(routerUrl, 24, true);
		} catch (final Exception e) {
			billboard
					.showAlert("Billboard was not installed correctly.  Please retry download.  Error code: 2001");
		}
	}

	/**
	 * Type 2 maps to layout 2 and is shown as the chart list.
	 */
	public final void requestCharts() {
		if (request == null) ensureRequest();
		request.addParam("type", "1");
		request.addParam("version", "0");
		request.addParam("name", "Charts");
		request.send(serverUrl + "/collection.do", 2);
	}

	/**
	 * Type 3 maps to layout 5, the chart table.
	 */
	public final void requestChart(final String name, final int id) {
		if (request == null) ensureRequest();
		request.addParam("version", "0");
		request.addParam("name", name);
		request.addParam("id", id + "");
		request.send(serverUrl + "/chart.do", 3);
	}

	/**
	 * Type 4 maps to layout 3, the ringtone page.
	 */
	public final void requestPreview(final String name, final int id) {
		if (request == null) ensureRequest();
		request.addParam("version", "0");
		request.addParam("name", name);
		request.addParam("id", id + "");
		request.send(serverUrl + "/preview.do", 4);
	}

	/**
	 * Type 5 maps to layout 7, the artist page.
	 */
	public final void requestArtist(final String name, final int id) {
		if (request == null) ensureRequest();
		request.addParam("version", "0");
		request.addParam("name", name);
		request.addParam("id", id + "");
		request.send(serverUrl + "/artist.do", 5);
	}

	/**
	 * Collection type 6; its reply takes layout 2 and is shown as the artist's songs.
	 */
	public final void requestArtistSongs(final String name, final int id) {
		if (request == null) ensureRequest();
		request.addParam("type", "6");
		request.addParam("version", "0");
		request.addParam("name", name);
		request.addParam("id", id + "");
		request.send(serverUrl + "/collection.do", 6);
	}

	/**
	 * Collection type 2 with request type 7; the reply takes layout 2 and goes to showArtistNews.
	 */
	public final void requestArtistNews(final String name, final int id) {
		if (request == null) ensureRequest();
		request.addParam("type", "2");
		request.addParam("version", "0");
		request.addParam("name", name);
		request.addParam("id", id + "");
		request.send(serverUrl + "/collection.do", 7);
	}

	/**
	 * Collection type 12 with request type 8; the reply takes layout 2 and goes to
	 * showArtistCollection.
	 */
	public final void requestArtistCollection(final String name, final int id) {
		if (request == null) ensureRequest();
		request.addParam("type", "12");
		request.addParam("version", "0");
		request.addParam("name", name);
		request.addParam("id", id + "");
		request.send(serverUrl + "/collection.do", 8);
	}

	/**
	 * Type 9 maps to layout 11, the article.
	 */
	public final void requestArticle(final String name, final int id) {
		if (request == null) ensureRequest();
		request.addParam("version", "0");
		request.addParam("name", name);
		request.addParam("id", id + "");
		request.send(serverUrl + "/news.do", 9);
	}

	/**
	 * Same path and type code as requestArticle, so the reply takes the article layout. There,
	 * artistPagePending decides between showArticle and resumeBiography.
	 */
	public final void requestBiography(final String name, final int id) {
		if (request == null) ensureRequest();
		request.addParam("version", "0");
		request.addParam("name", name);
		request.addParam("id", id + "");
		request.send(serverUrl + "/news.do", 9);
	}

	/**
	 * Type 10 maps to layout 2; a title of "Search failed" is shown under the heading "Search
	 * Result".
	 */
	public final void requestConcertsByArtist(final String artist, final int id) {
		if (request == null) ensureRequest();
		request.addParam("exact", "artist");
		request.addParam("type", "1");
		request.addParam("version", "0");
		request.addParam("artist", artist);
		request.addParam("id", id + "");
		request.send(serverUrl + "/concertsrch.do", 10);
	}

	/**
	 * Only one criterion is sent: the artist if it is non-empty, else the venue if it is
	 * non-empty, else the location. For example, artist "" with venue "Arena" sends only the
	 * venue.
	 */
	public final void requestConcertSearch(final String artist, final String venue, final String location) {
		if (request == null) ensureRequest();
		request.addParam("type", "1");
		request.addParam("version", "0");
		if (artist != null && artist.length() > 0) request.addParam("artist", artist);
		else if (venue != null && venue.length() > 0) request.addParam("venue", venue);
		else request.addParam("location", location);
		request.send(serverUrl + "/concertsrch.do", 18);
	}

	/**
	 * Type 19 maps to layout 2 and ends in either showAlertList or a message.
	 */
	public final void requestAlerts() {
		if (request == null) ensureRequest();
		request.addParam("type", "11");
		request.addParam("version", "0");
		request.addParam("name", "5551234567");
		request.addParam("cbp", System.currentTimeMillis() + "");
		request.send(serverUrl + "/collection.do", 19);
	}

	/**
	 * Ignores its switchValue and add arguments and always sends a delete with no extName; because
	 * add is false, no switch parameter is sent.
	 */
	public final void deleteAlert(final String name, final int id, final int switchValue,
			final boolean add, final String phone) {
		if (request == null) ensureRequest();
		sendAlertUpdate(name, null, id, -1, false, phone);
	}

	/**
	 * The "switch" parameter is added only for an add; both actions use type 11, which maps to
	 * layout 19 and reaches onResponse.
	 */
	public final void sendAlertUpdate(final String name, final String extName, final int id,
			final int switchValue, final boolean add, final String phone) {
		if (request == null) ensureRequest();
		request.addParam("type", "2");
		request.addParam("version", "0");
		request.addParam("id", id + "", false);
		request.addParam("name", name);
		request.addParam("extName", extName);
		if (add) request.addParam("action", "add");
		else request.addParam("action", "delete");
		request.addParam("phone", phone);
		request.addParam("cbp", System.currentTimeMillis() + "");
		if (add) request.addParam("switch", switchValue + "");
		request.send(serverUrl + "/purchase.do", 11);
	}

	/**
	 * Type 12 maps to layout 12 and goes to showNewsList.
	 */
	public final void requestNewsList() {
		if (request == null) ensureRequest();
		request.addParam("version", "0");
		request.addParam("name", "News");
		request.addParam("id", null);
		request.send(serverUrl + "/newslist.do", 12);
	}

	/**
	 * Type 13 maps to layout 15; that layout shares its decoding with layout 12 and calls
	 * showReviewList.
	 */
	public final void requestReviews(final String name, final int id) {
		if (request == null) ensureRequest();
		request.addParam("version", "0");
		request.addParam("name", name);
		request.addParam("id", id + "", false);
		request.send(serverUrl + "/reviewlist.do", 13);
	}

	/**
	 * Type 14 maps to layout 14, a single review.
	 */
	public final void requestReview(final String name, final int id) {
		if (request == null) ensureRequest();
		request.addParam("version", "0");
		request.addParam("name", name);
		request.addParam("id", id + "", false);
		request.send(serverUrl + "/review.do", 14);
	}

	/**
	 * Type 15 maps to layout 17, the genre page.
	 */
	public final void requestArtistGenres() {
		if (request == null) ensureRequest();
		request.addParam("version", "0");
		request.addParam("name", "Artists");
		request.send(serverUrl + "/genre.do", 15);
	}

	/**
	 * Collection type 15 with request type 16; the reply takes layout 2 and goes to
	 * showNameBrowse.
	 */
	public final void requestNameRanges(final String name, final int id) {
		if (request == null) ensureRequest();
		request.addParam("type", "15");
		request.addParam("version", "0");
		request.addParam("name", name);
		request.addParam("id", id + "");
		request.send(serverUrl + "/collection.do", 16);
	}

	/**
	 * Collection type 14 with request type 17; the reply takes layout 2 and goes to
	 * showArtistList.
	 */
	public final void requestArtistList(final String name, final int id) {
		if (request == null) ensureRequest();
		request.addParam("type", "14");
		request.addParam("version", "0");
		request.addParam("name", name);
		request.addParam("id", id + "", false);
		request.send(serverUrl + "/collection.do", 17);
	}

	/**
	 * Sends to a full URL from the caller under type 18, so the reply is decoded like a concert
	 * search.
	 */
	public final void requestSearchUrl(final String url) {
		if (request == null) ensureRequest();
		request.send(url, 18);
	}

	/**
	 * Type 20 maps to layout 19 and reaches onResponse.
	 */
	public final void sendAlertTime(final String time, final String action) {
		if (request == null) ensureRequest();
		request.addParam("type", "3");
		request.addParam("version", "0");
		request.addParam("time", time);
		request.addParam("action", action);
		request.send(serverUrl + "/purchase.do", 20);
	}

	/**
	 * Keeps the phone in memory and in record 3, then sends the registration as type 21; that
	 * reply goes to onRegistered. The store is opened without creating it, so if it is absent the
	 * storage failure is ignored and the request is still sent.
	 */
	public final void registerUser(final String phone, final String zip, final String birthYear,
			final String birthMonth, final String birthDay, final String nickname) {
		if (request == null) ensureRequest();
		phoneNumber = phone;
		try {
			final RecordStore store = RecordStore.openRecordStore("firm_Nok-tarapon", false);
			// With exactly two records, adding one creates record 3; otherwise record 3 is
			// overwritten.
			if (store.getNumRecords() == 2)
				store.addRecord(phoneNumber.getBytes(), 0, phoneNumber.length());
			else
				store.setRecord(3, phoneNumber.getBytes(), 0, phoneNumber.length());
			try {
				// The buffer grows to the size of the largest record seen, so each getRecord into
				// it fits; each record is printed as a trace.
				byte[] buffer = new byte[10];
				for (int recordId = 1; recordId <= store.getNumRecords(); ++recordId) {
					if (store.getRecordSize(recordId) > buffer.length) buffer = new byte[store.getRecordSize(recordId)];
					final int length = store.getRecord(recordId, buffer, 0);
					System.out.println("Record ID#" + recordId + ": " + new String(buffer, 0, length));
				}
			} catch (final Exception e) {
				System.err.println(e.toString());
			}
			store.closeRecordStore();
		} catch (final Exception e) {}
		request.addParam("type", "3");
		request.addParam("version", "0");
		request.addParam("name", phone);
		request.addParam("zip", zip);
		request.addParam("birthyear", birthYear);
		request.addParam("birthmonth", birthMonth);
		request.addParam("birthday", birthDay);
		request.addParam("nickname", nickname);
		request.send(serverUrl + "/purchase.do", 21);
	}

	public final void requestTrivia() {
		if (request == null) ensureRequest();
		request.addParam("version", "0");
		request.addParam("name", "Trivia");
		request.send(serverUrl + "/quiz.do", 22);
	}

	/**
	 * Without a builder it does nothing. Otherwise the current request id goes into the ring,
	 * overwriting the oldest after five aborts, and the request is aborted so its late reply is
	 * dropped.
	 */
	public final void recordRecentId() {
		if (request == null) return;
		recentIds[recentIndex] = request.requestId;
		if (++recentIndex >= recentIds.length) recentIndex = 0;
		request.abort();
	}

	public final void showNotice(final String message) { billboard.screen.showNotice(message); }

	/**
	 * Steps run in a fixed order: first-run storage or the trial check, then the aborted-id
	 * filter, then the type-to-layout mapping, then decoding. Any IOException during decoding ends
	 * in a generic onResponse.
	 */
	public final void handleResponse(final byte[] data, final int requestType, final int requestId) {
		final ByteArrayInputStream bytes = new ByteArrayInputStream(data);
		final DataInputStream input = new DataInputStream(bytes);
		int responseType = -1;
		// The first reply fixes the trial start and writes userId and the start time as records 1
		// and 2, creating the store. Storage failures are ignored, and firstRun is cleared either
		// way; this branch skips the expiry check.
		if (firstRun) {
			startTime = currentTime;
			final String startText = startTime + "";
			try {
				final RecordStore store = RecordStore.openRecordStore("firm_Nok-tarapon", true);
				store.addRecord(userId.getBytes(), 0, userId.length());
				store.addRecord(startText.getBytes(), 0, startText.length());
				store.closeRecordStore();
			} catch (final Exception e) {}
			firstRun = false;
		} else if (currentTime - startTime > trialLength) {
			// After expiry only router (27) and status (1) replies go on, and they set unlocked.
			// For example, with a 7-day trial and 8 days elapsed, a chart reply of type 2 shows
			// the trial-expired screen.
			if (requestType != 27 && requestType != 1) {
				billboard.showTrialExpired();
				return;
			}
			unlocked = true;
		}
		// responses to aborted requests are ignored
		for (int index = 0; index < recentIds.length; ++index)
			if (recentIds[index] == requestId) return;
		// map the request type to the layout of its response
		switch (requestType) {
		// Type codes with no case here, such as 23, keep responseType at -1, match no layout and
		// show nothing. Type 25 reads layout 2 but matches no screen there.
		case 1:
			responseType = 1;
			break;
		case 2:
			responseType = 2;
			break;
		case 3:
			responseType = 5;
			break;
		case 4:
			responseType = 3;
			break;
		case 5:
			responseType = 7;
			break;
		case 7:
			responseType = 2;
			break;
		case 6:
			responseType = 2;
			break;
		case 8:
			responseType = 2;
			break;
		case 10:
			responseType = 2;
			break;
		case 16:
			responseType = 2;
			break;
		case 24:
			responseType = 19;
			break;
		case 19:
			responseType = 2;
			break;
		case 25:
			responseType = 2;
			break;
		case 17:
			responseType = 2;
			break;
		case 18:
			responseType = 2;
			break;
		case 9:
			responseType = 11;
			break;
		case 12:
			responseType = 12;
			break;
		case 20:
			responseType = 19;
			break;
		case 21:
			responseType = 19;
			break;
		case 13:
			responseType = 15;
			break;
		case 14:
			responseType = 14;
			break;
		case 22:
			responseType = 18;
			break;
		case 11:
			responseType = 19;
			break;
		case 15:
			responseType = 17;
			break;
		case 27:
			responseType = 22;
			break;
		}
		try {
			switch (responseType) {
			// Layout 1: four header strings, a counted list of names and ids, then the
			// subscription fields. Only the subscription fields and the phone are kept.
			case 1: {
				try {
					// A failure reading the first string is ignored and decoding goes on with the
					// next read.
					input.readUTF();
				} catch (final Exception e) {}
				input.readUTF();
				input.readUTF();
				input.readUTF();
				final int count = readCount(input);
				// readCount only limits counts from above, so a negative count is rejected here
				// before the array is allocated.
				if (count < 0) throw new IOException("Invalid element count: " + count);
				final String[] names = new String[count];
				if (count > 0) {
					for (int index = 0; index < count; ++index)
						names[index] = input.readUTF();
					final int[] ids = new int[count];
					for (int index = 0; index < count; ++index)
						ids[index] = input.readInt();
				}
				final String phone = input.readUTF();
				final String message = input.readUTF();
				final short firstNumber = input.readShort();
				final short secondNumber = input.readShort();
				final short thirdNumber = input.readShort();
				final String firstText = input.readUTF();
				final String secondText = input.readUTF();
				final String thirdText = input.readUTF();
				final String fourthText = input.readUTF();
				final short lastNumber = input.readShort();
				phoneNumber = phone;
				billboard.setSubscription(phone, message, firstNumber, secondNumber, thirdNumber, firstText, secondText,
						thirdText, fourthText, lastNumber);
				break;
			}
			// Layout 2 is read in this order: title; a counted byte block that is skipped; at
			// least one name, each followed by an int flag; counted extra strings; one detail
			// byte; then, if that byte is positive, one detail string per name; then one id per
			// name.
			case 2: {
				int[] flags = null;
				int[] ids = null;
				final String title = input.readUTF();
				int count = readCount(input);
				if (count > 0) input.readFully(new byte[count]);
				String[] names = null;
				int nameCount = 0;
				count = readCount(input);
				// Every screen of this layout shows at least one name, or a message as a name.
				if (count < 1) throw new IOException("Invalid element count: " + count);
				if (count > 0) {
					nameCount = count;
					names = new String[count];
					for (int index = 0; index < count; ++index)
						names[index] = input.readUTF();
					flags = new int[names.length];
					for (int index = 0; index < flags.length; ++index)
						flags[index] = input.readInt();
				}
				count = readCount(input);
				if (count > 0) {
					final String[] extras = new String[count];
					for (int index = 0; index < count; ++index)
						extras[index] = input.readUTF();
				}
				// read() returns -1 at the end of the stream instead of throwing, so a reply that
				// stops here has no details.
				count = input.read();
				String[] details = null;
				if (count > 0 && nameCount > 0) {
					details = new String[names.length];
					for (int index = 0; index < names.length; ++index)
						details[index] = input.readUTF();
				}
				if (names != null) {
					ids = new int[names.length];
					for (int index = 0; index < ids.length; ++index)
						ids[index] = input.readInt();
				}
				// Ids were read for every name, because the non-empty name check ensures names is
				// set.
				switch (requestType) {
				case 18:
					// When the first flag is 19, the first name is shown as a message instead of a
					// list; a detail column selects the results view.
					if (flags[0] == 19) billboard.screen.showMessage(names[0]);
					else if (details == null) billboard.screen.showConcerts(title, names);
					else billboard.screen.showConcertResults(title, names, details);
					return;
				case 10:
					if (title.equals("Search failed")) {
						billboard.screen.showConcerts("Search Result", names);
						return;
					}
					billboard.screen.showConcerts(title, names);
					return;
				case 7:
					billboard.screen.showArtistNews(title, names, ids);
					return;
				case 17:
					billboard.screen.showArtistList(title, names, ids);
					return;
				case 6:
					billboard.screen.showArtistSongs(title, names, ids);
					return;
				case 8:
					billboard.screen.showArtistCollection(title, names, ids);
					return;
				case 2:
					billboard.screen.showChartList(title, names, ids);
					return;
				case 16:
					billboard.screen.showNameBrowse(title, names, ids);
					return;
				case 19:
					// The exact no-subscription text gets a sign-up hint appended before the flag
					// decides between showing a message and showing the list.
					if (names[0].equals("Currently, you are not subscribed to receive any updates.")) names[0] += "\n\nTo sign up for alerts select Get Artist Update in the Artist or Preview page.";
					if (flags[0] == 19) {
						billboard.screen.showMessage(names[0]);
						return;
					}
					billboard.screen.showAlertList(title, names, ids);
					break;
				}
				break;
			}
			// This reply is plain text, not the stream format. The part before the first '|'
			// becomes routerUrl and the rest becomes serverUrl. Any text without '|' fails as a
			// reply that cannot be read.
			case 22: {
				// the router answers with "<router url>|<server url>"
				final String response = new String(data);
				// The whole reply is decoded as text with the platform's default encoding.
				if (response.indexOf('|') == -1) throw new IOException(response);
				// Only the first '|' splits the text, so "ra|sv|x" gives routerUrl "ra" and
				// serverUrl "sv|x".
				routerUrl = response.substring(0, response.indexOf('|'));
				serverUrl = response.substring(response.indexOf('|') + 1);
				// Called after both URLs are set, so requests started from the callback can use
				// them.
				billboard.onRouterReply();
				break;
			}
			// Layout 14: title, counted image bytes, five text fields, then a counted triple of
			// names, ids and values; an image that fails to decode is passed as null.
			case 14: {
				final String title = input.readUTF();
				Image image = null;
				int count = readCount(input);
				if (count > 0) {
					final byte[] imageBytes = new byte[count];
					input.readFully(imageBytes);
					try {
						image = Image.createImage(imageBytes, 0, imageBytes.length);
					} catch (final Exception e) {
						image = null;
					}
				}
				final String firstText = input.readUTF();
				final String secondText = input.readUTF();
				final String thirdText = input.readUTF();
				final String fourthText = input.readUTF();
				final String fifthText = input.readUTF();
				String[] names = null;
				int[] ids = null;
				int[] values = null;
				count = readCount(input);
				if (count > 0) {
					names = new String[count];
					for (int index = 0; index < count; ++index)
						names[index] = input.readUTF();
					ids = new int[count];
					for (int index = 0; index < count; ++index)
						ids[index] = input.readInt();
					values = new int[count];
					for (int index = 0; index < count; ++index)
						values[index] = input.readInt();
				}
				billboard.screen.showReview(title, image, firstText, secondText, thirdText, fourthText, fifthText);
				break;
			}
			// Layout 5: title, a skipped byte block, then three counted string lists that stay
			// null when empty, followed by a count of ids and the same number of values.
			case 5: {
				final String title = input.readUTF();
				int count = readCount(input);
				if (count > 0) input.readFully(new byte[count]);
				String[] names = null;
				count = readCount(input);
				if (count > 0) {
					names = new String[count];
					for (int index = 0; index < count; ++index)
						names[index] = input.readUTF();
				}
				String[] details = null;
				count = readCount(input);
				if (count > 0) {
					details = new String[count];
					for (int index = 0; index < count; ++index)
						details[index] = input.readUTF();
				}
				String[] extras = null;
				count = readCount(input);
				if (count > 0) {
					extras = new String[count];
					for (int index = 0; index < count; ++index)
						extras[index] = input.readUTF();
				}
				count = readCount(input);
				if (count < 0) throw new IOException("Invalid element count: " + count);
				final int[] ids = new int[count];
				for (int index = 0; index < count; ++index)
					ids[index] = input.readInt();
				final int[] values = new int[ids.length];
				for (int index = 0; index < values.length; ++index)
					values[index] = input.readInt();
				billboard.screen.showChartTable(title, names, details, extras, ids, values);
				break;
			}
			// Layout 7: name, counted image bytes, subtitle, then a counted triple of names, ids
			// and values; the page gets the name, image, subtitle and names.
			case 7: {
				final IconEntry entry = new IconEntry();
				entry.name = input.readUTF();
				Image image = null;
				int count = readCount(input);
				if (count > 0) {
					final byte[] imageBytes = new byte[count];
					input.readFully(imageBytes);
					try {
						image = Image.createImage(imageBytes, 0, imageBytes.length);
					} catch (final Exception e) {
						image = null;
					}
				}
				entry.image = image;
				final String subtitle = input.readUTF();
				String[] names = null;
				int[] ids = null;
				int[] values = null;
				count = readCount(input);
				if (count > 0) {
					names = new String[count];
					for (int index = 0; index < count; ++index)
						names[index] = input.readUTF();
					ids = new int[count];
					for (int index = 0; index < count; ++index)
						ids[index] = input.readInt();
					values = new int[count];
					for (int index = 0; index < count; ++index)
						values[index] = input.readInt();
				}
				try {
					Thread.sleep(100L);
				} catch (final Exception e) {}
				billboard.screen.showArtistPage(entry, subtitle, names);
				break;
			}
			// Layouts 12 and 15 share one format: a discarded string, an image, a title, a
			// discarded string, a counted triple, then an int total. The request type picks the
			// news list or the review list.
			case 12:
			case 15: {
				input.readUTF();
				Image image = null;
				int count = readCount(input);
				if (count > 0) {
					final byte[] imageBytes = new byte[count];
					input.readFully(imageBytes);
					try {
						image = Image.createImage(imageBytes, 0, imageBytes.length);
					} catch (final Exception e) {
						image = null;
					}
				}
				final String title = input.readUTF();
				input.readUTF();
				String[] names = null;
				int[] ids = null;
				int[] values = null;
				count = readCount(input);
				if (count > 0) {
					names = new String[count];
					for (int index = 0; index < count; ++index)
						names[index] = input.readUTF();
					ids = new int[count];
					for (int index = 0; index < count; ++index)
						ids[index] = input.readInt();
					values = new int[count];
					for (int index = 0; index < count; ++index)
						values[index] = input.readInt();
				}
				final int total = input.readInt();
				switch (requestType) {
				case 12:
					billboard.screen.showNewsList(image, title, total, names, values);
					return;
				case 13:
					billboard.screen.showReviewList(image, title, total, names, values);
					break;
				}
				break;
			}
			// Layout 17 ends with the entry's id after the counted triple; an image that fails to
			// decode stays null because of its initial value.
			case 17: {
				final IconEntry entry = new IconEntry();
				input.readUTF();
				Image image = null;
				int count = readCount(input);
				if (count > 0) {
					final byte[] imageBytes = new byte[count];
					input.readFully(imageBytes);
					try {
						image = Image.createImage(imageBytes, 0, imageBytes.length);
					} catch (final Exception e) {}
				}
				entry.image = image;
				entry.name = input.readUTF();
				final String subtitle = input.readUTF();
				String[] names = null;
				int[] ids = null;
				int[] values = null;
				count = readCount(input);
				if (count > 0) {
					names = new String[count];
					for (int index = 0; index < count; ++index)
						names[index] = input.readUTF();
					ids = new int[count];
					for (int index = 0; index < count; ++index)
						ids[index] = input.readInt();
					values = new int[count];
					for (int index = 0; index < count; ++index)
						values[index] = input.readInt();
				}
				entry.id = input.readInt();
				billboard.screen.showGenrePage(entry, subtitle, names, values);
				break;
			}
			// Every question comes before every answer; a count of zero passes null for both.
			case 18: {
				String[] questions = null;
				String[] answers = null;
				final int count = readCount(input);
				if (count > 0) {
					questions = new String[count];
					answers = new String[count];
					for (int index = 0; index < count; ++index)
						questions[index] = input.readUTF();
					for (int index = 0; index < count; ++index)
						answers[index] = input.readUTF();
				}
				billboard.screen.showQuiz(questions, answers);
				break;
			}
			// Layout 11: a discarded string, an image, a headline, a body and an extra text. An
			// empty extra hides the biography button, and the pending-artist flag is cleared after
			// either path.
			case 11: {
				input.readUTF();
				Image image = null;
				int count = readCount(input);
				if (count > 0) {
					final byte[] imageBytes = new byte[count];
					input.readFully(imageBytes);
					try {
						image = Image.createImage(imageBytes, 0, imageBytes.length);
					} catch (final Exception e) {
						image = null;
					}
				}
				final String headline = input.readUTF();
				final String body = input.readUTF();
				final String extra = input.readUTF();
				if (extra.length() == 0) billboard.screen.hideBiographyButton = billboard.screen.noBiography = true;
				else billboard.screen.hideBiographyButton = billboard.screen.noBiography = false;
				// When an artist page is pending, the trailing list is not read and the biography
				// flow resumes instead of showing the article.
				if (!billboard.screen.artistPagePending) {
					String[] names = null;
					int[] ids = null;
					int[] values = null;
					count = readCount(input);
					if (count > 0) {
						names = new String[count];
						for (int index = 0; index < count; ++index)
							names[index] = input.readUTF();
						ids = new int[count];
						for (int index = 0; index < count; ++index)
							ids[index] = input.readInt();
						values = new int[count];
						for (int index = 0; index < count; ++index)
							values[index] = input.readInt();
					}
					billboard.screen.showArticle(image, headline, body, extra);
				} else billboard.resumeBiography();
				billboard.screen.artistPagePending = false;
				break;
			}
			case 3: {
				IconEntry entry = new IconEntry();
				final String title = input.readUTF();
				Image image = null;
				int count = readCount(input);
				if (count > 0) {
					final byte[] imageBytes = new byte[count];
					input.readFully(imageBytes);
					try {
						image = Image.createImage(imageBytes, 0, imageBytes.length);
					} catch (final Exception e) {
						image = null;
					}
				}
				entry.image = image;
				final String subtitle = input.readUTF();
				String[] names = null;
				int[] ids = null;
				int[] trailingIds = null;
				count = readCount(input);
				if (count > 0) {
					names = new String[count];
					for (int index = 0; index < count; ++index)
						names[index] = input.readUTF();
					ids = new int[count];
					for (int index = 0; index < count; ++index)
						ids[index] = input.readInt();
				} else {
					names = null;
					trailingIds = (ids = null);
				}
				entry.name = input.readUTF();
				String extraText = input.readUTF();
				// The literal text "null" in either field stands for no value.
				if (entry.name.equals("null")) entry = null;
				if (extraText.equals("null")) extraText = null;
				if (names != null) {
					trailingIds = new int[names.length];
					for (int index = 0; index < trailingIds.length; ++index)
						trailingIds[index] = input.readInt();
				}
				entry.id = input.readInt();
				billboard.screen.showRingtonePage(title, subtitle, extraText, entry, names);
				break;
			}
			// This layout is a result code and a message. Registration replies (type 21) go to
			// onRegistered, and everything else goes to onResponse. Read failures here fail as a
			// reply that cannot be read; other failures are ignored.
			case 19:
				// An IOException is passed on to the outer handler; any other failure while
				// reading or in the callbacks is ignored.
				try {
					final int code = input.readInt();
					final String message = input.readUTF();
					if (requestType == 21) billboard.onRegistered(code, message);
					else billboard.onResponse(code, message);
				} catch (final IOException e) {
					throw e;
				} catch (final Exception e) {}
				break;
			}
		} catch (final IOException e) {
			// Reached by truncated replies, counts rejected by readCount or the checks after it,
			// and router replies without '|'; the owner gets code 0 and a retry message.
			billboard.onResponse(0, "THERE WAS A PROBLEM WITH THE REQUEST. TRY AGAIN LATER ");
		}
	}

}
