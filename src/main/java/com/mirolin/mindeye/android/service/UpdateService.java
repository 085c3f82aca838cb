/*
 * Runs on a worker thread. It fetches a URL's text body and hands it to a Handler as a message
 * with what = 1.
 */
package com.mirolin.mindeye.android.service;

import android.os.Handler;
import android.os.Message;

import com.mirolin.mindeye.android.setting.UpdateManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService implements Runnable {

    private Handler versionHandler;

    private String urlPath;

    /**
     * Only the URL and the handler are kept; the update manager argument is not stored.
     */
    public UpdateService(String urlPath, UpdateManager updateManager, Handler versionHandler){
        this.urlPath = urlPath;
        this.versionHandler = versionHandler;
    }

    @Override
    public void run() {
        try {
            // An IOException is only printed, so the handler receives no message when the fetch
            // fails.
            getVersionInfo(urlPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private String getVersionInfo(String urlPath) throws IOException{
        String resultData = "";
        URL url = new URL(urlPath);

        HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();
        InputStreamReader in = new InputStreamReader(urlConn.getInputStream());
        BufferedReader buffer = new BufferedReader(in);
        String inputLine = null;

        try {
            while (((inputLine = buffer.readLine()) != null)) {
                // Lines are joined with no separator, so line breaks in the body are lost. For
                // example, "a" and "b" become "ab".
                resultData += inputLine;
                System.out.println("resultData inputLine: " + inputLine);
            }
        } finally {
            // Runs even if reading fails, so the stream is closed and the connection released on
            // every path.
            in.close();
            urlConn.disconnect();
        }
        System.out.println("resultData: " + resultData);

        // The body travels as msg.obj with what = 1; the handler receives no other code.
        Message msg = versionHandler.obtainMessage(1, resultData);
        versionHandler.sendMessage(msg);

        return resultData;

    }
}
