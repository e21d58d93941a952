/*
 * Keeps one app-wide TCP link to the server alive and turns its frames into listener callbacks. A
 * reader thread connects and reads frames, posting each to a Handler. So onRevMsg and every
 * listener callback except onConnect run on the Looper thread the singleton was built on, while
 * onConnect runs on the reader thread. Outgoing requests are numbered by newMsg and remembered in
 * msgMap; a frame with request code 0 is matched back to its request by message number, and other
 * codes are server pushes. A timer sends heartbeats and, when a write fails, hands reconnection to
 * the reader thread through connect().
 */
package com.renritix.monster.http;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.renritix.monster.bean.TcpLoginData;
import com.renritix.monster.bean.UserInfo;
import com.renritix.monster.global.GlobalVariable;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Singleton. A background thread loops forever: while connected it blocks reading frames and posts
 * them to handler. Otherwise, once connect() has been called, it retries connecting every second.
 */
public class TcpProvider extends TcpLinkHelper {

    static TcpProvider instance;
    /**
     * Request codes sent by the client. Replies come back with code 0 and are told apart by the
     * request code of the message stored in msgMap.
     */
    final int REQ_CODE_LOGIN = 2;
    final int REQ_CODE_ENROOM = 3;
    final int REQ_CODE_EXROOM = 4;
    final int REQ_CODE_REGISTER = 6;
    final int RSP_CODE_ENROOM = 1;
    final int RSP_CODE_EXROOM = 2;
    /**
     * Request code of a server push carrying a gift; it is the only push code onRevMsg dispatches.
     */
    final int RSP_CODE_GIFT = 3;
    /**
     * Set true on the first login reply and never cleared in this class.
     */
    public boolean isLogin;
    Timer heartTimer;
    /**
     * Outgoing messages keyed by message number, kept until a reply with that number arrives;
     * messages never answered stay in it.
     */
    SparseArray msgMap = new SparseArray();

    /**
     * Copy-on-write, so dispatch iterates a snapshot and listeners may add or remove themselves
     * during a callback.
     */
    CopyOnWriteArrayList<MessageRevListener> listenerList = new CopyOnWriteArrayList<>();
    /**
     * A Handler built with no Looper argument binds to the constructing thread's Looper.
     * getInstance must first run on a thread that has one, or construction throws.
     */
    MyHandler handler = new MyHandler();
    /**
     * Set by connect() and never cleared afterwards; until it is set, the reader thread never
     * opens a socket.
     */
    protected boolean startConnect;

