/*
 * Wraps a FilePath and opens streams on it; the caller owns every stream returned and has to close
 * it, for example through StreamUtil.readAndClose or writeAndClose.
 */
package cn.dallevan.base.path;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 保存数据的文件
 */
public class DataFile {

	private final FilePath path;

	public DataFile(FilePath path) {
		this.path = path;
	}

	public FilePath getPath() {
		return this.path;
	}

	/**
	 * A failed File.renameTo gives false rather than an exception. The wrapped path is not
	 * updated, so after a successful rename this object still points to the old location.
	 */
	public boolean renameTo(String newPath) {
		return new File(this.path.toString()).renameTo(new File(newPath));
	}

	// 文件不存在或不可读时为 null
	public InputStream toInputStream() {
		try {
			return new FileInputStream(this.path.toString());
		} catch (IOException e) {
			return null;
		}
	}

	// 会创建父目录，失败时为 null
	public OutputStream toOutputStream() {
		File file = new File(this.path.toString());
		File parent = file.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		try {
			return new FileOutputStream(file);
		} catch (IOException e) {
			return null;
		}
	}
}
