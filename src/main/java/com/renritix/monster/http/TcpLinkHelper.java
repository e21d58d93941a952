/*
 * Holds one TCP socket's streams and the framing of its messages. connectServer opens the socket
 * and sets connected. read blocks for one frame and write sends one, both using the same 14-byte
 * big-endian header: two magic bytes, version, encryption type, a 4-byte request code, a 2-byte
 * message number and a 4-byte body length, followed by the body. msgNo is a static counter shared
 * by every instance for numbering outgoing messages.
 */
package com.renritix.monster.http;

import android.util.Log;

import com.renritix.monster.data.loader.UKConstant;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

public class TcpLinkHelper {
    protected InputStream in;
    protected OutputStream out;
    /**
     * Set only after both streams are taken from a new socket. Nothing in this class clears it on
     * a read or write failure; subclasses reset it.
     */
    public boolean connected;
    protected static AtomicInteger msgNo = new AtomicInteger(1);

    protected TcpLinkHelper() {
    }

    /**
     * Returns true at once while connected is set, without checking the socket. On failure
     * connected stays false and the method returns false.
     */
    protected boolean connectServer() {
        if (!connected) {
            try {
                Socket socket = new Socket(UKConstant.HOST_IP, 23456);
                in = socket.getInputStream();
                out = socket.getOutputStream();
                connected = true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    protected TcpMessage read() throws IOException {
        TcpMessage message = null;
        // With no stream the method logs and returns null instead of throwing.
        if (in == null) {
            Log.v("123", "socket read null");
        } else {
            DataInputStream din = new DataInputStream(in);
            byte[] magic = new byte[2];
            din.readFully(magic);
            // A frame not starting with the magic bytes closes the input and is reported as
            // EOFException, so the caller treats the stream as ended; no attempt is made to
            // resynchronize.
            if (!Arrays.equals(magic, TcpMessage.getMagic())) {
                in.close();
                Log.v("123", "socket in close");
                throw new EOFException();
            }
            byte version = din.readByte();
            byte encType = din.readByte();
            int requestType = din.readInt();
            short msgNo = din.readShort();
            int length = din.readInt();
            byte[] data = null;
            // A zero or negative length leaves data null, which the TcpMessage constructor turns
            // into an empty array.
            if (length > 0) {
                data = readBody(din, length);
            }
            message = new TcpMessage(version, encType, requestType, msgNo, data);
        }
        return message;
    }

    /**
     * Reads exactly length bytes through a buffer of at most 8 KB, so a large header length does
     * not allocate a huge buffer up front. For length 20000 it loops with reads of up to 8192,
     * 8192 and 3616 bytes. A stream ending early throws EOFException.
     */
    private static byte[] readBody(DataInputStream din, int length) throws IOException {
        byte[] buf = new byte[Math.min(length, 8192)];
        ByteArrayOutputStream body = new ByteArrayOutputStream(buf.length);
        int remaining = length;
        while (remaining > 0) {
            int n = din.read(buf, 0, Math.min(buf.length, remaining));
            if (n == -1) {
                throw new EOFException();
            }
            body.write(buf, 0, n);
            remaining -= n;
        }
        return body.toByteArray();
    }

    /**
     * Returns false when there is no stream or a write fails. The header order must match read().
     * Synchronized: the main thread, the reader thread's onConnect listeners and the heartbeat timer
     * all write, and each frame goes out in several writes.
     */
    protected synchronized boolean write(TcpMessage msg) {
        boolean isSend = false;
        if (out == null) {
            Log.v("123", "socket out ==null");
        } else {
            DataOutputStream dout = new DataOutputStream(out);
            try {
                dout.write("GS".getBytes());
                dout.write(msg.getVersion());
                dout.write(msg.getEncType());
                dout.writeInt(msg.getRequestCode());
                dout.writeShort(msg.getMsgNo());
                // The length field comes from getLength, not from the body array, so the two must
                // agree for the receiving side to frame the body correctly.
                dout.writeInt(msg.getLength());
                dout.write(msg.getMsg());
                isSend = true;
            } catch (IOException e) {
                Log.v("123", "socket write error");
            }
        }
        return isSend;
    }


}
