package valranix;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;

public final class Bidirectional
{
    private static Descriptors.FileDescriptor descriptor =
            Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(new String[]{
                    "\n\u0013bidirectional.proto\u0012\bvalranix\"Y\n\rB" + "inaryMessage\u0012\u0011\n\tsender_id\u0018\u0001 " + "\u0001(\t\u0012\u0011\n\tdata_type\u0018\u0002 \u0001(\t\u0012\u000f\n\u0007" + "payload\u0018\u0003 \u0001(\f\u0012\u0011\n\ttimestamp\u0018\u0004 \u0001" + "(\u00032_\n\u0013BinaryStreamService\u0012H\n\u0010StreamB" + "inaryData\u0012\u0017.valranix.BinaryM" + "essage\u001a\u0017.valranix.BinaryMes" + "sage(\u00010\u0001b\u0006proto3"}, new Descriptors.FileDescriptor[]{});
    static final Descriptors.Descriptor internal_static_valranix_BinaryMessage_descriptor =
            getDescriptor().getMessageTypes().get(0);
    static final GeneratedMessageV3.FieldAccessorTable internal_static_valranix_BinaryMessage_fieldAccessorTable =
            new GeneratedMessageV3.FieldAccessorTable(internal_static_valranix_BinaryMessage_descriptor,
                    new String[]{"SenderId", "DataType", "Payload", "Timestamp",});

    private Bidirectional()
    {
    }

    public static void registerAllExtensions(ExtensionRegistryLite registry)
    {
    }

    public static void registerAllExtensions(ExtensionRegistry registry)
    {
        registerAllExtensions((ExtensionRegistryLite) registry);
    }

    public static Descriptors.FileDescriptor getDescriptor()
    {
        return descriptor;
    }

    /**
     * String fields are readable both as String and as UTF-8 bytes.
     */
    public interface BinaryMessageOrBuilder extends MessageOrBuilder
    {
        String getSenderId();

        ByteString getSenderIdBytes();

        String getDataType();

        ByteString getDataTypeBytes();

        ByteString getPayload();

        long getTimestamp();
    }

    /**
     * Protobuf type {@code valranix.BinaryMessage}
     */
    public static final class BinaryMessage extends GeneratedMessageV3 implements BinaryMessageOrBuilder
    {
        private static final long serialVersionUID = 0L;
        private static final BinaryMessage DEFAULT_INSTANCE = new BinaryMessage();
        private static final Parser<BinaryMessage> PARSER = new BinaryMessageParser();

        /**
         * Holds either a String or its UTF-8 ByteString, like the builder's field.
         */
        private volatile Object senderId_ = "";
        private volatile Object dataType_ = "";
        private ByteString payload_ = ByteString.EMPTY;
        private long timestamp_ = 0L;

        private BinaryMessage(GeneratedMessageV3.Builder<?> builder)
        {
            super(builder);
        }

        private BinaryMessage()
        {
        }

        @Override
        protected final GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable()
        {
            return internal_static_valranix_BinaryMessage_fieldAccessorTable.ensureFieldAccessorsInitialized(BinaryMessage.class, Builder.class);
        }

        @Override
        public final String getSenderId()
        {
            Object ref = senderId_;
            if (ref instanceof String)
            {
                return (String) ref;
            }
            String s = ((ByteString) ref).toStringUtf8();
            senderId_ = s;
            return s;
        }

        @Override
        public final ByteString getSenderIdBytes()
        {
            Object ref = senderId_;
            if (ref instanceof String)
            {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                senderId_ = b;
                return b;
            }
            return (ByteString) ref;
        }

        @Override
        public final String getDataType()
        {
            Object ref = dataType_;
            if (ref instanceof String)
            {
                return (String) ref;
            }
            String s = ((ByteString) ref).toStringUtf8();
            dataType_ = s;
            return s;
        }

        @Override
        public final ByteString getDataTypeBytes()
        {
            Object ref = dataType_;
            if (ref instanceof String)
            {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                dataType_ = b;
                return b;
            }
            return (ByteString) ref;
        }

        @Override
        public final ByteString getPayload()
        {
            return payload_;
        }

        @Override
        public final long getTimestamp()
        {
            return timestamp_;
        }

        @Override
        public final boolean isInitialized()
        {
            return true;
        }

