/*
 * Round-trips a BinaryMessage through the generated method's request and response marshallers, and
 * checks the service's name and input type in the descriptor.
 */
package valranix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.protobuf.ByteString;
import io.grpc.MethodDescriptor;
import java.io.ByteArrayInputStream;
import org.junit.jupiter.api.Test;
import valranix.Bidirectional.BinaryMessage;

class BidirectionalTest {

    @Test
    void messageComesBackWholeThroughTheMethodMarshaller() throws Exception {
        MethodDescriptor<BinaryMessage, BinaryMessage> method = BinaryStreamServiceGrpc.getStreamBinaryDataMethod();
        // The payload includes a zero byte and 0xff, which must come back unchanged.
        BinaryMessage sent = BinaryMessage.newBuilder()
                .setSenderId("worker")
                .setDataType("direct")
                .setPayload(ByteString.copyFrom(new byte[] {0, 1, (byte) 0xff}))
                .setTimestamp(1234567890123L)
                .build();
        // Copied out, so the marshaller parses the bytes instead of handing back the same object.
        byte[] wire = method.getRequestMarshaller().stream(sent).readAllBytes();
        BinaryMessage back = method.getResponseMarshaller().parse(new ByteArrayInputStream(wire));

        assertEquals("worker", back.getSenderId());
        assertEquals("direct", back.getDataType());
        assertEquals(ByteString.copyFrom(new byte[] {0, 1, (byte) 0xff}), back.getPayload());
        assertEquals(1234567890123L, back.getTimestamp());
        // Whole-message equality also covers any field not checked one by one above.
        assertEquals(sent, back);
        // The full input type name of StreamBinaryData, resolved through the file descriptor.
        assertEquals("valranix.BinaryMessage",
                Bidirectional.getDescriptor().findServiceByName("BinaryStreamService")
                        .findMethodByName("StreamBinaryData").getInputType().getFullName());
    }
}
