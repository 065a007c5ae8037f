/*
 * Keeps every download task in an insertion-ordered map keyed by a random id, caps how many run at
 * once at the config's maxSize, and writes the map to the task file after it changes. Each task
 * gets a CallbackWrapper that forwards events to the caller's callback, sets dirty, and frees the
 * task's slot when a run ends so that waiting IDLE tasks can start. Downloads run on
 * DownloadTaskPool and saves run on FileTaskPool. The public instance methods and the wrapper's
 * state handling lock the manager. start, pause and remove only act after init has succeeded.
 */
package cn.dallevan.base.download;

import cn.dallevan.base.download.DownloadTask.State;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.path.DataFile;
import cn.dallevan.base.path.FilePath;
import cn.dallevan.base.taskpool.DownloadTaskPool;
import cn.dallevan.base.taskpool.FileTaskPool;
import cn.dallevan.base.timer.TaskTimer;
import cn.dallevan.base.utils.Check;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

// 简单下载模块
//
// 1. 如果设置了autoResume，则会自动恢复之前的下载任务。
// 2. 在下载出错的情况下，会提供重新下载的能力。(除了exception)
// 3. 下载时先写入tmp文件，下载完毕后重命名为目标文件。
//
public class DownloadManager {
	private static final String LOG_TAG = "download";
	// 保存一次数据（在数据更新的前提下）
	private static final long AUTO_SAVE_DELAY_MS = 5 * 1000;
	// 是否需要持久化
	private boolean dirty;
	// 配置信息
	private DownloadConfig config;
	// 该类是否已经初始化了
	private boolean initialized;
	// 随机数生成器
	private Random random = new Random();
	// 所有的下载任务
	private Map<Integer, DownloadTask> tasks = new LinkedHashMap<Integer, DownloadTask>();
	// 目前正在下载的任务数
	private int runningCount;
	// 定时器，用于保存任务列表
	private TaskTimer scheduler = new TaskTimer();
    
    /**
     * The holder class is loaded on the first getInstance call, so the single manager is created
     * lazily and the JVM's class initialisation publishes it once.
     */
    private static class SingletonHolder {
        private static DownloadManager INSTANCE = new DownloadManager();
    }

    // 获取下载管理类的单例对象
    public static DownloadManager getInstance() {
        return SingletonHolder.INSTANCE;
    }
    
    /**
     * Precondition: dirty is set. The map is copied under the manager's lock and written on
     * FileTaskPool. dirty is cleared with the copy and set again if the write fails, so a failed
     * save is retried on a later tick and changes made during the write are saved on the next.
     */
    private void saveTasksAsync() {
    	Check.d(this.dirty);
    	
    	FileTaskPool.post(new Runnable() {
			@Override
			public void run() {
				DataFile taskFilePath = config.getTaskFilePath();
				List<DownloadTask> taskList = null;
				
				synchronized (DownloadManager.this) {
					taskList = new ArrayList<DownloadTask>(tasks.values());
					dirty = false;
				}
				
				TaskFileParser parser = new TaskFileParser();
				if (!parser.saveTasks(taskFilePath, taskList)) {
					dirty = true;
				}
			}
		});
    }

    // 下载管理类的初始化方法
    //
    // 1. 如果设置了autoResume，则会自动恢复之前的下载任务。
    // 2. 下载管理类只能正确初始化一次
    //
    public synchronized void init(DownloadConfig config) throws IllegalArgumentException {
    	// A second call returns without doing anything, even when it passes a different config.
    	if (!isInitialized()) {
    		if (config == null || config.getTaskFilePath() == null || config.getFolderPath() == null) {
                throw new IllegalArgumentException("DownloadManager.init参数无效");
            }
    		
    		TaskFileParser parser = new TaskFileParser();
    		// Saved states are checked against the files on disk before the tasks are registered.
    		// For example, a FINISHED task whose file is missing is reset to IDLE.
    		List<DownloadTask> taskList = parser.parseTasks(config.getTaskFilePath());
    		normalizeTasks(taskList);
    		
    		for (DownloadTask task : taskList) {
    			this.tasks.put(task.getId(), task);
    			// Loaded tasks get their wrapper too, so a later start by URL frees its slot.
    			task.addCallback(new CallbackWrapper(null));
    		}
    		
    		// This must come before restoreSavedTasks, because startTask calls isFull, which reads
    		// maxSize from the config.
    		this.config = config;
    		
    		if (this.config.isAutoResume()) {
    			restoreSavedTasks();
    		}
    		
    		// The timer task only calls saveTasksAsync while dirty is set, which keeps that
    		// method's precondition.
    		this.scheduler.schedule(AUTO_SAVE_DELAY_MS, new Runnable() {
				@Override
				public void run() {
					if (dirty) {
	    				saveTasksAsync();
	    			}
				}
			});
    		
    		// This is set last so that the !isInitialized guard in restoreSavedTasks still passes
    		// during init.
    		this.initialized = true;
    	}
    }
    
