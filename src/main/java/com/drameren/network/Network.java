/*
 * Runs the game's HTTP calls to its score server away from the calling thread and hands each
 * result back to native code. init() must run first: it creates the shared static Handler, and
 * until then the static request methods silently drop every request. Each request method wraps its
 * arguments in a Message, and the Handler dispatches it by kind to an instance method that starts
 * an AsyncTask. The task makes the blocking HTTP call in the background, reduces the outcome to 0
 * on HTTP 200 or -1 otherwise, and posts the matching native callback to the GL thread.
 */
package com.drameren.network;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.drameren.HockeyMVP.HockeyMVP;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Network {
    private static final String TAG = "Network Java";
    
    /**
     * Shared by every static request method and null until init() runs. Because it is static, a
     * later init() replaces it, so requests go to whichever instance called init last.
     */
    private static Handler mHandler;
    /**
     * Message kinds carried in Message.what and matched in the handler's switch; only their
     * distinctness matters.
     */
    private static final int LOGIN  = 0;
    private static final int GET    = 1;
    private static final int POST   = 2;
    private static final int TEST   = 3;
    
    /**
     * The server's address, a setting read once: the system property hockeymvp.server.
     */
    static final String SERVER = System.getProperty("hockeymvp.server", "https://api.game.example/");
    /**
     * Endpoints are built by plain concatenation onto SERVER, so SERVER has to end in a slash. The
     * three endpoints that end in a slash get the user id appended at request time.
     */
    static final String URL_LOGIN = SERVER + "register";
    static final String URL_GET_LEADERBOARD = SERVER + "leaderboard/";
    static final String URL_POST_SCORE = SERVER + "score/";
    static final String URL_TEST_LEADERBOARD = SERVER + "leaderboardtest/";

    public void init()
    {
        // The no-argument Handler binds to the Looper of the calling thread, so init() must be
        // called on a thread that has one, and handleMessage runs on that thread. The anonymous
        // class holds this Network instance, and the do methods run on it.
        mHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                // Any message kind not listed here falls through and is ignored.
                switch (msg.what)
                {
                    case LOGIN:
                        doLogin();
                        break;
                    case GET:
                    {
                        String userid = (String)msg.obj;
                        doGet(userid);
                        break;
                    }
                    case TEST:
                    {
                        String userid = (String)msg.obj;
                        doTest(userid);
                        break;
                    }
                    case POST:
                    {
                        // A POST needs two strings, so they travel together in one PostData
                        // object.
                        PostData pData = (PostData)msg.obj;
                        doPost(pData.userid, pData.data);
                        break;
                    }
                }
            }
        };
    }
    
    void doLogin() {
        Log.i(TAG, "doLogin()");
        // Local AsyncTask class whose doInBackground runs on a worker thread, so the blocking
        // connection never runs on the handler's thread. Nothing shown uses the Integer it
        // returns.
        class TimeRequestTask extends AsyncTask<Void, Void, Integer> {
            @Override
            protected Integer doInBackground(Void... unused) {
                Log.i(TAG, "doLogin::doInBackground()");
                
                // These defaults reach native code when the request throws or returns any status
                // other than 200: an empty response and code -1.
                String  httpResponse = "";
                int     httpCode = -1;
                
                HttpURLConnection c = null;
                try {
                    URL url = new URL(URL_LOGIN);
                    c = (HttpURLConnection)url.openConnection();
                    // getResponseCode sends the request and blocks until the status arrives. An
                    // unreachable server throws here, and control lands in the catch.
                    int responseCode = c.getResponseCode();
                    Log.i(TAG, "doLogin::doInBackground() responseCode=" + responseCode);
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(c.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        StringBuilder result = new StringBuilder();
                        String line;
                        // readLine strips line terminators, so a body made of the two lines "a"
                        // and "b" reaches native code as "ab".
                        while((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        httpResponse = result.toString();
                        reader.close();
                        // Native code sees 0 for success, not the HTTP status itself.
                        httpCode = 0;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "doLogin::doInBackground() Exception=" + e.getLocalizedMessage());
                } finally {
                    // Disconnecting in finally releases the connection on the success, non-200 and
                    // exception paths alike.
                    if (c != null) {
                        c.disconnect();
                    }
                }
                
                // The values are copied into finals so the Runnable can capture them.
                final String  endHttpResponse = httpResponse;
                final int endHttpCode = httpCode;
                
                // The native callback has to run on the GL thread, so it is posted there rather
                // than called from the worker. It fires on every path, including failures.
                HockeyMVP.sharedActivity().runOnGLThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        nativeRequestLogin(endHttpCode, endHttpResponse);
                    }
                });
                
                return httpCode;
            }
        }
        new TimeRequestTask().execute();
    }
    
    void doGet(String userid) {
        Log.i(TAG, "doGet()");
        class TimeRequestTask extends AsyncTask<Void, Void, Integer> {
            @Override
            protected Integer doInBackground(Void... unused) {
                Log.i(TAG, "doGet::doInBackground()");
                
                String  httpResponse = "";
                int     httpCode = -1;
                
                HttpURLConnection c = null;
                try {
                    // The user id becomes the last path segment exactly as it was passed in.
                    URL url = new URL(URL_GET_LEADERBOARD + userid);
                    c = (HttpURLConnection)url.openConnection();
                    int responseCode = c.getResponseCode();
                    Log.i(TAG, "doGet::doInBackground() responseCode=" + responseCode);
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(c.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        StringBuilder result = new StringBuilder();
                        String line;
                        while((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        httpResponse = result.toString();
                        reader.close();
                        httpCode = 0;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "doGet::doInBackground() Exception=" + e.getLocalizedMessage());
                } finally {
                    if (c != null) {
                        c.disconnect();
                    }
                }
                
                final String  endHttpResponse = httpResponse;
                final int endHttpCode = httpCode;
                
                HockeyMVP.sharedActivity().runOnGLThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        nativeRequestLeaderboard(endHttpCode, endHttpResponse);
                    }
                });
                
                return httpCode;
            }
        }
        new TimeRequestTask().execute();
    }
    
    void doPost(String userid, String postData) {
        Log.i(TAG, "doPost()");
        class TimeRequestTask extends AsyncTask<Void, Void, Integer> {
            @Override
            protected Integer doInBackground(Void... unused) {
                Log.i(TAG, "doPost::doInBackground()");
                
                int httpCode = -1;
                
                HttpURLConnection c = null;
                try {
                    URL url = new URL(URL_POST_SCORE + userid);
                    c = (HttpURLConnection)url.openConnection();
                    // setDoOutput gives the request a body, which HttpURLConnection sends as POST.
                    // A chunk length of 0 selects the default chunk size, so the body length need
                    // not be known in advance.
                    c.setDoOutput(true);
                    c.setChunkedStreamingMode(0);
                    c.setRequestProperty("Content-Type", "application/json");
                    c.setRequestProperty("Charset", "UTF-8");
                                        
                    // The body is encoded as UTF-8 to match the declared charset.
                    byte[] postbytes = postData.getBytes("UTF-8");
                    OutputStream postStream = new BufferedOutputStream(c.getOutputStream());
                    postStream.write(postbytes);
                    // Closing the stream finishes the chunked body, and only after that is the
                    // status read.
                    postStream.close();
                    
                    
                    int responseCode = c.getResponseCode();
                    Log.i(TAG, "doPost::doInBackground() responseCode=" + responseCode);
                    // The response body is never read; the status alone decides the code passed to
                    // native code.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        httpCode = 0;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "doPost::doInBackground() Exception=" + e.getLocalizedMessage());
                } finally {
                    if (c != null) {
                        c.disconnect();
                    }
                }
                
                final int endHttpCode = httpCode;
                
                HockeyMVP.sharedActivity().runOnGLThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        // Only the code is passed back, with no response text.
                        nativePostLeaderboard(endHttpCode);
                    }
                });
                
                return httpCode;
            }
        }
        new TimeRequestTask().execute();
    }

    /**
     * Same flow as doGet but against the test leaderboard endpoint. Its result goes through the
     * same nativeRequestLeaderboard callback, so native code receives it just as it would a live
     * leaderboard reply.
     */
    void doTest(String userid) {
        Log.i(TAG, "doTest()");
        class TimeRequestTask extends AsyncTask<Void, Void, Integer> {
            @Override
            protected Integer doInBackground(Void... unused) {
                Log.i(TAG, "doTest::doInBackground()");
                
                String  httpResponse = "";
                int     httpCode = -1;
                
                HttpURLConnection c = null;
                try {
                    URL url = new URL(URL_TEST_LEADERBOARD + userid);
                    c = (HttpURLConnection)url.openConnection();
                    int responseCode = c.getResponseCode();
                    Log.i(TAG, "doTest::doInBackground() responseCode=" + responseCode);
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(c.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        StringBuilder result = new StringBuilder();
                        String line;
                        while((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        httpResponse = result.toString();
                        reader.close();
                        httpCode = 0;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "doTest::doInBackground() Exception=" + e.getLocalizedMessage());
                } finally {
                    if (c != null) {
                        c.disconnect();
                    }
                }
                
                final String  endHttpResponse = httpResponse;
                final int endHttpCode = httpCode;
                
                HockeyMVP.sharedActivity().runOnGLThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        nativeRequestLeaderboard(endHttpCode, endHttpResponse);
                    }
                });
                
                return httpCode;
            }
        }
        new TimeRequestTask().execute();
    }

    /**
     * Holder that pairs the user id with the JSON body for a POST message. Its fields are public
     * so the handler can read them directly.
     */
    public static class PostData {
        public String data;
        public String userid;
        public PostData(String userid_, String data_) {
            data = data_;
            userid = userid_;
        }
    }
    
    /**
     * Like the other request methods, this only queues a message and returns at once. The result
     * arrives later through a native callback, and nothing is sent if init() has not run.
     */
    public static void requestLogin()
    {
        if (mHandler != null) {
            Message msg = new Message();
            msg.what = LOGIN;
            mHandler.sendMessage(msg);
        }
    }

    public static void requestLeaderboard(String userid)
    {
        if (mHandler != null) {
            Message msg = new Message();
            msg.obj = userid;
            msg.what = GET;
            mHandler.sendMessage(msg);
        }
    }

    public static void requestLeaderboardTest(String userid)
    {
        Log.i(TAG, "requestLeaderboardTest() userid=" + userid);
        if (mHandler != null) {
            Message msg = new Message();
            msg.obj = userid;
            msg.what = TEST;
            mHandler.sendMessage(msg);
        }
    }

    public static void postLeaderboard(String userid, String data)
    {
        if (mHandler != null) {
            Message msg = new Message();
            msg.obj = new PostData(userid, data);
            msg.what = POST;
            mHandler.sendMessage(msg);
        }
    }


    /**
     * Implemented in native code. Each callback receives 0 for success or -1 for failure, and the
     * two that take a response get either the concatenated body or an empty string.
     */
    static native void nativePostLeaderboard(int code);
    static native void nativeRequestLeaderboard(int code, String response);
    static native void nativeRequestLogin(int code, String response);
}