    protected TcpProvider() {
        // Starts the heartbeat before the reader thread exists. At this point out is null, so the
        // immediate heartbeat in autoHeart only logs and returns false.
        autoHeart(20);
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true)
                { if (connected)
                    {
                        try {
                            if (in == null)
                            {
                                Thread.sleep(10);
                                continue;
                            }
                            Log.v("123", "readMsg read wait()");
                            // Blocks until a whole frame arrives. A closed stream, bad magic or a
                            // short body throws, which leads to connect().
                            TcpMessage readMsg = read();
                            System.out.println("readMsg = " + readMsg);
                            System.out.println(new String(readMsg.getMsg()));
                            Log.v("123", "readMsg read" + new String(readMsg.getMsg()));
                            // what is 0 and obj is the frame; MyHandler ignores what and passes
                            // obj to onRevMsg.
                            Message msg = Message.obtain(handler, 0, readMsg);
                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            Log.v("123", "socket read error");
                            e.printStackTrace();
                            // Resets the flags and closes the input. The next loop pass then takes
                            // the else branch and tries to reconnect at once, then once a second
                            // until it succeeds.
                            connect();
                        }

                    }else
                    {
                        try {
                            Log.v("123", "try conect");
                            // Nothing connects until connect() has set startConnect; the thread
                            // still wakes every second.
                            if (startConnect && !connected) {
                                if (connectServer())
                                {
                                    for (MessageRevListener listener : listenerList) {
                                        // Listeners get onConnect on this background thread, not
                                        // the Handler's thread, so UI work there must be posted.
                                        listener.onConnect(true);
                                    }
                                }

                            }
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();

    }

    public static TcpProvider getInstance() {
        // The string literal is interned, so every call locks the same object, as does any other
        // code synchronizing on that literal.
        synchronized ("TcpLinkHelper") {
            if (instance == null) {
                instance = new TcpProvider();
            }
            return instance;
        }
    }

    /**
     * Numbers wrap through the short range and skip 0. Counter 32768 sends as -32768, and at 65536
     * the cast gives 0, so the next value, 65537, is used and sends as 1.
     */
    public TcpMessage newMsg(int requestCode, Object data) {
        short no = (short) msgNo.incrementAndGet();
        if (no == 0)
            no = (short) msgNo.incrementAndGet();
        // A null payload is serialized as the JSON string "", so the body is never empty.
        if (data == null)
            data = "";
        TcpMessage msg = new TcpMessage((byte) 1,
                (byte) 0, requestCode,
                no,
                JSON.toJSONBytes(data));
        // The short number is widened to an int key, and a wrapped number replaces any older entry
        // still waiting under it.
        msgMap.put(msg.getMsgNo(), msg);
        return msg;
    }

    /**
     * Runs on the Handler's thread. A reply whose number is not in msgMap is dropped, and each
     * number is answered at most once because its entry is removed.
     */
    protected synchronized void onRevMsg(TcpMessage msg) {
        if (msg.getRequestCode() == 0) {
            TcpMessage sentMsg = (TcpMessage) msgMap.get(msg.getMsgNo());
            if (sentMsg != null) {
                msgMap.remove(msg.getMsgNo());
                switch (sentMsg.getRequestCode()) {
                    case REQ_CODE_LOGIN: {
                        isLogin = true;
                        for (MessageRevListener listener : listenerList) {
                            listener.onLogin(true, msg);
                        }
                        break;
                    }
                    case REQ_CODE_ENROOM: {
                        for (MessageRevListener listener : listenerList) {
                            listener.onEnterRoom(true, msg);
                        }
                        // The reply body is parsed after the listeners have run. Code 300 triggers
                        // a new login with the stored account ID and token.
                        TcpMessage.MessageBean b = msg.parseMsgCode();
                        if (b.code == 300)
                        {
                            UserInfo userinfo = GlobalVariable.getInstance().getUserInfo();
                            getInstance().login(userinfo.getAccountID(), userinfo.getToken());
                        }
                        break;
                    }
                    case REQ_CODE_EXROOM: {
                        for (MessageRevListener listener : listenerList) {
                            listener.onExitRoom(true, msg);
                        }
                        break;
                    }
                    case REQ_CODE_REGISTER: {
                        for (MessageRevListener listener : listenerList) {
                            listener.onRegister(true, msg);
                        }
                        break;
                    }
                }
            }

        } else {
            switch (msg.getRequestCode()) {
                case RSP_CODE_GIFT:
                    for (MessageRevListener listener : listenerList) {
                        listener.onRevGift(true,msg);
                    }
                    break;
            }
        }
    }


    /**
     * Sets flags and closes the old link, so a reader blocked on it wakes. The reader thread
     * performs the actual connect. Always returns true.
     */
    public boolean connect() {
        connected = false;
        startConnect =true;
        // Closing a socket's input stream closes the socket itself, so out stops working too until
        // connectServer replaces both streams.
        try { if (in != null) in.close(); } catch (java.io.IOException e) { }
        return true;
    }

    public boolean login(int accountid, String token) {
        // Refuses to send, returning false, for account ID 0, a null token or no link. isLogin
        // changes only when the reply comes back.
        if (accountid == 0 || token == null || !connected)
            return false;
        TcpLoginData data = new TcpLoginData(accountid, token);
        return write(newMsg(REQ_CODE_LOGIN, data));
    }

    /**
     * The timer is created once, and later calls return true without sending. It first fires at
     * once and then every seconds*1000 ms. Each heartbeat is request code 1 with a "" body.
     */
    public boolean autoHeart(final int seconds) {
        if (heartTimer != null) {
            return true;
        } else {
            heartTimer = new Timer();
            heartTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Ticks while disconnected do nothing, so heartbeats resume by themselves once
                    // the reader thread reconnects.
                    if (connected) {
                        if (!write(newMsg(1, null))) {
                            Log.v("123", "write heart error");
                            connected = false;
                        connect();
                        }
                    }
                }
            }, 0, seconds * 1000);
            // Besides the timer's own first tick, this sends one heartbeat on the calling thread
            // and returns whether that write succeeded.
            return write(newMsg(1, null));
        }

    }

    public boolean enterRoom(int roomID) {
        // The body is the JSON object {"roomID": id}, and the reply reaches onEnterRoom through
        // onRevMsg.
        return write(newMsg(REQ_CODE_ENROOM, Maper.of("roomID", roomID)));
    }

    public boolean exitRoom(int roomID) {
        return write(newMsg(REQ_CODE_EXROOM, Maper.of("roomID", roomID)));
    }

    /**
     * Shares the instance lock with onRevMsg and write, so adding a listener from another thread
     * waits for a running dispatch or write.
     */
    public synchronized void addRevListener(MessageRevListener listener) {
        listenerList.add(listener);
    }

    public synchronized void removeRevListener(MessageRevListener listener) {
        listenerList.remove(listener);
    }

    /**
     * Every method is empty, so a subclass overrides only the events it needs. The code here
     * always passes state as true.
     */
    public static class MessageRevListener {
        public void onConnect(boolean state) {

        }

        public void onLogin(boolean state, TcpMessage msg) {

        }

        public void onEnterRoom(boolean state, TcpMessage msg) {

        }

        public void onExitRoom(boolean state, TcpMessage msg) {

        }

        public void onRegister(boolean state, TcpMessage msg) {

        }

        public void onRevGift(boolean state, TcpMessage msg)
        {

        }
    }

    /**
     * Bound to the Looper of the thread that constructed the singleton; each message's obj must be
     * a TcpMessage.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            onRevMsg((TcpMessage) msg.obj);
        }
    }


    public boolean sendRegister(String channel, String udid, int event, int accountID) {
        // An accountID of -1 leaves the accountID key out of the body; any other value, including
        // 0, is sent.
        if (accountID == -1)
        return  write(newMsg(REQ_CODE_REGISTER, Maper.of("channel", channel, "udid", udid, "event", event)));
        else return  write(newMsg(REQ_CODE_REGISTER, Maper.of("channel", channel, "udid", udid, "event", event, "accountID", accountID)));
    }


}
