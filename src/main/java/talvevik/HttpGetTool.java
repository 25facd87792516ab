/*
 * Runs one HTTP GET in the background and broadcasts the response body to listeners. onPreExecute
 * runs on the calling thread and records whether an active, connected network exists.
 * doInBackground skips the request when there is none, and otherwise fetches the first parameter
 * as a URL. A non-null response from a task that was not cancelled is sent as the string extra
 * "result" of an Intent whose action was given to the constructor; the same string is returned,
 * but onPostExecute does nothing with it.
 */
package talvevik;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpGetTool extends AsyncTask<String, Void, String>{
    private final String logTag = "HttpGetTool";
    private String action;
    private Context context;
    /**
     * Stays false unless onPreExecute finds a connected network; doInBackground depends on
     * onPreExecute having run first, which AsyncTask's execute ordering guarantees.
     */
    private boolean networkAvailable;

    public HttpGetTool(Context context, String action){
        this.context = context;
        this.action = action;
        this.networkAvailable = false;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getActiveNetworkInfo();
        if ((info != null) && (info.isConnected()) && info.isAvailable()) {
            // Network is available
            networkAvailable = true;
        }

    }

    @Override
    protected String doInBackground(String... params) {
        String response = null;
        if(!networkAvailable || params == null || params.length == 0)
            return response;

        DefaultHttpClient  httpClient  = new DefaultHttpClient();                       //HttpClient用于发送GET请求
        String url = params[0];
        Log.i(logTag, "[doInBackground]-url = " + url);
        HttpGet httpGet = new HttpGet(url);
        httpGet.addHeader("Content-Type","application/x-www-form-urlencoded");
        // BasicResponseHandler returns the body as a string and throws for status codes of 300 or
        // more, which the catch below turns into a null response and no broadcast.
        BasicResponseHandler handler = new BasicResponseHandler();
        try {
            response = httpClient.execute(httpGet, handler);                 //执行http请求
            Log.i(logTag, "response = " + response);
        } catch (Exception e) {
            System.out.println("error");
            response = null;
        }
        httpClient.getConnectionManager().shutdown();                              //关闭连接
        if(!isCancelled() && response != null)
        {
            Intent intent = new Intent(action);
            intent.putExtra("result", response);
            context.sendBroadcast(intent);
        }

        if(response != null) {
            System.out.println(response);
        }
        return response;
    }

    @Override
    protected void onPostExecute(String result) {
    }
}
