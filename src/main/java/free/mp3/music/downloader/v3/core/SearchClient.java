/*
 * Sends search queries to a remote service by HTTP POST and returns the parsed results as a
 * JSONArray. search appends limit, offset and text to the base search address; fetchJson posts
 * that URL with long timeouts, strips a download-address prefix from the body and parses what
 * remains, trying up to three times. When every attempt fails it returns an empty array and sets
 * the static ioFailed flag for callers to check.
 */
package free.mp3.music.downloader.v3.core;

import android.net.Uri;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;

public class SearchClient {
    public static final String mirrorUrl = Base64Utils
            .decodeString("8Vm0xd1IxbFdXWGxUV0doWFYwZFNUMVpzWkc5V2JHeFZVbTFHYWxKc1NsWlZiVFZyVmxkS1IxTnNXbFpOYm1oTVdXdGtTMU5XUm5KalJuQllVMFZLU1ZkV1VrZFRiVkYzVGxaYVdHSkhVbFJhVjNoaFpWWmtWMWRzV214U01VcEpWbTEwVjFkSFNrbFJiR3hXWVdzMVVGUnJXbXRqYkdSMFVtMTBUbFl4U2xsV2JURTBZekZrU0ZOcmJGSmlSMmhXVm10V1MxUkdjRWhsUjNScVRWWndlVlJzVlRGV01ERkZWbXR3VjFaRmEzaFdWRVpoWkVaT2MySkhhRlJTVkZaWVZtcENiMUV4WkVkVmJGWlRZbXMxV0Zsc1ZtRlNNVlY1WXpOb1ZXSlZWalZhU0hCTFZqRmFkRlZxVGxaV1JYQklWV3BHYTJOV1pIUmlSazVUVm01Q1dWWnNZM2RsUmxGM1RsVmtWbUpIVW1oVmJURlRZMnhXY1ZKdFJsUmlSbXcxV2tWU1EyRkdXWGRqUldSYVRVZG9hRll3V210VFZrWnlaVWRHVjAwd01IaFdiWEJMVTIxV2RGTnJaR0ZTTW1odlZGVm9RMkZHV25KWGJYUk9VbTE0V1ZadE5VOWhWazVHWTBac1YyRXhjR2haTW5oVFYwZFNTVlJyT1dsU2JIQmFWMVJDVjJFeVJrZFhia3BwVWtVMVdGUlhOVU5YUmxsM1YydDBVMkY2VmxoV1Z6RkhWakpLU1ZGcVdsZGhhMHBvVmxSS1UxWXhVblZWYlhCVFRURktlbGRXWkRCU2F6RlNVRlF3UFE9PQ==");
    public static final String searchUrl = Base64Utils
            .decodeString("CYUhSMGNEb3ZMM2QzZHk1dGNETndiMmx6YXk1dVpYUXZZV3BoZUM1cGJtUmxlQzV3YUhBL2IzQjBhVzl1UFdGd2FTWjBZWE5yUFhObGJHVmpkQ1p3WVhOelBYQmhjM04zYjNKa0ptNXZYM1poYkhWbFBYUnlkV1U9");

    /**
     * Set once all attempts in fetchJson fail; fetchJson never resets it, so it stays true for
     * later successful calls.
     */
    public static boolean ioFailed = false;

    /**
     * Lines are joined without separators, so line breaks in the body are lost; on a read error
     * the trace is printed and whatever was read so far is returned.
     */
    private StringBuilder readStream(InputStream is) {
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line;

            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return sb;
    }

    private JSONArray fetchJson(String url) {
        JSONArray result;
        BasicHttpParams httpParameters = new BasicHttpParams();
// Set the timeout in milliseconds until a connection is established.
// The default value is zero, that means the timeout is not used.
        int timeoutConnection = 60000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
// Set the default socket timeout (SO_TIMEOUT)
// in milliseconds which is the timeout for waiting for data.
        int timeoutSocket = 70000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

        DefaultHttpClient client = new DefaultHttpClient(httpParameters);
        // The same request object is reused on each retry; it carries only the URL with its query,
        // with no body.
        HttpPost httpPost = new HttpPost(url);
        // Matches an http address ending in a download path in its JSON-escaped form, with slashes
        // written as \/, so replaceAll leaves only the part after that prefix inside each string.
        Pattern searchPattern = Pattern.compile("http:\\\\/\\\\/\\w*\\.mp3poisk\\.net\\\\/download\\\\/");
        // Counts failures: the first and second failures retry, and the third ends the loop, so at
        // most three POSTs are made.
        Integer retryCount = 0;
        do {
            try {
                HttpResponse httpResponse = client.execute(httpPost);
                StringBuilder sb = readStream(httpResponse.getEntity().getContent());
                String newEntry = searchPattern.matcher(sb).replaceAll("");
                // A body that is not a JSON array throws here and counts as a failed attempt, just
                // like a network error.
                result = new JSONArray(newEntry);
                break;
            } catch (Exception ex) {
                if (retryCount < 2) {
                    retryCount++;
                } else {
                    ioFailed = true;
                    result = new JSONArray();
                    break;
                }
            }
        } while (true);
        return result;
    }

    /**
     * Uri.Builder percent-encodes each value; for example limit 20, offset 40 and text "a b" add
     * limit=20&offset=40&text=a%20b to the query.
     */
    public JSONArray search(int limit, int offset, String text) {
        Uri uri = Uri.parse(searchUrl);
        Uri.Builder builder = uri.buildUpon();
        builder.appendQueryParameter("limit", String.valueOf(limit));
        builder.appendQueryParameter("offset", String.valueOf(offset));
        builder.appendQueryParameter("text", text);
        uri = builder.build();
        return fetchJson(uri.toString());
    }
}
