/*
 * Stream helpers that close the streams they are handed and report failure as null or false
 * instead of throwing IOException.
 */
package cn.dallevan.base.stream;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtil {

	public static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// 安静地关闭
			}
		}
	}

	// 读出全部字节并关闭；流为 null 或读失败时为 null
	public static byte[] readAndClose(InputStream in) {
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Copies in 8192-byte chunks until read returns -1; a stream with zero bytes gives an
			// empty array, not null.
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		} finally {
			close(in);
		}
	}

	// 写入并关闭；流为 null 或写失败时为 false
	public static boolean writeAndClose(byte[] data, OutputStream out) {
		if (out == null) {
			return false;
		}
		try {
			out.write(data);
			// Because close is inside the try, an IOException from close is also reported as
			// false.
			out.close();
			return true;
		} catch (IOException e) {
			close(out);
			return false;
		}
	}
}
