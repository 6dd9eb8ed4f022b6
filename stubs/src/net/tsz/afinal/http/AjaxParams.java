/*
 * Replacement for afinal's AjaxParams, written for this app from its calls: put(String,String),
 * put(String,File), put(String,InputStream,String), put(String,List<String>) and
 * put(String,String[]) across the app's models and services. FinalHttp sends them as a UTF-8 form
 * body, or as multipart/form-data when a file or stream part is present.
 */
package net.tsz.afinal.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * Request parameters by key. Putting a key again replaces its value; null values are not sent. A
 * list or array value is sent as the same key repeated, once per element, a null one as empty text
 * so that parallel lists keep their places.
 */
public class AjaxParams {

    /** Text values: a String or a List of Strings. */
    private final Map<String, Object> textParams = new LinkedHashMap<String, Object>();
    private final Map<String, FilePart> fileParams = new LinkedHashMap<String, FilePart>();

    public void put(String key, String value) {
        if (key != null && value != null) {
            fileParams.remove(key);
            textParams.put(key, value);
        }
    }

    public void put(String key, List<String> values) {
        if (key != null && values != null) {
            fileParams.remove(key);
            textParams.put(key, new ArrayList<String>(values));
        }
    }

    public void put(String key, String[] values) {
        if (values != null) {
            put(key, Arrays.asList(values));
        }
    }

    /** A file part, sent under the file's own name. */
    public void put(String key, File file) throws FileNotFoundException {
        put(key, new FileInputStream(file), file.getName());
    }

    /** A file part read from the stream, sent under fileName (e.g. "temp.jpg"). */
    public void put(String key, InputStream stream, String fileName) {
        if (key != null && stream != null) {
            textParams.remove(key);
            fileParams.put(key, new FilePart(stream, fileName));
        }
    }

    /** The request body: multipart when a file part is present, else a UTF-8 form. */
    public HttpEntity getEntity() throws IOException {
        if (fileParams.isEmpty()) {
            return new UrlEncodedFormEntity(getTextPairs(), "UTF-8");
        }
        return getMultipartEntity();
    }

    private List<NameValuePair> getTextPairs() {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        for (Map.Entry<String, Object> entry : textParams.entrySet()) {
            if (entry.getValue() instanceof String) {
                pairs.add(new BasicNameValuePair(entry.getKey(), (String) entry.getValue()));
            } else {
                for (Object value : (List<?>) entry.getValue()) {
                    pairs.add(new BasicNameValuePair(entry.getKey(), value == null ? "" : value.toString()));
                }
            }
        }
        return pairs;
    }

    private HttpEntity getMultipartEntity() throws IOException {
        String boundary = "----AjaxParams" + UUID.randomUUID().toString().replace("-", "");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (NameValuePair pair : getTextPairs()) {
            write(body, "--" + boundary + "\r\n");
            write(body, "Content-Disposition: form-data; name=\"" + quote(pair.getName()) + "\"\r\n");
            write(body, "Content-Type: text/plain; charset=UTF-8\r\n\r\n");
            write(body, pair.getValue());
            write(body, "\r\n");
        }
        for (Map.Entry<String, FilePart> entry : fileParams.entrySet()) {
            FilePart part = entry.getValue();
            write(body, "--" + boundary + "\r\n");
            write(body, "Content-Disposition: form-data; name=\"" + quote(entry.getKey())
                    + "\"; filename=\"" + quote(part.fileName) + "\"\r\n");
            write(body, "Content-Type: application/octet-stream\r\n\r\n");
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = part.stream.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
            } finally {
                part.stream.close();
            }
            write(body, "\r\n");
        }
        write(body, "--" + boundary + "--\r\n");
        ByteArrayEntity entity = new ByteArrayEntity(body.toByteArray());
        entity.setContentType("multipart/form-data; boundary=" + boundary);
        return entity;
    }

    private static void write(ByteArrayOutputStream out, String text) throws UnsupportedEncodingException {
        byte[] bytes = text.getBytes("UTF-8");
        out.write(bytes, 0, bytes.length);
    }

    private static String quote(String text) {
        return text == null ? "" : text.replace("\"", "%22").replace("\r", "").replace("\n", "");
    }

    private static class FilePart {
        final InputStream stream;
        final String fileName;

        FilePart(InputStream stream, String fileName) {
            this.stream = stream;
            this.fileName = fileName;
        }
    }
}
