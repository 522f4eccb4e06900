/*
 * Switches ADB over TCP on or off through a root shell in the background, then reports the outcome
 * on the UI thread. doInBackground starts su, asks for the user id and continues only when the
 * reply shows uid=0. It then sets the adbd TCP port and restarts adbd, using mPortNumber when
 * mIsChecked is set and -1 otherwise. onPostExecute reads the failure flag set in the background
 * and shows either a failure toast, connection instructions or cleared text.
 */
package com.melrelin.wifiadb2;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.text.format.Formatter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class AsyncWiFiADB extends AsyncTask<Void, Void, Void> {

    boolean mIsChecked;
    /**
     * Written only in doInBackground and read in onPostExecute, which AsyncTask runs after
     * doInBackground returns.
     */
    boolean mFailed;
    String mPortNumber;
    Context mContext;
    TextView mTextView;

    public AsyncWiFiADB(Context context, String portNumber, boolean isChecked, TextView textView){
        this.mContext = context;
        this.mPortNumber = portNumber;
        this.mIsChecked = isChecked;
        this.mTextView = textView;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        // The IPv4 address comes as an int and is turned into dotted form, so port "5555" yields
        // "adb connect <that address>:5555".
        String ip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());

        // Unless su, root or the port failed, the text and toast follow mIsChecked.
        if(mFailed){
            Toast.makeText(mContext,"ADB Failed", Toast.LENGTH_SHORT).show();
        } else if(mIsChecked){
            mTextView.setText("In Windows open the Command Prompt, and type:\n\ncd C:\\Users\\USERNAME\\AppData\\Local\\Android\\sdk\\platform-tools\n\nReplacing USERNAME with your Windows username, followed by enter. Then type:\n\nadb connect " + ip + ":" + mPortNumber + "\n\nFollowed by enter again. That's it! You're connected!");
            Toast.makeText(mContext,"ADB Started", Toast.LENGTH_SHORT).show();
        } else {
            mTextView.setText("");
            Toast.makeText(mContext,"ADB Stopped", Toast.LENGTH_SHORT).show();
        }



    }

    @Override
    protected Void doInBackground(Void... voids) {
        Process process = null;
        try {
            // If su cannot be started, exec throws IOException, which is caught below and marks
            // the task failed.
            process = Runtime.getRuntime().exec("su");
            final DataOutputStream outputStream = new DataOutputStream(process.getOutputStream());
            final DataInputStream inputStream = new DataInputStream(process.getInputStream());

            if (outputStream != null && inputStream != null) {
                // Now that we have an open su shell, request the user id
                outputStream.writeBytes("id\n");
                outputStream.flush();

                // Blocks until the shell prints a line and returns null if its output ends first,
                // which the next check treats as failure.
                String currentUid = inputStream.readLine();
                boolean exitSu = false;
                if (currentUid == null) {
                    exitSu = true;
                } else if (true == currentUid.contains("uid=0")) {
                    exitSu = false;
                } else {
                    exitSu = true;
                }

                if(exitSu){
                    mFailed = true;
                    outputStream.writeBytes("exit\n");
                    outputStream.flush();
                    process.waitFor();
                } else {
                    if(mIsChecked){
                        // Only pass a plain number to the root shell
                        if (mPortNumber != null && mPortNumber.matches("\\d+")) {
                            outputStream.writeBytes("setprop service.adb.tcp.port "+mPortNumber+" && stop adbd && start adbd\n");
                            outputStream.flush();
                        } else {
                            // A port such as "" or "55a5" marks failure and sends no command, but
                            // the shell still gets exit below.
                            mFailed = true;
                        }
                    } else {
                        // Port -1 is the value sent when the switch is off, so adbd restarts with
                        // that setting.
                        outputStream.writeBytes("setprop service.adb.tcp.port " + -1 + " && stop adbd && start adbd\n");
                        outputStream.flush();
                    }

                    // Sending exit lets the shell end, so waitFor returns instead of blocking.
                    outputStream.writeBytes("exit\n");
                    outputStream.flush();
                    process.waitFor();
                }
            }

        } catch (IOException | InterruptedException e){
            mFailed = true;
        } finally {
            // Runs on success and on any exception, so the su process is always released.
            if (process != null) process.destroy();
        }
        return null;
    }
}
