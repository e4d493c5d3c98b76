/*
 * Runs one HTTP request per task instance, doing the network work on AsyncTask's worker thread and
 * handing the result back on the main thread. onPreExecute may open a spinner. doInBackground
 * sends either a GET or a form-encoded POST and reads the whole body. onPostExecute closes the
 * spinner and calls the listener. The error flag is the one piece of state the worker thread
 * writes and the main thread reads. Callers must fill postParameters and set the listener before
 * execute.
 */
package com.obtatix.com.obtatix.db;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;

/**
 * Requests a URL off the main thread: a GET, or a POST of postParameters as form fields when it has
 * any. The body comes back to the listener, with prError true and content null on failure. A
 * progress dialog shows while it runs.
 */
public class AsyncTaskWebRequest extends AsyncTask<String, Void, String> {

    public interface onPostExecuteListener {
        void onPostExecute(String content, Boolean prError);
    }

    /**
     * Read in doInBackground on the worker thread, so it must be filled before execute; an empty
     * list makes the request a GET.
     */
    public ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();

    private final Context context;
    private final boolean conDialogo;
    private ProgressDialog dialog;
    private onPostExecuteListener listener;
    /**
     * Set only in doInBackground's catch; an AsyncTask can execute once, so the flag describes
     * that single request.
     */
    private boolean error;

    public AsyncTaskWebRequest(Context prContext) {
        this(prContext, true);
    }

    /**
     * Protected so only subclasses can turn the dialog off; with false the dialog field stays null
     * and onPostExecute skips the dismiss.
     */
    protected AsyncTaskWebRequest(Context prContext, boolean prConDialogo) {
        this.context = prContext;
        this.conDialogo = prConDialogo;
    }

    public void setPostExecuteListener(onPostExecuteListener prListener) {
        this.listener = prListener;
    }

    @Override
    protected void onPreExecute() {
        if (conDialogo) {
            // The final true makes the progress bar indeterminate, since the request's length is
            // not known.
            dialog = ProgressDialog.show(context, null, "Cargando...", true);
        }
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            // toASCIIString percent-encodes non-ASCII characters as UTF-8, e.g. prContraseña.
            URL url = new URL(new URI(urls[0]).toASCIIString());
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Pairs are joined by '&' with name and value each URL-encoded as UTF-8, e.g. name "a
            // b" and value "1" give "a+b=1"; POST and setDoOutput must be set before
            // getOutputStream.
            if (!postParameters.isEmpty()) {
                StringBuilder body = new StringBuilder();
                for (NameValuePair pair : postParameters) {
                    if (body.length() > 0) {
                        body.append('&');
                    }
                    // A null value is sent as the text "null".
                    body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(pair.getValue()), "UTF-8"));
                }
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.toString().getBytes("UTF-8"));
                out.close();
            }
            // Without a POST, this first use of the connection sends the GET; a status of 400 or
            // above makes getInputStream throw, which the catch turns into error true and a null
            // result.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            while ((length = in.read(buffer)) != -1) {
                content.write(buffer, 0, length);
            }
            in.close();
            // Decoding the whole buffer at once keeps multi-byte characters that were split across
            // reads intact.
            return content.toString("UTF-8");
        } catch (Exception e) {
            error = true;
            return null;
        }
    }

    @Override
    protected void onPostExecute(String content) {
        // isShowing avoids dismissing a dialog that is no longer on screen.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (listener != null) {
            listener.onPostExecute(content, error);
        }
    }
}
