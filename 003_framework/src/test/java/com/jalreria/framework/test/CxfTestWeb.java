package com.jalreria.framework.test;

import com.google.gwt.user.server.rpc.AbstractRemoteServiceServlet;
import com.jalreria.framework.server.context.CxfSessionContext;
import com.jalreria.framework.shared.exceptions.CxfException;
import com.jalreria.framework.web.CxfWebUtils;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The HTTP session, request and response the services and servlets of the tests are given: the
 * session keeps its attributes, the request comes from this machine in French with the parameters
 * given, the response writes its body into the stream given.
 */
public final class CxfTestWeb {

	private CxfTestWeb() {
	}

	/**
	 * Each call builds its own attribute map. Methods not listed answer null, so one that returns
	 * a primitive, such as getMaxInactiveInterval or isNew, throws NullPointerException from the
	 * proxy.
	 */
	public static HttpSession session(final String id) {
		final Map<String, Object> attributes = new HashMap<String, Object>();
		return (HttpSession) Proxy.newProxyInstance(CxfTestWeb.class.getClassLoader(), new Class<?>[] { HttpSession.class }, (proxy, method, args) -> {
			switch (method.getName()) {
			case "getAttribute": return attributes.get(args[0]);
			case "setAttribute": attributes.put((String) args[0], args[1]); return null;
			case "removeAttribute": attributes.remove(args[0]); return null;
			// The session stays usable after invalidate: only its attributes go, and getId still
			// answers.
			case "invalidate": attributes.clear(); return null;
			case "getId": return id;
			// The proxy routes equals and hashCode here as well; identity lets the session serve
			// as a map key.
			case "equals": return proxy == args[0];
			case "hashCode": return System.identityHashCode(proxy);
			default: return null;
			}
		});
	}

	/**
	 * The map is read at each call, so a parameter put in later still shows in the same request.
	 * getSession answers the session given, with or without its boolean argument.
	 */
	public static HttpServletRequest request(final HttpSession session, final Map<String, String> parameters) {
		return (HttpServletRequest) Proxy.newProxyInstance(CxfTestWeb.class.getClassLoader(), new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> {
			switch (method.getName()) {
			case "getSession": return session;
			case "getParameter": return parameters.get(args[0]);
			case "getParameterNames": return Collections.enumeration(parameters.keySet());
			case "getServerPort": return 8080;
			case "getRemoteAddr": return "127.0.0.1";
			case "getLocale": return Locale.FRENCH;
			default: return null;
			}
		});
	}

	/**
	 * Only getOutputStream answers; getWriter gives null and setters of status or headers do
	 * nothing.
	 */
	public static HttpServletResponse response(final ByteArrayOutputStream body) {
		final ServletOutputStream out = new ServletOutputStream() {
			@Override
			public void write(int b) {
				body.write(b);
			}

			@Override
			public boolean isReady() {
				return true;
			}

			@Override
			public void setWriteListener(WriteListener listener) {
			}
		};
		return (HttpServletResponse) Proxy.newProxyInstance(CxfTestWeb.class.getClassLoader(), new Class<?>[] { HttpServletResponse.class },
				(proxy, method, args) -> "getOutputStream".equals(method.getName()) ? out : null);
	}

	/** a request, without parameters, of a new session of the administrator (logon admin) on the test schema */
	public static HttpServletRequest sessionRequest(String sessionId) throws CxfException {
		HttpSession session = session(sessionId);
		// The user is made administrator before the context goes into the session.
		CxfSessionContext sessionContext = CxfTestSchema.newSessionContext();
		sessionContext.getUser().setAdmin(true);
		CxfWebUtils.setSessionContext(session, sessionContext);
		return request(session, new HashMap<String, String>());
	}

	/** the GWT-RPC servlet as the container hands it a call: its thread-local request is the one given */
	public static <S extends AbstractRemoteServiceServlet> S serving(S servlet, HttpServletRequest request) throws ReflectiveOperationException {
		Field perThreadRequest = AbstractRemoteServiceServlet.class.getDeclaredField("perThreadRequest");
		perThreadRequest.setAccessible(true);
		// The request is set on the calling thread only: the servlet must be called from this
		// thread, as another one sees no request.
		ThreadLocal<HttpServletRequest> threadRequest = new ThreadLocal<HttpServletRequest>();
		threadRequest.set(request);
		perThreadRequest.set(servlet, threadRequest);
		return servlet;
	}
}
