/*
 * Defines m, built by one of two constructors from an n, a URL, an HttpMethod, a path, a header
 * map, a body stream, a length and a k, the second also taking a d_2. Every member throws a
 * RuntimeException, so the class supplies only signatures to compile against. m is the type that
 * n's three request methods declare they return.
 */
package android.net.http;

import core.http.request.HttpMethod;

import java.io.InputStream;
import java.util.Map;

public class m
{
  /**
   * Compile-time constant, so Java copies the value 16 into each class that reads m.a, and
   * changing it requires recompiling those callers.
   */
  public static final int a = 16;
  
  public m(n manager, String url, HttpMethod method, String path, Map<String, String> headers, InputStream body, int length, k connection)
  {
    throw new RuntimeException("Stub!");
  }
  
  public void a()
  {
    throw new RuntimeException("Stub!");
  }
  
  public void b(boolean paused)
  {
    throw new RuntimeException("Stub!");
  }
  
  public int c()
  {
    throw new RuntimeException("Stub!");
  }
  
  public boolean d()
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
  
  public m(n manager, String url, HttpMethod method, String path, Map<String, String> headers, InputStream body, int length, k connection, d_2 callback)
  {
    throw new RuntimeException("Stub!");
  }
  
  /**
   * Static, like a(String, String) below, so it needs no m instance.
   */
  public static String c(boolean value)
  {
    throw new RuntimeException("Stub!");
  }
  
  public void a(boolean retryable)
  {
    throw new RuntimeException("Stub!");
  }
  
  public String b()
  {
    throw new RuntimeException("Stub!");
  }
  
  public void a(int priority)
  {
    throw new RuntimeException("Stub!");
  }
  
  public boolean a(String location, int code, Map<String, String> headers)
  {
    throw new RuntimeException("Stub!");
  }
  
  public void a(boolean success, String message, String detail)
  {
    throw new RuntimeException("Stub!");
  }
  
  public void a(boolean success, String method, String url, String host, String path, String status, String reason, String detail)
  {
    throw new RuntimeException("Stub!");
  }
  
  public static String a(String base, String path)
  {
    throw new RuntimeException("Stub!");
  }
}
