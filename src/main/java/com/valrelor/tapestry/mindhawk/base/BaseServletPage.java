/*
 * Turns a page activation into a streamed response whose body the subclass's service method
 * produces from the raw servlet request body. Output is written into an unbounded circular byte
 * buffer, and the buffer's input side becomes the response stream. isLocalThreadModel decides
 * whether service runs inline before the stream is returned or on a shared thread pool. Subclasses
 * supply the content type and may add headers in prepareResponse.
 */
package com.valrelor.tapestry.mindhawk.base;

import com.Ostermiller.util.CircularByteBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;
import org.apache.tapestry5.StreamResponse;
import org.apache.tapestry5.annotations.OnEvent;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.Response;

public abstract class BaseServletPage { 

	@Inject
	private HttpServletRequest request;

	// 线程池
	private static Executor default_executor;

	@OnEvent("activate")
	Object onActivate() throws UnsupportedEncodingException, IOException {

		return new StreamResponse() {

			@Override
			public String getContentType() {
				return BaseServletPage.this.getContentType();
			}

			@Override
			public InputStream getStream() throws IOException {

				// Unbounded, so the writer never blocks waiting for the reader, whichever thread
				// model is used.
				CircularByteBuffer cbb = new CircularByteBuffer(
						CircularByteBuffer.INFINITE_SIZE);
				if (isLocalThreadModel()) {
					localThreadModel(request.getInputStream(),
							cbb.getOutputStream());
				} else {
					mutilThreadModel(request.getInputStream(),
							cbb.getOutputStream());
				}

				// In the inline model, service has already finished here. In the pooled model, the
				// caller reads while service is still writing.
				return cbb.getInputStream();
			}
			
			
			@Override
			public void prepareResponse(Response response)
			{
				BaseServletPage.this.prepareResponse(response);
			}

		};

	}

	protected void localThreadModel(final InputStream in, final OutputStream out) {
		this.service(in, out);
	}

	protected void mutilThreadModel(final InputStream in, final OutputStream out) {
		// 使用默认的线程模型，子类可以重写 getExecutor 提供其他线程池
		Executor executor = getExecutor();

		executor.execute(new Runnable() {

			@Override
			public void run() {
				// The reader waits until out is closed, so it is closed even when the service fails.
				try {
					BaseServletPage.this.service(in, out);
				} finally {
					IOUtils.closeQuietly(out);
				}
			}

		});

	}

	/**
	 * 默认情况下，在当前线程内同步处理；子类返回 false 时交给线程池异步处理
	 * 
	 * @return 是否在当前线程内处理
	 */
	public boolean isLocalThreadModel() {
		return true;
	}

	public Executor getExecutor() {
		// Locking on the class ensures the single shared pool is created once across all instances
		// and subclasses.
		synchronized (BaseServletPage.class) {
			if (default_executor == null) {
				// Keeps 10 core threads, and extra threads time out after 10 seconds idle. The
				// one-slot queue makes the pool start a new thread once a task is already waiting.
				default_executor = new ThreadPoolExecutor(10,
						Integer.MAX_VALUE, 10, TimeUnit.SECONDS,
						new LinkedBlockingQueue<Runnable>(1));
			}
			return default_executor;
		}
	}

	/**
	 * Must write the whole response to out, because the data written to out becomes the response
	 * body.
	 */
	public abstract void service(InputStream in, OutputStream out);

	public abstract String getContentType();
	
	/**
	 * Hook called through the StreamResponse. It does nothing by default.
	 */
	public void prepareResponse(Response response)
	{
		
	}

}
