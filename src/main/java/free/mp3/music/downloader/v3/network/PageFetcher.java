/*
 * Downloads a URL's body as one string and returns an empty string when nothing can be read. fetch
 * replaces the buffer field, sets request headers and 10-second timeouts, and connects. For HTTP
 * connections it then builds a reader from the Content-Encoding (gzip, deflate or none) and the
 * charset parsed from Content-Type, and appends each line. readLine drops line terminators, so
 * lines are joined with no separator. Exceptions are reported to EasyTracker instead of thrown, so
 * a failure part-way through still returns the text read so far.
 */
package free.mp3.music.downloader.v3.network;

import com.google.analytics.tracking.android.EasyTracker;

import free.mp3.music.downloader.v3.core.Base64Utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class PageFetcher {

    /**
     * Holds the text of the most recent fetch, and is reassigned at the start of each call.
     */
    private StringBuffer buffer;

    public String fetch(String url) {
        buffer = new StringBuffer();

        try {
            URL page = new URL(url);
            URLConnection connection = page.openConnection();
            // Header names and values are decoded at call time by Base64Utils.decodeString.
            connection.setRequestProperty(Base64Utils.decodeString("7Vm0wd2VFNUhTWGhWV0d4VVlUSm9WbGx0ZEV0VU1WcHpWbTVrYUZKc1NsbGFWV1JIVkd4YWRWRnJaRlppUmtwNlZsWmFWMVpWTVVWaGVqQTk="), Base64Utils.decodeString("CVFc5NmFXeHNZUzgxTGpBZ0tGZHBibVJ2ZDNNZ1RsUWdOaTR4T3lCWFQxYzJORHNnY25ZNk5TNHdLU0JIWldOcmJ5OHlNREV3TURFd01TQkdhWEpsWm05NEx6VXVNQT09"));
            connection.setRequestProperty(Base64Utils.decodeString("FVmxaYWExUXlSbk5qUm14U1lXdEZPUT09"), Base64Utils.decodeString("CZEdWNGRDOW9kRzFzTEdGd2NHeHBZMkYwYVc5dUwzaG9kRzFzSzNodGJDeGhjSEJzYVdOaGRHbHZiaTk0Yld3N2NUMHdMamtzS2k4cU8zRTlNQzQ0"));
            connection.setRequestProperty(Base64Utils.decodeString("5VmxaYWExUXlSbk5qUm14U1lXdEtUbFpzV21GTlZtUlZVMVJXYUUxcldsbFViR013VUZFOVBRPT0="), Base64Utils.decodeString("FVmpKd1QyUXlUa2hVYTFKc1VqTlNhRlpxUm5kbGJHUlhZVVpPYVZGVU1Eaz0="));
            connection.setRequestProperty(Base64Utils.decodeString("IVm0weE5GbFdiRmhTV0doV1YwZDRWRmx0Y3pGalZsWjBUVlJTVmsxWGVGbGFSVll3VmxkS1IyTkljRnBXVjAweFdWWlZlRmRIVmtWUmJGWlhZbFpHTTFaclpEUlpWMUpJVm10a2FWSnRhRzlVVjNoSFRteGFWbGRyV2xCV2EwcFRWVVpSZDFCUlBUMD0="), Base64Utils.decodeString("2Wlc0dFZWTT0="));
            connection.setRequestProperty(Base64Utils.decodeString("CUVdOalpYQjBMVU5vWVhKelpYUT0="), Base64Utils.decodeString("5VmxSR1lWUXhWa1psUmxaaFpXeEtVRlpyWkRCTlJsSlhWR3BTVGxZeFNrbFdNV2hUVlVaS1NWVnFVbFpTYkVwRFdrWlZNVTVYVVhwU2JFSk9UVVpWTVZaR1ZrNU5SVEV6VUZRd1BRPT0="));

            // Connect and read timeouts of 10 seconds each
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);

            connection.connect();

            // A non-HTTP connection is connected but never read, so fetch returns an empty string
            // for it.
            if (connection instanceof HttpURLConnection) {
                HttpURLConnection httpConnection = (HttpURLConnection) connection;
                // Only 400 is handled here. Other error codes fall through, getInputStream then
                // throws, and the inner catch reports it, leaving an empty result.
                if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_BAD_REQUEST) {
                    httpConnection.disconnect();
                    return buffer.toString();
                }// end if
                // This downloads page data while accounting for Content-Encoding
                String contentEncoding = httpConnection.getContentEncoding();
                // The raw header is read first, with getContentType as a fallback.
                String contentType = httpConnection.getHeaderField("Content-Type");
                if (contentType == null) {
                    contentType = httpConnection.getContentType();
                }
                // Take the charset, if any, from the content type; without one there is none.
                String[] properties = (contentType == null ? "" : contentType).replace(" ", "").split(";");
                String charset = null;
                for (String property : properties) {
                    // The prefix test is case-sensitive, so "Charset=UTF-8" is missed and the
                    // platform default charset is used.
                    if (property.startsWith("charset=")) {
                        // A limit of 2 keeps any further '=' inside the value.
                        String[] charsetData = property.split("=", 2);
                        charset = charsetData[1];
                        break;
                    }
                }

                BufferedReader reader = null;
                InputStreamReader streamReader = null;
                Inflater inflater = null;
                try {
                    // Returning here still runs the finally block, so the connection is
                    // disconnected.
                    if (httpConnection.getInputStream() == null) {
                        return buffer.toString();
                    }

                    // Six cases: an explicit or default charset combined with gzip, deflate or no
                    // encoding. Encoding names match regardless of case.
                    if (charset != null) {
                        if (contentEncoding != null
                                && contentEncoding.equalsIgnoreCase("gzip")) {
                            streamReader = new InputStreamReader(
                                    new GZIPInputStream(httpConnection
                                            .getInputStream()), charset);
                        } else if (contentEncoding != null
                                && contentEncoding.equalsIgnoreCase("deflate")) {
                            // Inflater(true) reads raw deflate data with no zlib header, and it is
                            // held in inflater so the finally block can end it.
                            streamReader = new InputStreamReader(
                                    new InflaterInputStream(httpConnection
                                            .getInputStream(), inflater = new Inflater(true)),
                                    charset);
                        } else {
                            streamReader = new InputStreamReader(httpConnection
                                    .getInputStream(), charset);
                        }
                    } else {
                        if (contentEncoding != null
                                && contentEncoding.equalsIgnoreCase("gzip")) {
                            streamReader = new InputStreamReader(
                                    new GZIPInputStream(httpConnection
                                            .getInputStream()));
                        } else if (contentEncoding != null
                                && contentEncoding.equalsIgnoreCase("deflate")) {
                            streamReader = new InputStreamReader(
                                    new InflaterInputStream(httpConnection
                                            .getInputStream(), inflater = new Inflater(true)));
                        } else {
                            streamReader = new InputStreamReader(httpConnection
                                    .getInputStream());
                        }
                    }
                    reader = new BufferedReader(streamReader, 4096);
                    String line;
                    while ((line = reader.readLine()) != null) {
                        buffer.append(line);
                    }
                }// end try
                catch (final Exception e) {
                    // Lines already appended stay in the buffer, and the outer return hands back
                    // that partial text.
                    EasyTracker.getTracker().trackException(e.getMessage(), false);
                } finally {
                    if (reader != null) {
                        // Closing the BufferedReader closes the chain beneath it, so the next
                        // close has nothing left to do. An IOException thrown here reaches the
                        // outer catch, and the buffer is still returned.
                        reader.close();
                    }
                    if (streamReader != null) {
                        streamReader.close();
                    }
                    // A supplied Inflater is not ended by closing its stream.
                    if (inflater != null) {
                        inflater.end();
                    }
                    httpConnection.disconnect();
                }// end finally
            }
        }// end try
        catch (final Exception e) {
            // Failures from URL parsing, connecting or reading the response code end here, leaving
            // an empty or partial result.
            EasyTracker.getTracker().trackException(e.getMessage(), false);
        }
        return buffer.toString();
    }
}