    private void normalizeTasks(List<DownloadTask> taskList) {
    	if (taskList == null) {
    		Check.d(false, "TaskFileParser.parse不应该返回null");
    	} else {
    		for (DownloadTask task : taskList) {
    			task.resetState();
    		}
    	}
    }
    
    // 获取Task列表的副本
    public synchronized Collection<DownloadTask> getTasks() {
    	return new ArrayList<DownloadTask>(this.tasks.values());
    }
    
    // 创建新的下载任务
    //
    // 1. 如果之前已经下载过URL，则，直接启动之前的已经下载的内容，直接回调
    // 2. 如果该URL没有下载过，则，启动新的cn.dallevan.base.download.DownloadTask来下载
    //
    public synchronized DownloadTask start(String url, FilePath destFilePath, 
			DownloadCallback callback) {
    	// Stays null and is returned as null when init has not run.
    	DownloadTask newTask = null;
    	
    	if (!isInitialized()) {
    		Check.d(false, "You must call init method first.");
    		LogHelper.d(LOG_TAG, "Haven't init when calling start.");
    	} else {
    		DownloadTask existingTask = findTaskByUrl(url);
    		
    		// An existing task already has the wrapper it was given when it was created or loaded,
    		// so only the caller's callback is added here, and the existing destination is kept.
    		if (existingTask != null) {
    			if (callback != null) {
    				existingTask.addCallback(callback);
    			}
    			
    			newTask = existingTask;
    		} else {
        		// 新建下载任务
        		newTask = createTask(url);
        		newTask.addCallback(new CallbackWrapper(callback));
        		
        		if (destFilePath != null) {
        			newTask.setDestFilePath(destFilePath);
        		} else {
        			newTask.setDestPath(this.config.getFolderPath());
        		}
        		
        		this.tasks.put(newTask.getId(), newTask);
        		this.dirty = true;
        	}
    		
    		// This also runs for a task that is already known. A FINISHED task with an intact file
    		// is only re-notified, and its wrapper hands the slot back. A task that is already
    		// downloading throws StateException in the pool, and the catch in startTask returns
    		// its slot.
    		startTask(newTask);
    	}
    	
    	return newTask;
    }
    
    // 暂停一次下载任务
    public synchronized void pause(int taskId) {
    	if (isValidTaskId(taskId)) {
    		DownloadTask task = this.tasks.get(taskId);
    		
        	if (task != null) {
        		try {
        			// This succeeds only from DOWNLOADING, where it just sets the state. The
        			// running loop in startDownload then stops and notifies, and that notice frees
        			// the slot. Other states throw, and the exception is ignored.
        			task.transitionTo(State.PAUSED);
        		} catch (Exception e) {
        			
        		}
        	}
    	}
    }
    
    // 删除一次下载任务
    public synchronized void remove(int taskId) {
    	if (isValidTaskId(taskId)) {
    		// The task leaves the map before the release, so the wrapper's containsKey check holds
    		// back the RELEASE notice from the caller's callback, while the slot bookkeeping still
    		// runs.
    		DownloadTask task = this.tasks.remove(taskId);
        	
        	if (task != null) {
        		// 需要持久化
        		this.dirty = true;
        		
        		try {
        			task.transitionTo(State.RELEASE);
        		} catch (Exception e) {
        			
        		}
        	}
    	}
    }
    
    private synchronized boolean isInitialized() {
    	return this.initialized;
    }
    
    // 检查参数合法性
    private synchronized boolean isValidTaskId(int taskId) {
    	boolean ret = false;
    	
    	if (!isInitialized()) {
    		Check.d(false, "You must call init method first.");
    	} else if (!this.tasks.containsKey(taskId)) {
    		Check.d(false, "Invalid task id:" + taskId + ", call start method first.");
    	} else {
    		ret = true;
    	}
    	
    	return ret;
    }

    // 判断当前URL是否已经下载过
    public synchronized DownloadTask findTaskByUrl(String url) {
    	DownloadTask result = null;
    	
    	for (Iterator<DownloadTask> iter = this.tasks.values().iterator(); iter.hasNext();) {
            DownloadTask task = iter.next();
            
            // Matching ignores case and returns the first task in insertion order. A null url
            // matches nothing.
            if (task.getUrl().equalsIgnoreCase(url)) {
            	result = task;
            	break;
            }
        }
    	
    	return result;
    }
    
