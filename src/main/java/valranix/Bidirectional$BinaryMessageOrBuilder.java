package valranix;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

/**
 * String fields are readable both as String and as UTF-8 bytes.
 */
public interface Bidirectional$BinaryMessageOrBuilder extends MessageOrBuilder
{
    String getSenderId();

    ByteString getSenderIdBytes();

    String getDataType();

    ByteString getDataTypeBytes();

    ByteString getPayload();

    long getTimestamp();
}
