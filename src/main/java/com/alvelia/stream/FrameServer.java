/*
 * Turns raw payloads into Frame objects and back again. Payloads from the service arrive through
 * BroadcastForwarder as kind 1, and those from outbound clients arrive through DirectForwarder as
 * kind 0. onMessage parses the 36-byte little-endian header and the body, then hands the Frame to
 * the frame listener. sendFrame encodes a Frame and passes it to dispatch along with its route.
 */
package com.alvelia.stream;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public final class FrameServer extends BinaryServer implements FrameServerApi {

    private ResultListener frameListener;

    public FrameServer() {
        // This is safe here because BinaryServer's constructor, which runs first, creates service.
        service.setPayloadHandler(new BroadcastForwarder(this));
    }

    /** Registers a listener to receive decoded frames from upstream clients. */
    @Override
    public final void setFrameListener(ResultListener listener) {
        this.frameListener = listener;
    }

    /**
     * Parses raw bytes from gRPC into {@link Frame} structures and notifies listeners.
     */
    @Override
    protected final void onMessage(int kind, String clientId, byte[] content) {
        // Anything shorter than the 36-byte header (14+8+4+2+8) is dropped silently.
        if (content.length < 14 + 8 + 4 + 2 + 8) {
            return;
        }
        Frame frame = new Frame();
        int k = 14;
        frame.sessionId = Frame.bytesToLong(content, k, 8);
        k += 8;

        int value = 0;
        // Builds the value little-endian from unsigned bytes: 2C 01 00 00 gives 0x012C = 300.
        for (int i = 0; i < 4; i++) {
            int shift = i * 8;
            value += (content[i + k] < 0 ? content[i + k] + 256 : content[i + k]) << shift;
        }
        frame.commandCode = value;
        k += 4;


        short value16 = 0;
        for (int i = 0; i < 2; i++) {
            int shift = i * 8;
            // The compound += narrows back to short at each step, so FF FF gives 255, then
            // 255+65280 narrowed to -1.
            value16 += (content[i + k] < 0 ? content[i + k] + 256 : content[i + k]) << shift;
        }
        frame.status = value16;
        k += 2;
        frame.bodyLength = Frame.bytesToLong(content, k, 8);
        k += 8;
        // Rejects a length larger than the bytes left after the header. Extra trailing bytes are
        // ignored, and a zero or negative length leaves body null.
        if (frame.bodyLength > content.length - k) {
            return;
        }


        if (frame.bodyLength > 0) {
            frame.body = Arrays.copyOfRange(content, k, k + (int) frame.bodyLength);
        }
        Route route = new Route();
        route.clientId = clientId;
        route.kind = kind;
        frame.route = route;
        if (frameListener != null) {
            frameListener.onResult(frame);
        }
    }

    @Override
    public final boolean sendFrame(Frame frame) {
        byte[] b = new byte[14 + 8 + 4 + 2 + 8];
        // The 8-byte literal and the fixed bytes 1 to 6 fill the 14-byte magic field, which
        // onMessage skips without checking.
        String a = "kCommand";
        byte[] bb = null;
        try {
            bb = a.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }
        System.arraycopy(bb, 0, b, 0, 8);

        b[8] = 1;
        b[9] = 2;
        b[10] = 3;
        b[11] = 4;
        b[12] = 5;
        b[13] = 6;
        int k = 14;
        bb = Frame.longToBytes(frame.sessionId);
        System.arraycopy(bb, 0, b, k, bb.length);
        k += bb.length;


        int value = frame.commandCode;
        byte[] arr = new byte[4];
        // Mirrors the decoding in onMessage, lowest byte first: 300 encodes as 2C 01 00 00.
        for (int i = 0; i < arr.length; ++i) {
            int shift = i << 3;
            arr[i] = (byte) ((value & (0xff << shift)) >>> shift);
        }
        System.arraycopy(arr, 0, b, k, arr.length);
        k += arr.length;


        short val = frame.status;
        arr = new byte[2];
        // The short is sign-extended to int, but the mask keeps one byte per step, so -1 encodes
        // as FF FF.
        for (int i = 0; i < arr.length; ++i) {
            int shift = i << 3;
            arr[i] = (byte) ((val & (0xff << shift)) >> shift);
        }
        System.arraycopy(arr, 0, b, k, arr.length);
        k += arr.length;

        bb = Frame.longToBytes(frame.bodyLength);
        System.arraycopy(bb, 0, b, k, bb.length);
        k += bb.length;

        // A null body leaves only the header; otherwise bodyLength bytes of body follow it.
        b = Frame.concat(b, frame.body, (int) frame.bodyLength);

        // Returns the result of dispatch: false for a null route and for kind 1 even after
        // sending, true for kind 0.
        return dispatch(frame.route, b);
    }
}
