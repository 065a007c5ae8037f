/*
 * Holds the settings that DownloadManager.init reads: the task file that stores saved tasks, the
 * default folder for downloads, the concurrency limit and whether tasks that were still
 * downloading restart at init. init rejects a config whose task file path or folder path is null,
 * so both setters must be called before init.
 */
package cn.dallevan.base.download;

import cn.dallevan.base.path.DataFile;
import cn.dallevan.base.path.FilePath;
import cn.dallevan.base.utils.Check;

// 下载配置信息
public class DownloadConfig {
    // 保存下载任务的文件地址，其中保存着下载任务的数据
    private DataFile taskFilePath;
    // 允许同时下载的最大个数
    private int maxSize = 3;
    // 下载文件的默认存放目录
    private FilePath folderPath;
    // 是否在初始化时继续加载之前的下载任务
    private boolean autoResume;

    public DownloadConfig() {

    }

    // 获取允许同时下载的最大个数
    public int getMaxSize() {
        return this.maxSize;
    }

    // 设置允许同时下载的最大个数
    public void setMaxSize(final int size) {
        // Values below 1 fail the debug check and leave the previous limit, which starts at 3, in
        // place; DownloadManager.isFull compares runningCount against this value.
        if (size < 1) {
            Check.d(false, "maxSize must > 0");
        } else {
            this.maxSize = size;
        }
    }

    // 设置任务文件的路径
    public void setTaskFilePath(final DataFile filePath) {
        this.taskFilePath = filePath;
    }

    // 获取任务文件的路径
    public DataFile getTaskFilePath() {
        return this.taskFilePath;
    }

    // 是否在初始化时继续加载之前的下载任务
    public boolean isAutoResume() {
        return this.autoResume;
    }

    // 设置是否在初始化时继续加载之前的下载任务
    public void setAutoResume(final boolean auto) {
        this.autoResume = auto;
    }

    // 设置下文件默认存储路径
    public void setFolderPath(final FilePath path) {
        this.folderPath = path;
    }

    // 获取下文件默认存储路径
    public FilePath getFolderPath() {
        return this.folderPath;
    }

    @Override
    public String toString() {
        // Puts each field on its own line inside braces, for example
        // "{MaxSize:3\nAutoResume:false\n...}"; null paths print as "null".
        String ret = "{";
        ret += "MaxSize:" + this.maxSize + "\n";
        ret += "AutoResume:" + this.autoResume + "\n";
        ret += "TaskFilePath:" + this.taskFilePath + "\n";
        ret += "DestFolder:" + this.folderPath + "\n";
        ret += "}";
        return ret;
    }
}
