/*
 * Stand-in for the phone's radio service (com.sec.phone.SecPhoneService) and the modem behind it,
 * which only a phone has. Its binder is a Messenger: each request carries its frame in the bundle's
 * "request" bytes, and the answer goes to replyTo with the same "what", an "error" (0 = done) and
 * the "response" bytes. Service-mode screens come from a plain text menu file named by the Java
 * system property "secphone.menu" (menu.txt beside this file by default), read again on each
 * entry into a mode.
 */
package com.sec.phone;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SecPhoneService extends Service {
    private static final String TAG = "SecPhoneService";
    private static final int LINE_LENGTH = 34;
    private static final byte MODEM_CDMA = 2;
    /** A screen fills at least this many lines; the empty ones clear what the last screen showed. */
    private static final int SCREEN_LINES = 11;

    private final List<byte[]> mRequests = new ArrayList<byte[]>();
    private Map<String, List<String>> mScreens = new HashMap<String, List<String>>();
    private String mScreen;
    private int mFocus;

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            handleRequest(msg);
        }
    };
    private final Messenger mMessenger = new Messenger(mHandler);

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    public List<byte[]> getRequests() {
        return mRequests;
    }

    private void handleRequest(Message msg) {
        byte[] req = msg.getData().getByteArray("request");
        int error = 0;
        byte[] response = new byte[0];
        Log.i(TAG, "request " + toHex(req));
        mRequests.add(req);
        try {
            int op = req[1];
            switch (req[0]) {
                case 0x01:
                    if (op == 1) {
                        response = enterMode(req[4], req[5] & 0xff, req[6] & 0xff, req[7]);
                    } else if (op == 2) {
                        mScreen = null;
                        response = frame(req[4], lines("End service mode"));
                    } else if (op == 3) {
                        response = pressKey(req[4], (char) (req[5] & 0xff));
                    }
                    break;
                case 0x51:
                    // Only the terminal-mode screen makes test calls; it reads CDMA frames.
                    if (op == 4) {
                        response = enterMode(MODEM_CDMA, 7, req[4] & 0xff, (byte) 0);
                    } else if (op == 9) {
                        mScreen = null;
                        response = frame(MODEM_CDMA, lines("End service mode"));
                    }
                    break;
                case 0x07:
                    dump(op, req);
                    break;
                case 0x0C:
                    break;
                default:
                    error = 1;
                    break;
            }
        } catch (IOException e) {
            Log.e(TAG, "request failed: " + e);
            error = 1;
        }

        Message reply = Message.obtain(null, msg.what);
        Bundle data = new Bundle();
        data.putInt("error", error);
        data.putByteArray("response", response);
        reply.setData(data);
        try {
            msg.replyTo.send(reply);
        } catch (RemoteException e) {
            Log.e(TAG, "cannot answer: " + e);
        }
    }

    private byte[] enterMode(byte modem, int mode, int sub, byte flag) throws IOException {
        if (flag != 1 || mScreen == null) {
            loadMenu();
            mScreen = mScreens.containsKey(mode + "/" + sub) ? mode + "/" + sub
                    : mScreens.containsKey(mode + "/*") ? mode + "/*" : "*";
            mFocus = 0;
        }
        return frame(modem, screen());
    }

    private byte[] pressKey(byte modem, char key) {
        List<String> lines = screen();
        if (key >= '0' && key <= '9') {
            open(lines, key);
        } else if (key == 'S' && mFocus < lines.size()) {
            String line = lines.get(mFocus);
            int start = line.indexOf('[');
            if (start >= 0 && start + 1 < line.length()) {
                open(lines, line.charAt(start + 1));
            }
        } else if (key == '\\' && mScreen != null && mScreen.contains(".")) {
            mScreen = mScreen.substring(0, mScreen.lastIndexOf('.'));
            mFocus = 0;
        } else if (key == 'c' && mFocus > 0) {
            mFocus--;
        } else if (key == 'd' && mFocus < lines.size() - 1) {
            mFocus++;
        }
        return frame(modem, screen());
    }

    private void open(List<String> lines, char item) {
        for (String line : lines) {
            if (line.contains("[" + item + "]") && mScreens.containsKey(mScreen + "." + item)) {
                mScreen = mScreen + "." + item;
                mFocus = 0;
                return;
            }
        }
    }

    private List<String> screen() {
        List<String> lines = mScreen == null ? null : mScreens.get(mScreen);
        return lines == null ? new ArrayList<String>() : lines;
    }

    private static List<String> lines(String text) {
        List<String> lines = new ArrayList<String>();
        lines.add(text);
        return lines;
    }

    /** 34 bytes a line: byte 1 marks the focused line, the text from byte 2, NUL-padded. */
    private byte[] frame(byte modem, List<String> lines) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int count = Math.max(SCREEN_LINES, lines.size());
        if (modem == MODEM_CDMA) {
            out.write(0);
            out.write(0);
            out.write(count);
        }
        for (int i = 0; i < count; i++) {
            byte[] line = new byte[LINE_LENGTH];
            line[1] = (byte) (i == mFocus ? 1 : 0);
            byte[] text = i < lines.size() ? lines.get(i).getBytes() : new byte[0];
            System.arraycopy(text, 0, line, 2, Math.min(text.length, LINE_LENGTH - 2));
            out.write(line, 0, LINE_LENGTH);
        }
        return out.toByteArray();
    }

    private void loadMenu() throws IOException {
        String path = System.getProperty("secphone.menu", "stubs/com/sec/phone/menu.txt");
        Map<String, List<String>> screens = new HashMap<String, List<String>>();
        List<String> current = null;
        try (BufferedReader br = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = br.readLine()) != null) {
                if (line.startsWith("#")) {
                    continue;
                }
                if (line.startsWith("=")) {
                    current = new ArrayList<String>();
                    screens.put(line.substring(1).trim(), current);
                } else if (current != null) {
                    current.add(line.replaceAll("\\s+$", ""));
                }
            }
        }
        mScreens = screens;
    }

    /** Dumps hold the requests handled so far; 0x05 clears that record. */
    private void dump(int cmd, byte[] req) throws IOException {
        if (cmd == 0x02) {
            writeRecord("/data/log/ril_" + stamp(req) + ".log");
        } else if (cmd == 0x08) {
            writeRecord("/data/log/ipcdump_" + stamp(req) + ".log");
        } else if (cmd == 0x0E) {
            writeRecord("/data/log/dpram_dump");
        } else if (cmd == 0x09) {
            try (FileOutputStream out = new FileOutputStream("/data/log/ipcdump_" + stamp(req) + ".bin")) {
                for (byte[] request : mRequests) {
                    out.write(request);
                }
            }
        } else if (cmd == 0x05) {
            mRequests.clear();
        }
    }

    /** The current year, then the request's month, day, hour and minute. */
    private static String stamp(byte[] req) {
        return String.format(Locale.US, "%d%02d%02d%02d%02d",
                Calendar.getInstance().get(Calendar.YEAR), req[4], req[5], req[6], req[7]);
    }

    private void writeRecord(String path) throws IOException {
        try (PrintWriter out = new PrintWriter(path)) {
            for (int i = 0; i < mRequests.size(); i++) {
                out.println(i + " RIL_REQUEST_OEM_HOOK_RAW " + toHex(mRequests.get(i)));
            }
        }
    }

    public static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(sb.length() == 0 ? "" : " ").append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
