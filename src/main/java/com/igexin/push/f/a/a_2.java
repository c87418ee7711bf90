/*
 * Runs one HTTP request described by the object in field a, with a fresh DefaultHttpClient each
 * time: a GET when a carries no body, a POST otherwise. The body of a 200 response is passed to
 * a.a, and then two calls are made on com.igexin.a.a.b.d.c(). Any failure is first passed to a.a
 * and then rethrown. f() can abort the request from outside while a_ is running.
 */
package com.igexin.push.f.a;

import com.igexin.a.a.d.d;

import java.io.ByteArrayInputStream;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class a_2 extends d {

  public b a;
  public HttpRequestBase b;
  public HttpClient c;

  public a_2(b a) {
    super(0);
    this.a = a;
  }

  @Override
  public final void a_() {
    try {
      super.a_();
      android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
      // Without a or its address e, nothing is sent and the method just returns.
      if (a != null && a.e != null) {
        c = new DefaultHttpClient();

        HttpResponse response;
        try {
          // A body in g_2 takes precedence over one in f_2, and the stream's length comes from
          // a.h.
          if (a.f_2 == null && a.g_2 == null) {
            // get方式
            b = new HttpGet(URI.create(a.e));
            response = c.execute(b);
          } else {
            b = new HttpPost(URI.create(a.e));
            if (a.g_2 != null) {
              ((HttpPost) b).setEntity(new InputStreamEntity(a.g_2,
                  a.h));
            } else {
              // f_2 is non-null here, because reaching this branch with g_2 null means f_2 was
              // set.
              ByteArrayInputStream byteStream = new ByteArrayInputStream(a.f_2);
              ((HttpPost) b).setEntity(new InputStreamEntity(byteStream,
                  a.f_2.length));
            }
            response = c.execute(b);
          }
        } catch (Exception e) {
          a.a(e);
          throw e;
        }
        // Only status 200 counts as success; e.g. a 304 becomes an exception with the message
        // "Http response code is : 304".
        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
          Exception exception = new Exception(
              "Http response code is : " + response.getStatusLine().getStatusCode());
          a.a(exception);
          throw exception;
        }

        try {
          a.a(EntityUtils.toByteArray(response.getEntity()));
          com.igexin.a.a.b.d.c().a(a);
          com.igexin.a.a.b.d.c().d();
        } catch (Exception e) {
          a.a(e);
          throw e;
        }
      }
    } catch (Throwable thrown) {
      // Checked and unchecked throwables alike leave unchanged, after the finally block has run.
      throw sneakyThrow(thrown);
    } finally {
      // The client is made for this one request, so its connections are shut down whatever the
      // outcome.
      HttpClient client = c;
      if (client != null) {
        client.getConnectionManager().shutdown();
      }
    }
  }

  @Override
  public void f() {
    super.f();

    // b is still null if a_ has not built the request yet.
    if (b != null) {
      b.abort();
    }

    c = null;
  }

  @Override
  public void d() {
    z = true;
  }

  @Override
  public final int b() {
    return -2147483639;
  }

  @Override
  protected void e() {
  }

  // Rethrows a checked exception without declaring it.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

}
