package valranix;

import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;

public final class Bidirectional
{
    private static Descriptors.FileDescriptor descriptor =
            Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(new String[]{
                    "\n\u0013bidirectional.proto\u0012\u0013bidirectionalbinary\"Y\n\rB" + "inaryMessage\u0012\u0011\n\tsender_id\u0018\u0001 " + "\u0001(\t\u0012\u0011\n\tdata_type\u0018\u0002 \u0001(\t\u0012\u000f\n\u0007" + "payload\u0018\u0003 \u0001(\f\u0012\u0011\n\ttimestamp\u0018\u0004 \u0001" + "(\u00032u\n\u0013BinaryStreamService\u0012^\n\u0010StreamB" + "inaryData\u0012\".valranix.BinaryM" + "essage\u001a\".valranix.BinaryMes" + "sage(\u00010\u0001b\u0006proto3"}, new Descriptors.FileDescriptor[]{});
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
}
