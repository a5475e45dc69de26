/*
 * Declares four package-private operations, keyed by HttpHost or k, which n implements.
 */
package android.net.http;

import org.apache.http.HttpHost;

abstract interface l
{
  public abstract k a(HttpHost host);
  
  public abstract void a(k connection);
  
  public abstract boolean b(HttpHost host);
  
  public abstract k c();
}
