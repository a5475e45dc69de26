/*
 * Implements the seven f_2 methods marked @Override and adds b and a(String, boolean), but every
 * body, the constructor included, throws a RuntimeException, so the class can be compiled against
 * while any call fails at run time.
 */
package android.net.http;

public class j
  implements f_2
{
  public j()
  {
    throw new RuntimeException("Stub!");
  }
  
  @Override
  public void a(int major, int minor, int code, String reason)
  {
    throw new RuntimeException("Stub!");
  }
  
  public void b()
  {
    throw new RuntimeException("Stub!");
  }
  
  @Override
  public void a(g_2 headers)
  {
    throw new RuntimeException("Stub!");
  }
  
  public void a(String name, boolean enabled)
  {
    throw new RuntimeException("Stub!");
  }
  
  @Override
  public void a(byte[] data, int length)
  {
    throw new RuntimeException("Stub!");
  }
  
  @Override
  public void a()
  {
    throw new RuntimeException("Stub!");
  }
  
  @Override
  public void a(o response)
  {
    throw new RuntimeException("Stub!");
  }
  
  @Override
  public void a(int errorCode, String description)
  {
    throw new RuntimeException("Stub!");
  }
  
  /**
   * Declared to return a boolean, but like every member here it throws before returning.
   */
  @Override
  public boolean a(SslError error)
  {
    throw new RuntimeException("Stub!");
  }
}
