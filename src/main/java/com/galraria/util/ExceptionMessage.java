/*
 * Turns an exception and its cause chain into text, calling the converter once per throwable from
 * outermost to innermost and joining the pieces in order.
 */
package com.galraria.util;

public class ExceptionMessage {
	public interface IExceptionToString {
		public String toString(Throwable ex);
	}

	public static String fetchMessage(Throwable t, IExceptionToString conv) {
		StringBuffer buf = new StringBuffer();
		while (t != null) {
			buf.append(conv.toString(t));
			t = t.getCause();
		}
		return buf.toString();
	}

	public static String fetchMessage(Throwable t) {
		return fetchMessage(t, new IExceptionToString() {
			@Override
			public String toString(Throwable e) {
				String msg = e.getMessage();
				return msg != null && msg.length() > 0 ? String.format("%s\n",
						e.getMessage()) : "";
			}
		});
	}

	public static String fetchMessageWithExName(Throwable t) {
		return fetchMessage(t, new IExceptionToString() {
			@Override
			public String toString(Throwable e) {
				// A null message prints as "null" after the class name.
				return String.format("%s:%s\n", e.getClass().getName(),
						e.getMessage());
			}
		});
	}
}
