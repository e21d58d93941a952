/*
 * Value object for one framed socket message, holding the header fields and body that
 * TcpLinkHelper reads and writes. The constructors derive length from the body. The parse methods
 * decode the body as JSON with fastjson into the nested GiftRevBean or MessageBean shapes.
 */
package com.renritix.monster.http;

import com.alibaba.fastjson.JSON;
import com.renritix.monster.bean.UserInfo;

import java.util.Arrays;

public class TcpMessage {
    private static final byte[] magic = "GS".getBytes();
    private byte version;
    private byte encType;
    private int requestCode;
    private short msgNo;
    private int length;
    private byte[] msg;

    public TcpMessage(byte version, byte encType, int requestCode, short msgNo,
                      byte[] msg) {
        this.version = version;
        this.encType = encType;
        this.requestCode = requestCode;
        this.msgNo = msgNo;
        // A null body becomes an empty array, so length, getMsg and toString never see null after
        // construction.
        this.msg = (msg == null) ? new byte[0] : msg;
        this.length = this.msg.length;
    }

    public TcpMessage(byte[] msg) {
        // All header fields are zero, and request code 0 is what TcpProvider treats as a reply.
        this((byte) 0, (byte) 0, 0, (short) 0, msg);

    }

    /**
     * Builds a reply to recv: same version, encryption type and message number, request code 0,
     * and recvData as the body.
     */
    public TcpMessage(TcpMessage recv, byte[] recvData) {
        this(recv.version, recv.encType, 0, recv.msgNo, recvData);
    }

    public static byte[] getMagic() {
        // Returns a copy so callers cannot change the shared magic array.
        return Arrays.copyOf(magic, magic.length);
    }

    public byte getVersion() {
        return version;
    }

    public void setVersion(byte version) {
        this.version = version;
    }

    public byte getEncType() {
        return encType;
    }

    public void setEncType(byte encType) {
        this.encType = encType;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public short getMsgNo() {
        return msgNo;
    }

    public void setMsgNo(short msgNo) {
        this.msgNo = msgNo;
    }

    public int getLength() {
        return length;
    }

    /**
     * length is set from the body only in the constructor. setMsg and setLength each change just
     * their own field, and write sends them as they stand.
     */
    public void setLength(int length) {
        this.length = length;
    }

    public byte[] getMsg() {
        return msg;
    }

    public void setMsg(byte[] msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        // The body is decoded with the platform default charset.
        return "Message{" +
                "version=" + version +
                ", encType=" + encType +
                ", requestCode=" + requestCode +
                ", msgNo=" + msgNo +
                ", length=" + length +
                ", msg=" +  new String(msg) +
                '}';
    }
    /**
     * fastjson throws JSONException on a body that is not valid JSON for the bean.
     */
    public GiftRevBean parseMsg()
    {
        return JSON.parseObject(getMsg(),GiftRevBean.class);
    }
    public MessageBean parseMsgCode()
    {
        return JSON.parseObject(getMsg(),MessageBean.class);
    }

    public static class GiftRevBean
    {
        public int roomID;
        public int accountID;
        public int giftID;
        public int count;
        public int mili;
        public UserInfo userInfo;
        public String nickName;
    }
    public static class MessageBean
    {
        public int code;
        public String rmsg;
        public String serverDt;
        /**
         * A reply that carries a gift record nests it here with the same fields as GiftRevBean.
         */
        public GiftRevBean data;
    }
}