    private synchronized DownloadTask createTask(String url) {
        int id = 0;
        
        // Draws ids in [0, Integer.MAX_VALUE) until one is unused, so ids are never negative.
        do {
            id = this.random.nextInt(Integer.MAX_VALUE);
        } while (this.tasks.containsKey(id));
        
        DownloadTask task = new DownloadTask();
        task.setId(id);
        task.setUrl(url);
        return task;
    }
    
    private synchronized boolean isFull() {
        // With maxSize 3 and runningCount 3 this is true, and startTask refuses a fourth download.
        return (this.runningCount >= this.config.getMaxSize());
    }
    
	/**
	 * Applied to every task exactly once, either by start or by init. It is the only callback that
	 * adjusts runningCount.
	 */
	private class CallbackWrapper implements DownloadCallback {
		private DownloadCallback delegate;
		
		public CallbackWrapper(DownloadCallback callback) {
			this.delegate = callback;
		}
		
		@Override
		public void onProgress(int progress) {
			if (this.delegate != null) {
				this.delegate.onProgress(progress);
			}
			
			// Set without the lock. Progress changes currentSize, which is persisted, so it also
			// triggers a save.
			dirty = true;
		}

		// Runs under the manager's lock, the lock remove and pause hold while they notify: a lock of
		// its own here, taken in the other order, let a finishing download and remove deadlock.
		@Override
		public void onStateChanged(DownloadTask task, State oldState) {
			synchronized (DownloadManager.this) {
				onStateChangedLocked(task, oldState);
			}
		}

		private void onStateChangedLocked(DownloadTask task, State oldState) {
			dirty = true;

			// Only tasks still in the map reach the caller's callback. A removed task's final
			// RELEASE notice is not forwarded.
			if (this.delegate != null && tasks.containsKey(task.getId())) {
				this.delegate.onStateChanged(task, oldState);
			}

			State currentState = task.getState();

			// DOWNLOADING has no case: the notice sent when a run begins leaves the count alone,
			// because startTask already took the slot.
			switch (currentState) {
			// The end of a run that startTask began frees its slot and lets waiting IDLE tasks start.
			// A release frees one only from DOWNLOADING: a task removed in any other state held none.
			case IDLE:
				break;
			case PAUSED:
			case FINISHED:
			case FAILED:
			case RELEASE:
				if (currentState != State.RELEASE || oldState == State.DOWNLOADING) {
					runningCount--;
					startPendingTasks();
				}
				break;
			}
		}
		
	}

    // 恢复之前保存的下载任务
    private synchronized void restoreSavedTasks() {
    	if (!isInitialized()) {
    		// 依次启动之前正在下载的任务，启动不了的改为空闲
			boolean canStart = true;
			Collection<DownloadTask> taskList = this.tasks.values();
			
			// Tasks keep their map order, so the earliest-added downloads restart first, until one
			// startTask call finds the limit reached.
			for (DownloadTask task : taskList) {
	            if (task.getState() == State.DOWNLOADING) {
	                if (canStart) {
	                    canStart = startTask(task);
	                } else {
	                    // Moving to IDLE makes the task wait, so startPendingTasks can pick it up
	                    // when a slot frees. From DOWNLOADING this transition only sets the state
	                    // and sends no notice.
	                    try {
	                        task.transitionTo(State.IDLE);
	                    } catch (Exception e) {
	                        e.printStackTrace();
	                    }
	                }
	            }
	        }
    	}
    }

    private synchronized void startPendingTasks() {
        // Called from the wrapper while the manager lock is held, on the thread whose run just
        // ended.
        if (!isFull()) {
            Collection<DownloadTask> taskList = this.tasks.values();
            
            for (DownloadTask task : taskList) {
                // Only IDLE tasks wait for a slot. PAUSED and FAILED tasks stay as they are until
                // start is called again for their URL.
                if (task.getState() == State.IDLE) {
                    // startTask fails only when the limit is reached, so the scan stops at the
                    // first refusal instead of checking the remaining tasks.
                    if (!startTask(task)) {
                        break;
                    }
                }
            }
        }
    }

    private synchronized boolean startTask(DownloadTask task) {
        boolean ret = false;
        
        if (!isFull()) {
        	// The slot is taken before the download runs (transitionTo returns only when it ends),
        	// so the limit holds meanwhile; the callback gives it back, or the catch if none starts.
        	this.runningCount++;
        	DownloadTaskPool.post(new Runnable() {
				@Override
				public void run() {
					try {
	                    task.transitionTo(State.DOWNLOADING);
	                } catch (Exception e) {
	                    DownloadManager.this.runningCount--;
	                    e.printStackTrace();
	                }
				}
			});
        	
            ret = true;
        }
        
        return ret;
    }
}
