/*
 * Defines n, which implements l and is built from an Android Context, optionally with an extra
 * int. Its three request methods are declared to return an m made from a URL, headers, an f_2
 * listener and a body stream with its length. Every body throws a RuntimeException, so the class
 * supplies only signatures.
 */
package android.net.http;

import android.content.Context;

import core.http.request.HttpMethod;

import java.io.InputStream;
import java.util.Map;

import org.apache.http.HttpHost;

public class n
  implements l
{
  public n(Context context)
  {
    throw new RuntimeException("Stub!");
  }
  
  /**
   * Each method marked synchronized locks on this n, so those calls run one at a time; d, e, f, g
   * and the public a(k) take no lock.
   */
  public synchronized void a()
  {
    throw new RuntimeException("Stub!");
  }
  
  public synchronized void b()
  {
    throw new RuntimeException("Stub!");
  }
  
  @Override
  public synchronized k c()
  {
    throw new RuntimeException("Stub!");
  }
  
  public HttpHost d()
  {
    throw new RuntimeException("Stub!");
  }
  
  public void e()
  {
    throw new RuntimeException("Stub!");
  }
  
  public void f()
  {
    throw new RuntimeException("Stub!");
  }
  
  public void g()
  {
    throw new RuntimeException("Stub!");
  }
  
  public n(Context context, int poolSize)
  {
    throw new RuntimeException("Stub!");
  }
  
  public m a(String url, String methodName, Map<String, String> headers, f_2 listener, InputStream body, int length)
  {
    throw new RuntimeException("Stub!");
  }
  
  public m b(String url, HttpMethod method, String path, Map<String, String> headers, f_2 listener, InputStream body, int length)
  {
    throw new RuntimeException("Stub!");
  }
  
  public m a(String url, HttpMethod method, String path, Map<String, String> headers, f_2 listener, InputStream body, int length)
  {
    throw new RuntimeException("Stub!");
  }
  
  @Override
  public synchronized boolean b(HttpHost host)
  {
    throw new RuntimeException("Stub!");
  }
  
  @Override
  public synchronized k a(HttpHost host)
  {
    throw new RuntimeException("Stub!");
  }
  
  @Override
  public void a(k connection)
  {
    throw new RuntimeException("Stub!");
  }
  
  /**
   * Protected, so subclasses and classes in this package can call it, and unlike the public a(k)
   * it holds the instance lock.
   */
  protected synchronized void a(k connection, boolean reuse)
  {
    throw new RuntimeException("Stub!");
  }
}
