/*
 * Runs one GET or POST request off the main thread and reports the outcome to an HttpCallback.
 * Callers set the endpoint, headers, content type, timeout and body through the setters, then call
 * get() or post(), which record the method and start the task. doInBackground builds the endpoint
 * from the scheme, host, port, path and query, applies the headers, sends the request and reads
 * the body. It then calls onSuccess only for status 200 on a task that was not cancelled; every
 * other outcome goes to onError. Because AsyncTask runs an instance only once, each request needs
 * a new HttpTask.
 */
package unnamed;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

public class HttpTask extends AsyncTask<HttpCallback, Void, Integer> {

	public static String PROTOCOL_HTTP = "http";
	public static String PROTOCOL_HTTPS = "https";
	private static String DEFAULT_RESPONSE_BODY = "AsyncHUCTask";

	private static String METHOD_GET = "GET";
	private static String METHOD_POST = "POST";

	/**
	 * Delegates to whatever the process-wide default hostname verifier is at the moment of
	 * verification.
	 */
	private static final HostnameVerifier defaultHostsVerifier = new HostnameVerifier() {
		@Override
		public boolean verify(String host, SSLSession sess) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, sess);
		}
	};
	private final String scheme;
	private final int httpPort;
	private final int httpsPort;

	private String host = "";
	private String path = "";
	private String query = "";
	private String method = "";
	private String contentType = "";
	private String contentEncoding = "";
	private String authorization = "";
	private String apiKey = "";
	/**
	 * Zero means the connect and read operations wait with no time limit, per HttpURLConnection.
	 */
	private int timeout = 0;
	private DataInputStream requestBody = null;
	private int requestBodyLength = 0;
	private Map<String, String> headers = new HashMap<>();

	public HttpTask(String scheme, int httpPort, int httpsPort) {
		this.scheme = scheme;
		this.httpPort = httpPort;
		this.httpsPort = httpsPort;
	}

	/**
	 * Replaces the process-wide default TLS socket factory with one that uses the platform's
	 * default key and trust managers, which affects all later HttpsURLConnections.
	 */
	private static void installDefaultSsl() {
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, null, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (KeyManagementException e) {
			final String errorString = "Caught a KeyManagementException. e: " + e.getMessage();
		} catch (NoSuchAlgorithmException e) {
			final String errorString = "Caught a NoSuchAlgorithmException. e: " + e.getMessage();
		}
	}

	private void setMethod(final String method) {
		this.method = method;
	}

	public void setEndpoint(final String host, final String path, final String query) {
		this.host = host;
		this.path = path;
		this.query = query;
	}

	public void setXmlContentType() {
		this.contentType = "application/xml; charset=UTF-8";
	}

	public void setAuthorization(final String authorization) {
		this.authorization = authorization;
	}

	public void setDeflateEncoding() {
		this.contentEncoding = "deflate";
	}

	public void setTimeout(final int timeoutMillis) {
		this.timeout = timeoutMillis;
	}

	/**
	 * A null or empty map leaves the current headers unchanged. Otherwise the caller's map object
	 * itself is stored and read later on the background thread.
	 */
	public void setHeaders(final Map<String, String> headers) {
		if (headers != null && !headers.isEmpty()) {
			this.headers = headers;
		}
	}

	public void setContentType(final String contentType) {
		this.contentType = contentType;
	}

	public void setApiKey(final String apiKey) {
		this.apiKey = apiKey;
	}

	public void get(final HttpCallback callback) {
		setMethod(METHOD_GET);
		execute(callback);
	}

	/**
	 * Exactly bodyLength bytes are read from body and sent. If the stream ends early, readFully
	 * throws and the request is reported as a failure.
	 */
	public void post(final HttpCallback callback, final DataInputStream body, final int bodyLength) {
		setMethod(METHOD_POST);
		this.requestBody = body;
		this.requestBodyLength = bodyLength;
		execute(callback);
	}

	@Override
	protected Integer doInBackground(final HttpCallback... httpCallbacks) {
		HttpCallback httpCallback = (httpCallbacks == null) ? null : httpCallbacks[0];
		int httpStatus = -1;
		String responseBody = "";
		// An unusable request returns 400 without calling the callback, so the caller hears
		// nothing in this case.
		if (httpCallback == null || (!StringUtils2.equalsNullSafe(METHOD_GET, this.method) && !StringUtils2.equalsNullSafe(METHOD_POST, this.method))
				|| (!StringUtils2.equalsNullSafe(PROTOCOL_HTTP, this.scheme) && !StringUtils2.equalsNullSafe(PROTOCOL_HTTPS, this.scheme))) {
			return 400;
		}
		HttpURLConnection connection = null;
		try {
			// The port follows the scheme, so an explicit port is always present in the endpoint.
			// The query and its leading question mark are added only when the query is non-empty.
			final String port = String.valueOf(StringUtils2.equalsNullSafe(PROTOCOL_HTTP, scheme) ? httpPort : httpsPort);
			String endpoint = this.scheme + "://" + this.host + ":" + port + "/" + this.path;
			if (!StringUtils2.isEmpty(this.query)) {
				endpoint += "?" + this.query;
			}
			// This runs on the background thread before the connection is opened.
			httpCallback.onRequestStart();
			connection = openConnection2(endpoint, timeout);
			if (connection != null) {
				connection.setRequestProperty("Connection", "Keep-Alive");
				if (!StringUtils2.isEmpty(this.contentEncoding)) {
					connection.addRequestProperty("Content-Encoding", this.contentEncoding);
				}
				if (!StringUtils2.isEmpty(this.contentType)) {
					connection.setRequestProperty("Content-Type", this.contentType);
				}
				if (!StringUtils2.isEmpty(this.apiKey)) {
					connection.setRequestProperty("Api-key", this.apiKey);
				}
				if (!StringUtils2.isEmpty(this.authorization)) {
					connection.setRequestProperty("Authorization", this.authorization);
				}
				// Custom headers are applied last, so a same-named entry replaces Content-Type,
				// Authorization or Api-key set above.
				for (final Map.Entry<String, String> entry : this.headers.entrySet()) {
					connection.setRequestProperty(entry.getKey(), entry.getValue());
				}
				if (METHOD_GET.equals(this.method)) {
					connection.setRequestMethod(METHOD_GET);
					connection.connect();
				} else {
					connection.setRequestMethod(METHOD_POST);
					connection.setDoOutput(true);
					// Fixed-length streaming sends Content-Length up front and requires exactly
					// requestBodyLength bytes to be written.
					connection.setFixedLengthStreamingMode(requestBodyLength);
					connection.connect();
					final byte[] postBytes = new byte[requestBodyLength];
					requestBody.readFully(postBytes);
					final DataOutputStream dataOutputStream = new DataOutputStream(connection.getOutputStream());
					dataOutputStream.write(postBytes);
					dataOutputStream.flush();
					dataOutputStream.close();
				}
				final int responseCode = connection.getResponseCode();
				// the status is taken before the body, which fails to read for error statuses
				httpStatus = responseCode;
				responseBody = readStream(connection.getInputStream());
			}
		} catch (Exception e) {
			// failures are reported to the callback with status -1
			if (httpStatus == 200) {
				httpStatus = -1;
			}
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		// A cancelled task reports onError even when the server answered 200. A null connection
		// leaves the status at -1 and the body empty.
		if (isCancelled() || httpStatus != 200) {
			httpCallback.onError(httpStatus, responseBody.getBytes());
		} else {
			httpCallback.onSuccess(httpStatus, responseBody.getBytes());
		}
		return httpStatus;
	}

	/**
	 * Decodes the stream as UTF-8 one character at a time until end of stream, then closes the
	 * reader.
	 */
	private String readStream(final InputStream is) throws IOException {
		final BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		final StringBuilder result = new StringBuilder();
		int c;
		while ((c = reader.read()) != -1) {
			result.append((char) c);
		}
		reader.close();
		return result.toString();
	}

	private HttpURLConnection openConnection2(final String endpoint, final int timeout) {
		HttpURLConnection urlConnection = null;
		try {
			// The https branch is picked by prefix on the already-validated scheme. It reinstalls
			// the default TLS factory before each such connection.
			if (endpoint.startsWith(PROTOCOL_HTTPS)) {
				installDefaultSsl();
				urlConnection = (HttpsURLConnection) new URL(endpoint).openConnection();
				((HttpsURLConnection) urlConnection).setHostnameVerifier(defaultHostsVerifier);
			} else {
				urlConnection = (HttpURLConnection) new URL(endpoint).openConnection();
			}
			urlConnection.setConnectTimeout(timeout);
			urlConnection.setReadTimeout(timeout);
			urlConnection.setDoInput(true);
			urlConnection.setUseCaches(false);
		} catch (IOException e) {
			final String errorString = "Caught exception when creating connection. e: " + e.getMessage();
		}
		return urlConnection;
	}
}
