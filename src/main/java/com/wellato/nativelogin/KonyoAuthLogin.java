/*
 * Performs one HTTPS exchange at a time through a single static connection: a create method opens
 * it and sets POST, GET or DELETE, setRequestHeader adds headers, and sendData writes the body,
 * reads the reply and disconnects. Calls must follow that order, and because the connection is
 * shared, overlapping exchanges would overwrite each other's connection. sendRequestData runs
 * sendData on a background task and passes the result string to the given Function callback.
 */
package com.wellato.nativelogin;

import android.util.Log;

import com.solvavo.api.util.CoroutineAsyncTask;
import com.solvavo.vm.Function;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class KonyoAuthLogin {

    private static final String TAG = "KonyoAuthLogin";
    /**
     * Replaced by each create call and disconnected at the end of sendData, so it must be
     * recreated before every exchange.
     */
    private static HttpsURLConnection request;

    public static void sendRequestData(String data, Function callback) {
        SendRequestDataTask task = new SendRequestDataTask(data, callback);
        // the request body may carry credentials, so it is not logged
        Log.d(TAG,"FP URL for delete in sendRequestData############# : ");
        task.execute();
    }

    public static void createRequest(String urlString) {
        try {
            // Failures are only printed; request then keeps its previous value, which may be null
            // or a connection already used.
            URL url = new URL(urlString);
            Log.d(TAG,"FP URL for login ############# : "+ urlString);
            request = (HttpsURLConnection)url.openConnection();
            SSLContext ctx = SSLContext.getInstance("TLS");
            // Null key and trust managers make the TLS context use the platform defaults.
            ctx.init(null, null, new SecureRandom());
            request.setSSLSocketFactory(ctx.getSocketFactory());
            request.setAllowUserInteraction(false);
            request.setRequestMethod("POST");
        }catch(MalformedURLException e){
            e.printStackTrace();
        }catch(IOException e){
            e.printStackTrace();
        }catch(KeyManagementException e){
            e.printStackTrace();
        }catch(NoSuchAlgorithmException e){
            e.printStackTrace();
        }
    }

    /**
     * Same setup as createRequest, but for GET and without logging the URL.
     */
    public static void createGetRequest(String urlString) {
        try {
            URL url = new URL(urlString);
            request = (HttpsURLConnection)url.openConnection();
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(null, null, new SecureRandom());
            request.setSSLSocketFactory(ctx.getSocketFactory());
            request.setAllowUserInteraction(false);
            request.setRequestMethod("GET");
        }catch(MalformedURLException e){
            e.printStackTrace();
        }catch(IOException e){
            e.printStackTrace();
        }catch(KeyManagementException e){
            e.printStackTrace();
        }catch(NoSuchAlgorithmException e){
            e.printStackTrace();
        }

    }

    /**
     * Same setup again, for DELETE.
     */
    public static void createDeleteRequest(String urlString) {
        try {
            URL url = new URL(urlString);
            request = (HttpsURLConnection)url.openConnection();
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(null, null, new SecureRandom());
            request.setSSLSocketFactory(ctx.getSocketFactory());
            request.setAllowUserInteraction(false);
            request.setRequestMethod("DELETE");
        }catch(MalformedURLException e){
            e.printStackTrace();
        }catch(IOException e){
            e.printStackTrace();
        }catch(KeyManagementException e){
            e.printStackTrace();
        }catch(NoSuchAlgorithmException e){
            e.printStackTrace();
        }

    }

    /**
     * Only valid after a create call and before sendData, since a URLConnection rejects new
     * request properties once it has connected.
     */
    public static void setRequestHeader(String header, String value) {
        request.setRequestProperty(header, value);
    }

    public static String sendData(String data) {
        StringBuilder response = new StringBuilder();
        // Returned unchanged when the exchange throws, in the same form as a result.
        String ret = "status=500&{\"data\":\"No Data\"}";
        try {
            // With a body, its bytes in the platform default charset fix the content length;
            // without one, connect opens the exchange and the response is read below.
            if (data != null && data.length() > 0) {
                request.setDoOutput(true);
                request.setFixedLengthStreamingMode(data.getBytes().length);
                DataOutputStream wr = new DataOutputStream(
                        request.getOutputStream());
                wr.write(data.getBytes());
                wr.flush();
                wr.close();
            }else {
                Log.d(TAG,"FP getRequestMethod for delete ############# : "+ request.getRequestMethod());
                request.connect();
            }

            // The result is "status=" plus the code, "&", then the body, e.g. "status=200&{...}".
            // An error status has its body on the error stream, which is null for an empty body.
            String line;
            InputStream body = request.getResponseCode() >= 400 ? request.getErrorStream() : request.getInputStream();
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(body != null ? body : new ByteArrayInputStream(new byte[0])));
            // readLine drops line breaks, so a multi-line reply is joined into one line.
            line = reader.readLine();

            while (line != null) {
                response.append(line);
                line = reader.readLine();
            }

            //Extracting the info
            ret = "status=" + request.getResponseCode() + "&" +
                    response;
            // the response may carry tokens, so only the status is printed
            System.out.println("Got status=" + request.getResponseCode());

        }catch (IOException e) {
            e.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            request.disconnect();
        }
        return ret;
    }

    /**
     * Disconnects the current connection without an exchange; it throws NullPointerException if no
     * create call has ever assigned one.
     */
    public static void close() {
        request.disconnect();
    }



    /**
     * Runs sendData off the calling thread and hands the reply string to callback once the
     * background step ends.
     */
    static class SendRequestDataTask extends CoroutineAsyncTask<Void, Void, String> {
        private String response;
        private String params;
        private com.solvavo.vm.Function callback;



        public SendRequestDataTask(String params, com.solvavo.vm.Function callback) {
            this.params = params;
            this.callback = callback;
        }


        @Override
        protected String doInBackground(Void... arg0) {
            Log.d(TAG,"doInBackground delete");
            // The result is kept in a field instead of being returned; onPostExecute reads it from
            // there.
            response = sendData(params);
            return null;

        }

        @Override
        protected void onPostExecute(String result) {

            Log.d(TAG,"FP result for delete ############# : "+(response != null ? "received" : null));
            try{
                // The callback gets a one-element array holding the reply; any exception it throws
                // is logged and does not stop the task from finishing.
                callback.executeAsync(new Object[]{response});
            }catch(Exception e){
                Log.d(TAG,"Exception in post execute");
                e.printStackTrace();
            }
            super.onPostExecute(result);


        }
    }
}