        @Override
        public final void writeTo(CodedOutputStream output) throws IOException
        {
            // Fields at their default value are not written, as proto3 does.
            if (!GeneratedMessageV3.isStringEmpty(senderId_))
            {
                GeneratedMessageV3.writeString(output, 1, senderId_);
            }
            if (!GeneratedMessageV3.isStringEmpty(dataType_))
            {
                GeneratedMessageV3.writeString(output, 2, dataType_);
            }
            if (!payload_.isEmpty())
            {
                output.writeBytes(3, payload_);
            }
            if (timestamp_ != 0L)
            {
                output.writeInt64(4, timestamp_);
            }
            getUnknownFields().writeTo(output);
        }

        @Override
        public final int getSerializedSize()
        {
            int size = memoizedSize;
            if (size != -1)
            {
                return size;
            }
            size = 0;
            if (!GeneratedMessageV3.isStringEmpty(senderId_))
            {
                size += GeneratedMessageV3.computeStringSize(1, senderId_);
            }
            if (!GeneratedMessageV3.isStringEmpty(dataType_))
            {
                size += GeneratedMessageV3.computeStringSize(2, dataType_);
            }
            if (!payload_.isEmpty())
            {
                size += CodedOutputStream.computeBytesSize(3, payload_);
            }
            if (timestamp_ != 0L)
            {
                size += CodedOutputStream.computeInt64Size(4, timestamp_);
            }
            size += getUnknownFields().getSerializedSize();
            memoizedSize = size;
            return size;
        }

        public static Builder newBuilder()
        {
            return DEFAULT_INSTANCE.toBuilder();
        }

        @Override
        public final Builder newBuilderForType()
        {
            return newBuilder();
        }

        @Override
        public final Builder toBuilder()
        {
            return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this);
        }

