/*
 * Sends one request packet to the API server on a background thread and hands the outcome to a
 * result handler. doInBackground builds an HTTP client with fixed timeouts and buffering. It posts
 * the first packet's JSON as compressed, Base64- and URL-encoded form data, then reads the
 * response body as text, unzipping it when the server marks it gzip-encoded. A non-200 status, a
 * missing response or an exception during the request yields null, which onPostExecute turns into
 * handleTimeout. Any string, including an empty one from a failed read, goes to handleResults.
 */
package com.garvomex.modules.API;

import android.os.AsyncTask;
import android.util.Base64;

import com.garvomex.modules.Data.DataManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class APIRequester extends AsyncTask<RequestPacket, Integer, String> {
    // constants
    private static final String API_URL = "https://service.example/beta/api/b_005.php";
    private static final String USER_AGENT = "Example App API";
    private static final String CHARSET = "UTF-8";
    private static final String POST_COMPRESSED_PACKET = "compressed_packet";
    private static final String POST_PACKET = "packet";
    private static final int CONNECTION_TIMEOUT = 15000;
    private static final int SOCKET_TIMEOUT = 15000;
    private static final int LINGER_TIMEOUT = -1;
    /**
     * 65536 bytes gives a 64 KiB socket buffer.
     */
    private static final int BUFFER_SIZE = 65536;
    private static final boolean IS_COMPRESSED = true;
    
    // member variables
    DataManager dataManager;
    /**
     * Called on the main thread in onPostExecute, and it must already hold its connection, which
     * APIConnection sets before calling execute.
     */
    APIResultHandler handler;
    
    public APIRequester(DataManager dataManager, APIResultHandler handler) {
        this.dataManager = dataManager;
        this.handler = handler;
    }
    
    /**
     * Only packets[0] is sent and any extra packets are ignored; a null or empty array skips the
     * request and returns null, which is then reported as a timeout.
     */
    @Override
    protected String doInBackground(RequestPacket... packets) {
        // set up parameters
        HttpParams httpParameters = new BasicHttpParams();
        // set the http user agent
        HttpProtocolParams.setUserAgent(httpParameters, USER_AGENT);
        // Set the protocol version
        HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
        // Set the encoding of the request
        HttpProtocolParams.setContentCharset(httpParameters, CHARSET);
        HttpProtocolParams.setHttpElementCharset(httpParameters, CHARSET);
        // Set the so timeout and connection timeout to 15 seconds
        HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParameters, SOCKET_TIMEOUT);
        // disable socket linger
        HttpConnectionParams.setLinger(httpParameters, LINGER_TIMEOUT);
        // increase socket buffer to optimize responses for large amounts of data
        HttpConnectionParams.setSocketBufferSize(httpParameters, BUFFER_SIZE);
        // disable expectation to speed up post requests
        HttpProtocolParams.setUseExpectContinue(httpParameters, false);
        
        // set up client
        HttpClient httpClient = new DefaultHttpClient(httpParameters); // <-- client
        
        // run request
        if ((packets != null) && (packets.length != 0)) {
            // Every failure in this block, from building the JSON to the network call, falls to
            // the outer catch and ends as null.
            try {
                // setup connection
                HttpPost post = new HttpPost(System.getProperty("garvomex.api.url", API_URL)); // <-- post
                String jsonRequestString = packets[0].getJSON().toString();
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1); // compressed content
                // Compresses the JSON as raw deflate data with no zlib header, then Base64-encodes
                // the bytes so they can travel as a text form field.
                byte[] jsonCompressed = GZIP.deflate(jsonRequestString);
                String postContent = Base64.encodeToString(jsonCompressed, Base64.NO_WRAP | Base64.CRLF);
                postContent = URLEncoder.encode(postContent, CHARSET);
                // The payload reaches the server only under the compressed_packet field name.
                nameValuePairs.add(new BasicNameValuePair(POST_COMPRESSED_PACKET, postContent));
                post.setEntity(new UrlEncodedFormEntity(nameValuePairs, CHARSET)); // <-- post content
                post.setParams(httpParameters);
                // Asks for a gzip response body, which the reader below unwraps when the server
                // answers with a gzip Content-Encoding.
                post.setHeader("Accept-Encoding", "gzip");
                
                // send request and save result
                HttpResponse httpResponse = httpClient.execute(post);
                if (httpResponse != null) {
                    // get and check response status code
                    int statusCode = httpResponse.getStatusLine().getStatusCode();
                    // Only status 200 is read; any other status, or a null response, falls through
                    // to return null and so to a timeout.
                    if (statusCode == 200) {
                        // Starts empty so that a failed body read still returns a non-null string,
                        // which goes to handleResults rather than handleTimeout.
                        String apiResultString = "";
                        try {
                            InputStream responseInputStream = httpResponse.getEntity().getContent();
                            Header contentEncoding = httpResponse.getFirstHeader("Content-Encoding");
                            // Only a gzip Content-Encoding triggers unwrapping; any other or
                            // absent encoding is read as is.
                            if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                                responseInputStream = new GZIPInputStream(responseInputStream);
                            }
                            BufferedReader reader = new BufferedReader(new InputStreamReader(responseInputStream));
                            StringBuilder sb = new StringBuilder();
                            String line = null;
                            // readLine strips line endings, so a newline is appended to each line;
                            // for example, a body of x becomes x followed by one newline.
                            while ((line = reader.readLine()) != null) {
                                sb.append(line + "\n");
                            }
                            responseInputStream.close();
                            apiResultString = sb.toString();
                        } catch (Exception ex) {
                            dataManager.saveError(ex);
                        }
                        return apiResultString;
                    }
                }
            } catch (Exception ex) {
                // a failed request is reported as a timeout
            }
        }
        return null;
    }
    
    /**
     * Runs on the main thread after doInBackground; null means the request gave no usable
     * response.
     */
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        
        // test for results length
        if (result == null) {
            // nothing, there was some kind of error
            handler.handleTimeout();
        } else {
            // Parsing, checking against the pending packet ID and completing the connection all
            // happen in the handler.
            handler.handleResults(result);
        }
    }
}
