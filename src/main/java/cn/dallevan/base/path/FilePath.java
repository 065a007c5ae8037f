/*
 * Mutable path string: append changes this object in place, so use the copy constructor first if
 * the original must be kept.
 */
package cn.dallevan.base.path;

import java.io.File;

/**
 * 文件路径
 */
public class FilePath {

	private String path;

	public FilePath(String path) {
		this.path = path;
	}

	public FilePath(FilePath other) {
		this(other.path);
	}

	// 变为子路径，返回自身
	public FilePath append(String child) {
		this.path = new File(this.path, child).getPath();
		return this;
	}

	public FilePath getParent() {
		// For a path without a parent, such as "a", File.getParent gives null, and the new
		// FilePath then holds null.
		return new FilePath(new File(this.path).getParent());
	}

	@Override
	public String toString() {
		return this.path;
	}
}
