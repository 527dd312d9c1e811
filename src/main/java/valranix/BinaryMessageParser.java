/*
 * Parses BinaryMessage bytes by filling a fresh builder through its stream mergeFrom, then
 * building without an initialization check. Each failure becomes an InvalidProtocolBufferException
 * carrying the partly read message, so callers can inspect fields decoded before the error.
 */
package valranix;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.UninitializedMessageException;

import java.io.IOException;

class BinaryMessageParser
        extends AbstractParser<Bidirectional.BinaryMessage>
{
    BinaryMessageParser()
    {
    }

    public Bidirectional.BinaryMessage parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException
    {
        Bidirectional.BinaryMessage.Builder builder = Bidirectional.BinaryMessage.newBuilder();
        try
        {
            builder.mergeFrom(input, extensionRegistry);
        }
        catch (InvalidProtocolBufferException exception)
        {
            // The builder keeps the fields read before the error, so buildPartial here returns
            // them.
            throw exception.setUnfinishedMessage(builder.buildPartial());
        }
        catch (UninitializedMessageException exception)
        {
            throw exception.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
        }
        catch (IOException exception)
        {
            // Other I/O errors, including ones mergeFrom unwrapped, are wrapped so every failure
            // reaches callers as one exception type.
            throw new InvalidProtocolBufferException(exception).setUnfinishedMessage(builder.buildPartial());
        }
        return builder.buildPartial();
    }
}
