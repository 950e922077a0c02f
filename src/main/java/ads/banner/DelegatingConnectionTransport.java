/*
 * Forwards every ConnectionClientTransport call unchanged to the transport returned by delegate(),
 * so a subclass only has to override the calls it wants to change. delegate() is called again on
 * every forwarded method rather than stored, so a subclass can change the transport it returns
 * between calls.
 */
package ads.banner;

import com.google.common.base.MoreObjects;
import com.google.common.util.concurrent.ListenableFuture;

import io.grpc.Attributes;
import io.grpc.CallOptions;
import io.grpc.InternalChannelz;
import io.grpc.InternalLogId;
import io.grpc.Metadata;
import io.grpc.MethodDescriptor;
import io.grpc.Status;
import io.grpc.internal.ClientStream;
import io.grpc.internal.ClientTransport;
import io.grpc.internal.ConnectionClientTransport;
import io.grpc.internal.ManagedClientTransport;

import java.util.concurrent.Executor;

public abstract class DelegatingConnectionTransport implements ConnectionClientTransport {

  /**
   * Subclasses supply the target transport here; every method below dereferences it directly, so
   * it must not return null.
   */
  public abstract ConnectionClientTransport delegate();

  @Override
  public Attributes getAttributes() {
    return delegate().getAttributes();
  }

  @Override
  public InternalLogId getLogId() {
    return delegate().getLogId();
  }

  @Override
  public ListenableFuture<InternalChannelz.SocketStats> getStats() {
    return delegate().getStats();
  }

  @Override
  public ClientStream newStream(MethodDescriptor<?, ?> method, Metadata headers,
      CallOptions callOptions) {
    return delegate().newStream(method, headers, callOptions);
  }

  @Override
  public void ping(ClientTransport.PingCallback callback, Executor executor) {
    delegate().ping(callback, executor);
  }

  @Override
  public void shutdown(Status reason) {
    delegate().shutdown(reason);
  }

  @Override
  public void shutdownNow(Status reason) {
    delegate().shutdownNow(reason);
  }

  @Override
  public Runnable start(ManagedClientTransport.Listener listener) {
    // The Runnable returned by the delegate's start is passed back as is, so the caller runs it
    // exactly as it would for the delegate.
    return delegate().start(listener);
  }

  @Override
  public String toString() {
    // The output includes the delegate's own toString, so a chain of wrappers prints nested.
    return MoreObjects.toStringHelper(this).add("delegate", delegate()).toString();
  }
}