        @Override
        protected final Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent)
        {
            return new Builder(parent);
        }

        public static BinaryMessage getDefaultInstance()
        {
            return DEFAULT_INSTANCE;
        }

        @Override
        public final BinaryMessage getDefaultInstanceForType()
        {
            return DEFAULT_INSTANCE;
        }

        @Override
        public final Parser<BinaryMessage> getParserForType()
        {
            return PARSER;
        }

        /**
         * Protobuf type {@code valranix.BinaryMessage}
         */
        public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements BinaryMessageOrBuilder
        {
            /**
             * Holds either a String or its UTF-8 ByteString; the getters convert on demand and cache the
             * converted form here.
             */
            private Object senderId_ = "";
            private Object dataType_ = "";
            private ByteString payload_ = ByteString.EMPTY;
            private long timestamp_;
            /**
             * Presence bits: 1 senderId, 2 dataType, 4 payload, 8 timestamp. buildPartial copies only the
             * fields whose bit is set.
             */
            private int bitField0_;

            Builder()
            {
            }

            private Builder(GeneratedMessageV3.BuilderParent parent)
            {
                super(parent);
            }

            public static final Descriptors.Descriptor getDescriptor()
            {
                return Bidirectional.internal_static_valranix_BinaryMessage_descriptor;
            }

            @Override
            protected final GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable()
            {
                return Bidirectional.internal_static_valranix_BinaryMessage_fieldAccessorTable.ensureFieldAccessorsInitialized(BinaryMessage.class, Builder.class);
            }

            @Override
            public final Builder clear()
            {
                super.clear();
                // With every bit cleared, buildPartial copies nothing and the message stays at its
                // defaults.
                bitField0_ = 0;
                senderId_ = "";
                dataType_ = "";
                payload_ = ByteString.EMPTY;
                timestamp_ = 0L;
                return this;
            }

            @Override
            public final Descriptors.Descriptor getDescriptorForType()
            {
                return Bidirectional.internal_static_valranix_BinaryMessage_descriptor;
            }

            @Override
            public final BinaryMessage getDefaultInstanceForType()
            {
                return BinaryMessage.getDefaultInstance();
            }

            @Override
            public final BinaryMessage build()
            {
                BinaryMessage result = buildPartial();
                // Throws instead of returning a message that fails its own isInitialized check.
                if (!result.isInitialized())
                {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            @Override
            public final BinaryMessage buildPartial()
            {
                BinaryMessage result = new BinaryMessage(this);
                // Skips the copy when no field was set; the result then keeps the values its constructor
                // gave it.
                if (bitField0_ != 0)
                {
                    buildPartial0(result);
                }
                onBuilt();
                return result;
            }

            private void buildPartial0(BinaryMessage result)
            {
                // Each set bit copies one field, e.g. bits 0b0101 copy senderId and payload only.
                int from_bitField0_ = bitField0_;
                if ((from_bitField0_ & 1) != 0)
                {
                    result.senderId_ = senderId_;
                }
                if ((from_bitField0_ & 2) != 0)
                {
                    result.dataType_ = dataType_;
                }
                if ((from_bitField0_ & 4) != 0)
                {
                    result.payload_ = payload_;
                }
                if ((from_bitField0_ & 8) != 0)
                {
                    result.timestamp_ = timestamp_;
                }
            }

            @Override
            public final Builder clone()
            {
                return super.clone();
            }

            @Override
            public final Builder setField(Descriptors.FieldDescriptor field, Object value)
            {
                return super.setField(field, value);
            }

            @Override
            public final Builder clearField(Descriptors.FieldDescriptor field)
            {
                return super.clearField(field);
            }

            @Override
            public final Builder clearOneof(Descriptors.OneofDescriptor oneof)
            {
                return super.clearOneof(oneof);
            }

            @Override
            public final Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value)
            {
                return super.setRepeatedField(field, index, value);
            }

            @Override
            public final Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value)
            {
                return super.addRepeatedField(field, value);
            }

            @Override
            public final Builder mergeFrom(Message other)
            {
                if (other instanceof BinaryMessage)
                {
                    return mergeFrom((BinaryMessage) other);
                }
                else
                {
                    super.mergeFrom(other);
                    return this;
                }
            }

            public final Builder mergeFrom(BinaryMessage other)
            {
                // Merging the default instance returns early, so neither unknown fields nor onChanged are
                // touched.
                if (other == BinaryMessage.getDefaultInstance())
                {
                    return this;
                }
                // Empty strings and a zero timestamp count as unset and never overwrite values already in
                // this builder.
                if (!other.getSenderId().isEmpty())
                {
                    // Copies the raw field, which may still be a ByteString, so no UTF-8 decode happens
                    // here.
                    senderId_ = other.senderId_;
                    bitField0_ |= 1;
                    onChanged();
                }
                if (!other.getDataType().isEmpty())
                {
                    dataType_ = other.dataType_;
                    bitField0_ |= 2;
                    onChanged();
                }
                if (other.getPayload() != ByteString.EMPTY)
                {
                    setPayload(other.getPayload());
                }
                if (other.getTimestamp() != 0L)
                {
                    setTimestamp(other.getTimestamp());
                }
                mergeUnknownFields(other.getUnknownFields());
                onChanged();
                return this;
            }

            @Override
            public final boolean isInitialized()
            {
                return true;
            }

            @Override
            public final Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws IOException
            {
                // Rejects a null registry before any bytes are consumed.
                if (extensionRegistry == null)
                {
                    throw new NullPointerException();
                }
                try
                {
                    boolean done = false;
                    while (!done)
                    {
                        // Tag is field number << 3 | wire type; readTag returns 0 at end of input.
                        int tag = input.readTag();
                        switch (tag)
                        {
                            case 0 ->
                            {
                                done = true;
                            }
                            // 10 is field 1, wire type 2 (length-delimited); 18 and 26 are fields 2 and 3.
                            case 10 ->
                            {
                                // Invalid UTF-8 throws here instead of being stored.
                                senderId_ = input.readStringRequireUtf8();
                                bitField0_ |= 1;
                            }
                            case 18 ->
                            {
                                dataType_ = input.readStringRequireUtf8();
                                bitField0_ |= 2;
                            }
                            case 26 ->
                            {
                                payload_ = input.readBytes();
                                bitField0_ |= 4;
                            }
                            // 32 is field 4 << 3 | wire type 0 (varint).
                            case 32 ->
                            {
                                timestamp_ = input.readInt64();
                                bitField0_ |= 8;
                            }
                            // Unrecognised tags are kept as unknown fields; a false return stops parsing.
                            default ->
                            {
                                if (!super.parseUnknownField(input, extensionRegistry, tag))
                                {
                                    done = true;
                                }
                            }
                        }
                    }
                }
                catch (InvalidProtocolBufferException e)
                {
                    // Restores the underlying IOException when the protobuf exception was only wrapping
                    // one.
                    throw e.unwrapIOException();
                }
                finally
                {
                    // Runs even on failure; fields read before the error stay in the builder and listeners
                    // are notified.
                    onChanged();
                } // finally
                return this;
            }

            @Override
            public final String getSenderId()
            {
                Object ref = senderId_;
                // Decoded once and cached as a String, so later calls skip the UTF-8 conversion.
                if (!(ref instanceof String))
                {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();
                    senderId_ = s;
                    return s;
                }
                else
                {
                    return (String) ref;
                }
            }

            @Override
            public final ByteString getSenderIdBytes()
            {
                Object ref = senderId_;
                // Encoded once and cached as a ByteString, so repeated calls reuse the same bytes.
                if (ref instanceof String)
                {
                    ByteString b = ByteString.copyFromUtf8((String) ref);
                    senderId_ = b;
                    return b;
                }
                else
                {
                    return (ByteString) ref;
                }
            }

            public final Builder setSenderId(String value)
            {
                if (value == null)
                {
                    throw new NullPointerException();
                }
                senderId_ = value;
                bitField0_ |= 1;
                onChanged();
                return this;
            }

            public final Builder clearSenderId()
            {
                // Restores the default value and clears bit 1 so buildPartial skips this field.
                senderId_ = BinaryMessage.getDefaultInstance().getSenderId();
                bitField0_ &= ~1;
                onChanged();
                return this;
            }

            public final Builder setSenderIdBytes(ByteString value)
            {
                if (value == null)
                {
                    throw new NullPointerException();
                }
                BinaryMessage.checkByteStringIsUtf8(value);
                senderId_ = value;
                bitField0_ |= 1;
                onChanged();
                return this;
            }

            @Override
            public final String getDataType()
            {
                Object ref = dataType_;
                if (!(ref instanceof String))
                {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();
                    dataType_ = s;
                    return s;
                }
                else
                {
                    return (String) ref;
                }
            }

            @Override
            public final ByteString getDataTypeBytes()
            {
                Object ref = dataType_;
                if (ref instanceof String)
                {
                    ByteString b = ByteString.copyFromUtf8((String) ref);
                    dataType_ = b;
                    return b;
                }
                else
                {
                    return (ByteString) ref;
                }
            }

            public final Builder setDataType(String value)
            {
                if (value == null)
                {
                    throw new NullPointerException();
                }
                dataType_ = value;
                bitField0_ |= 2;
                onChanged();
                return this;
            }

            public final Builder clearDataType()
            {
                dataType_ = BinaryMessage.getDefaultInstance().getDataType();
                bitField0_ &= ~2;
                onChanged();
                return this;
            }

            public final Builder setDataTypeBytes(ByteString value)
            {
                if (value == null)
                {
                    throw new NullPointerException();
                }
                BinaryMessage.checkByteStringIsUtf8(value);
                dataType_ = value;
                bitField0_ |= 2;
                onChanged();
                return this;
            }

            @Override
            public final ByteString getPayload()
            {
                return payload_;
            }

            public final Builder setPayload(ByteString value)
            {
                // Null is rejected; use clearPayload to reset to empty.
                if (value == null)
                {
                    throw new NullPointerException();
                }
                payload_ = value;
                bitField0_ |= 4;
                onChanged();
                return this;
            }

            public final Builder clearPayload()
            {
                bitField0_ &= ~4;
                payload_ = BinaryMessage.getDefaultInstance().getPayload();
                onChanged();
                return this;
            }

            @Override
            public final long getTimestamp()
            {
                return timestamp_;
            }

            public final Builder setTimestamp(long value)
            {
                // Any value, including 0 and negatives, sets bit 8, but mergeFrom skips a source timestamp
                // of 0.
                timestamp_ = value;
                bitField0_ |= 8;
                onChanged();
                return this;
            }

            public final Builder clearTimestamp()
            {
                bitField0_ &= ~8;
                timestamp_ = 0L;
                onChanged();
                return this;
            }

            @Override
            public final Builder setUnknownFields(UnknownFieldSet unknownFields)
            {
                return super.setUnknownFields(unknownFields);
            }

            @Override
            public final Builder mergeUnknownFields(UnknownFieldSet unknownFields)
            {
                return super.mergeUnknownFields(unknownFields);
            }
        }
    }
}
