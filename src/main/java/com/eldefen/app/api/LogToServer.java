/*
 * Sends one error report to a logging server. MapToErrorFromTablet builds a JSON body from the
 * installation, terminal code, a UTC timestamp, the error type and the error text.
 * CreatePostConnection writes that body as a POST, and the response body or error body is then
 * read and written to the Android log. The whole call blocks its thread for up to the connect and
 * read timeouts.
 */
package com.eldefen.app.api;

import android.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class LogToServer {

    /**
     * The void return type makes this an ordinary method rather than a constructor, so callers
     * write new LogToServer().LogToServer(...).
     */
    public void LogToServer(String installazione, String codiceTerminale, String tipoErrore, String errore) {
        JSONObject file = MapToErrorFromTablet(installazione, codiceTerminale, tipoErrore, errore);

        HttpURLConnection connection = null;

        try {
            // Fetching the output stream inside CreatePostConnection already opens the connection
            // and sends the body, so connect() here has nothing left to do.
            connection = CreatePostConnection(System.getProperty("eldefen.log", "http://baseapi-test.example/TabletError/"), file);
            connection.connect();

            String result = "";
            // Any status other than 200 is read from the error stream, because HttpURLConnection's
            // getInputStream throws for error statuses.
            if (connection.getResponseCode() == 200) {
                result = ReadDataStream(connection);

            } else {
                result = ReadErrorStream(connection);
            }
            Log.i("datiLog", result);
        } catch (Exception ex) {
            // Failures are only logged and never passed to the caller.
            Log.e("LogToServer",ex.toString());
        } finally {
            if(connection != null)
                connection.disconnect();
        }
    }

    private String ReadErrorStream(HttpURLConnection connection) throws UnsupportedEncodingException, IOException {
        String payload = "";
        InputStream err = connection.getErrorStream();

        // getErrorStream returns null when the server sent no error body; the method then returns
        // an empty string.
        if (err != null) {
            Reader r = new InputStreamReader(err, "UTF-8");
            StringBuffer result = new StringBuffer();
            char[] cbuf = new char[1000];
            // Reads 1000-character chunks until read returns -1 at the end of the stream.
            for (int c = r.read(cbuf); c > 0; c = r.read(cbuf)) {
                result.append(cbuf, 0, c);
            }
            payload = result.toString();
        }
        return payload;
    }

    private String ReadDataStream(HttpURLConnection connection) throws UnsupportedEncodingException, IOException {
        String result;
        InputStream is = connection.getInputStream();

        if (is != null) {
            Reader r = new InputStreamReader(is, "UTF-8");
            StringBuffer b = new StringBuffer();
            char[] cbuf = new char[1000];
            for (int c = r.read(cbuf); c > 0; c = r.read(cbuf)) {
                b.append(cbuf, 0, c);
            }
            result = b.toString();
        } else {
            result = "";
        }
        return result;
    }

    /**
     * Sets a 10-second connect timeout and a 60-second read timeout, then writes the body before
     * returning, so the caller receives a connection whose request has already been sent.
     */
    private HttpURLConnection CreatePostConnection(String uri, JSONObject body) throws IOException, UnsupportedEncodingException {
        URL url = new URL(uri);
        HttpURLConnection conn = (HttpURLConnection)url.openConnection();
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setReadTimeout(60000);
        conn.setConnectTimeout(10000);
        conn.setRequestMethod("POST");
        conn.setDoInput(true);
        conn.setDoOutput(true);

        DataOutputStream writer = new DataOutputStream(conn.getOutputStream());

        writer.writeBytes(body.toString());
        writer.flush();
        writer.close();

        return conn;
    }

    public static JSONObject MapToErrorFromTablet(String installazione, String codiceTerminale, String tipoErrore, String errore) {
        JSONObject result = new JSONObject();
        // The Calendar's time zone does not change the instant it holds. The UTC time zone set on
        // the formatter is what makes the text read as UTC, with milliseconds and a literal Z.
        Date date = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTime();
        SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String isoString = isoFormat.format(date);

        try {
            result.put("Installazione", installazione);
            result.put("CodiceTerminale", codiceTerminale);
            result.put("DataUtc", isoString);
            result.put("TipoErrore", tipoErrore);
            result.put("Errore", errore);
        } catch (JSONException ex) {
            final String tag = "MapToErrorFromTablet";

            Log.e(tag, ex.getStackTrace().toString());
        }

        return result;
    }
}
