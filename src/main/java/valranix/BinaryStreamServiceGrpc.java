/*
 * Defines the client and server plumbing for one bidirectional-streaming gRPC method,
 * StreamBinaryData, which carries Bidirectional.BinaryMessage values in both directions. A method
 * descriptor and a service descriptor are built lazily and cached under the class lock, and the
 * service descriptor embeds the method descriptor. Clients wrap a Channel in one of three stub
 * kinds, but only the async stub can start the streaming call. Servers pass an AsyncService to
 * bindService, which routes each incoming call by method id through MethodHandlers to the
 * implementation's streamBinaryData. Supplier classes link both descriptors back to the protobuf
 * file descriptor so the schema can be looked up by name.
 */
package valranix;

@io.grpc.stub.annotations.GrpcGenerated
public final class BinaryStreamServiceGrpc {

  private BinaryStreamServiceGrpc() {}

  /**
   * Joined with the method name by generateFullMethodName to form
   * "valranix.BinaryStreamService/StreamBinaryData". Client and server must agree on this name for
   * calls to be routed.
   */
  public static final java.lang.String SERVICE_NAME = "valranix.BinaryStreamService";

  // Static method descriptors that strictly reflect the proto.
  private static volatile io.grpc.MethodDescriptor<Bidirectional.BinaryMessage,
      Bidirectional.BinaryMessage> getStreamBinaryDataMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "StreamBinaryData",
      requestType = Bidirectional.BinaryMessage.class,
      responseType = Bidirectional.BinaryMessage.class,
      methodType = io.grpc.MethodDescriptor.MethodType.BIDI_STREAMING)
  public static io.grpc.MethodDescriptor<Bidirectional.BinaryMessage,
      Bidirectional.BinaryMessage> getStreamBinaryDataMethod() {
    // Double-checked locking: the volatile field is read once into a local for the fast path. Only
    // when it is null is the class lock taken and the field rechecked, so concurrent first callers
    // build a single descriptor. The volatile write publishes the fully built object to other
    // threads.
    io.grpc.MethodDescriptor<Bidirectional.BinaryMessage, Bidirectional.BinaryMessage> getStreamBinaryDataMethod;
    if ((getStreamBinaryDataMethod = BinaryStreamServiceGrpc.getStreamBinaryDataMethod) == null) {
      synchronized (BinaryStreamServiceGrpc.class) {
        if ((getStreamBinaryDataMethod = BinaryStreamServiceGrpc.getStreamBinaryDataMethod) == null) {
          BinaryStreamServiceGrpc.getStreamBinaryDataMethod = getStreamBinaryDataMethod =
              io.grpc.MethodDescriptor.<Bidirectional.BinaryMessage, Bidirectional.BinaryMessage>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.BIDI_STREAMING)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "StreamBinaryData"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Bidirectional.BinaryMessage.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  Bidirectional.BinaryMessage.getDefaultInstance()))
              .setSchemaDescriptor(new BinaryStreamServiceMethodDescriptorSupplier("StreamBinaryData"))
              .build();
        }
      }
    }
    return getStreamBinaryDataMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static BinaryStreamServiceStub newStub(io.grpc.Channel channel) {
    // AbstractStub.newStub uses this factory to create the stub with default CallOptions. Later
    // copies made with changed options go through the stub's own build override instead.
    io.grpc.stub.AbstractStub.StubFactory<BinaryStreamServiceStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<BinaryStreamServiceStub>() {
        @java.lang.Override
        public BinaryStreamServiceStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new BinaryStreamServiceStub(channel, callOptions);
        }
      };
    return BinaryStreamServiceStub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static BinaryStreamServiceBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    // The blocking stub defines no call methods, so it only carries the channel and call options.
    // The bidirectional call is reachable only through the async stub.
    io.grpc.stub.AbstractStub.StubFactory<BinaryStreamServiceBlockingStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<BinaryStreamServiceBlockingStub>() {
        @java.lang.Override
        public BinaryStreamServiceBlockingStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new BinaryStreamServiceBlockingStub(channel, callOptions);
        }
      };
    return BinaryStreamServiceBlockingStub.newStub(factory, channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static BinaryStreamServiceFutureStub newFutureStub(
      io.grpc.Channel channel) {
    io.grpc.stub.AbstractStub.StubFactory<BinaryStreamServiceFutureStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<BinaryStreamServiceFutureStub>() {
        @java.lang.Override
        public BinaryStreamServiceFutureStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new BinaryStreamServiceFutureStub(channel, callOptions);
        }
      };
    return BinaryStreamServiceFutureStub.newStub(factory, channel);
  }

  public interface AsyncService {

    /**
     * Unless overridden, this answers with UNIMPLEMENTED. An implementation returns an observer
     * that receives client messages and writes its replies to responseObserver.
     */
    default io.grpc.stub.StreamObserver<Bidirectional.BinaryMessage> streamBinaryData(
        io.grpc.stub.StreamObserver<Bidirectional.BinaryMessage> responseObserver) {
      return io.grpc.stub.ServerCalls.asyncUnimplementedStreamingCall(getStreamBinaryDataMethod(), responseObserver);
    }
  }

  /**
   * Base class for the server implementation of the service BinaryStreamService.
   */
  public static abstract class BinaryStreamServiceImplBase
      implements io.grpc.BindableService, AsyncService {

    /**
     * Final, so every subclass registers through the same static bindService path with itself as
     * the implementation.
     */
    @java.lang.Override public final io.grpc.ServerServiceDefinition bindService() {
      return BinaryStreamServiceGrpc.bindService(this);
    }
  }

  /**
   * A stub to allow clients to do asynchronous rpc calls to service BinaryStreamService.
   */
  public static final class BinaryStreamServiceStub
      extends io.grpc.stub.AbstractAsyncStub<BinaryStreamServiceStub> {
    private BinaryStreamServiceStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * AbstractStub calls build whenever a with-method such as a deadline setter needs a copy
     * carrying new CallOptions.
     */
    @java.lang.Override
    protected BinaryStreamServiceStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new BinaryStreamServiceStub(channel, callOptions);
    }

    /**
     * Each invocation opens a new call. The returned observer sends messages to the server, and
     * replies arrive on responseObserver. Calling onCompleted on the returned observer half-closes
     * the client side.
     */
    public io.grpc.stub.StreamObserver<Bidirectional.BinaryMessage> streamBinaryData(
        io.grpc.stub.StreamObserver<Bidirectional.BinaryMessage> responseObserver) {
      return io.grpc.stub.ClientCalls.asyncBidiStreamingCall(
          getChannel().newCall(getStreamBinaryDataMethod(), getCallOptions()), responseObserver);
    }
  }

  /**
   * A stub to allow clients to do synchronous rpc calls to service BinaryStreamService.
   */
  public static final class BinaryStreamServiceBlockingStub
      extends io.grpc.stub.AbstractBlockingStub<BinaryStreamServiceBlockingStub> {
    private BinaryStreamServiceBlockingStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected BinaryStreamServiceBlockingStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new BinaryStreamServiceBlockingStub(channel, callOptions);
    }
  }

  /**
   * A stub to allow clients to do ListenableFuture-style rpc calls to service BinaryStreamService.
   */
  public static final class BinaryStreamServiceFutureStub
      extends io.grpc.stub.AbstractFutureStub<BinaryStreamServiceFutureStub> {
    private BinaryStreamServiceFutureStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected BinaryStreamServiceFutureStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new BinaryStreamServiceFutureStub(channel, callOptions);
    }
  }

  /**
   * Key for the MethodHandlers switch. The value 0 is the only id that is registered.
   */
  private static final int METHODID_STREAM_BINARY_DATA = 0;

  /**
   * Implements all four handler shapes, but bindService registers it only through
   * asyncBidiStreamingCall. The server therefore calls only the observer-returning invoke, and the
   * single-request invoke throws AssertionError as unreachable.
   */
  private static final class MethodHandlers<Req, Resp> implements
      io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    private final AsyncService serviceImpl;
    private final int methodId;

    MethodHandlers(AsyncService serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
      throw new AssertionError();
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public io.grpc.stub.StreamObserver<Req> invoke(
        io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // The unchecked casts hold because bindService pairs id 0 only with BinaryMessage request
      // and response types. Any other id reaching here throws AssertionError.
      switch (methodId) {
        case METHODID_STREAM_BINARY_DATA:
          return (io.grpc.stub.StreamObserver<Req>) serviceImpl.streamBinaryData(
              (io.grpc.stub.StreamObserver<Bidirectional.BinaryMessage>) responseObserver);
        default:
          throw new AssertionError();
      }
    }
  }

  public static final io.grpc.ServerServiceDefinition bindService(AsyncService service) {
    // The definition is keyed by getServiceDescriptor, so each method added here must match one
    // listed in that descriptor.
    return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
        .addMethod(
          getStreamBinaryDataMethod(),
          io.grpc.stub.ServerCalls.asyncBidiStreamingCall(
            new MethodHandlers<
              Bidirectional.BinaryMessage,
              Bidirectional.BinaryMessage>(
                service, METHODID_STREAM_BINARY_DATA)))
        .build();
  }

  /**
   * Resolves the proto file descriptor from Bidirectional and finds the service by its simple name
   * "BinaryStreamService".
   */
  private static abstract class BinaryStreamServiceBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoFileDescriptorSupplier, io.grpc.protobuf.ProtoServiceDescriptorSupplier {
    BinaryStreamServiceBaseDescriptorSupplier() {}

    @java.lang.Override
    public com.google.protobuf.Descriptors.FileDescriptor getFileDescriptor() {
      return Bidirectional.getDescriptor();
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.ServiceDescriptor getServiceDescriptor() {
      return getFileDescriptor().findServiceByName("BinaryStreamService");
    }
  }

  /**
   * Used as the schema for the whole service descriptor; it inherits the file and service lookups
   * unchanged.
   */
  private static final class BinaryStreamServiceFileDescriptorSupplier
      extends BinaryStreamServiceBaseDescriptorSupplier {
    BinaryStreamServiceFileDescriptorSupplier() {}
  }

  private static final class BinaryStreamServiceMethodDescriptorSupplier
      extends BinaryStreamServiceBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoMethodDescriptorSupplier {
    /**
     * Stored so the proto method is looked up only when getMethodDescriptor is called, not at
     * construction.
     */
    private final String methodName;

    BinaryStreamServiceMethodDescriptorSupplier(String methodName) {
      this.methodName = methodName;
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.MethodDescriptor getMethodDescriptor() {
      return getServiceDescriptor().findMethodByName(methodName);
    }
  }

  /**
   * Cached with the same double-checked pattern as the method descriptor.
   */
  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      synchronized (BinaryStreamServiceGrpc.class) {
        result = serviceDescriptor;
        if (result == null) {
          // Built while holding the class lock. The nested getStreamBinaryDataMethod call takes
          // the same lock, and Java monitors are reentrant, so this cannot deadlock.
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .setSchemaDescriptor(new BinaryStreamServiceFileDescriptorSupplier())
              .addMethod(getStreamBinaryDataMethod())
              .build();
        }
      }
    }
    return result;
  }
}
