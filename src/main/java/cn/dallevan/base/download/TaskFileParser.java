/*
 * Converts the task list to and from JSON in the task file with one shared Gson instance. Only
 * fields marked with @Expose are written, so requests and callbacks are never saved. States are
 * stored as their int values and paths as plain strings. A file that cannot be parsed is renamed
 * aside and reported as an empty list, so init can still proceed.
 */
package cn.dallevan.base.download;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import cn.dallevan.base.path.DataFile;
import cn.dallevan.base.path.FilePath;
import cn.dallevan.base.stream.StreamUtil;
import cn.dallevan.base.utils.StringUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

// 文件持久化类
public class TaskFileParser {
	/**
	 * serializeNulls keeps fields that are null in the output. Each custom type has a serializer
	 * and a deserializer registered separately.
	 */
	private static final Gson GSON = new GsonBuilder()
	.serializeNulls()
	.excludeFieldsWithoutExposeAnnotation()
	.registerTypeAdapter(FilePath.class, new PathSerializer())
	.registerTypeAdapter(DownloadTask.State.class, new StateSerializer())
	.registerTypeAdapter(FilePath.class, new PathDeserializer())
	.registerTypeAdapter(DownloadTask.State.class, new StateDeserializer()).create();
	
    private static class StateSerializer implements JsonSerializer<DownloadTask.State> {
    	@Override
		public JsonElement serialize(DownloadTask.State state, Type typeOfSrc, JsonSerializationContext context) {
    		return new JsonPrimitive(state.getInt());
		}
	}
    
    private static class PathSerializer implements JsonSerializer<FilePath> {
		@Override
		public JsonElement serialize(FilePath path, Type typeOfSrc, JsonSerializationContext context) {
			// A null path would be written as an empty string, which PathDeserializer turns back
			// into null.
			return new JsonPrimitive(path != null ? path.toString() : "");
		}
	}
    
    private static class StateDeserializer implements JsonDeserializer<DownloadTask.State> {
		@Override
		public DownloadTask.State deserialize(final JsonElement json, 
				final Type typeOfT, 
				final JsonDeserializationContext context) 
						throws JsonParseException {
			// Input with no JSON element decodes as IDLE, the state a new task starts in.
			DownloadTask.State state = DownloadTask.State.IDLE;
			
			if (json != null) {
				int val = json.getAsInt();
				state = DownloadTask.State.fromInt(val);
			}
			
			return state;
		}
	}
    
    private static class PathDeserializer implements JsonDeserializer<FilePath> {
		@Override
		public FilePath deserialize(final JsonElement json, 
				final Type typeOfT, 
				final JsonDeserializationContext context) 
						throws JsonParseException {
    		FilePath path = null;
			
			if (json != null) {
				String val = json.getAsString();
				
				// An empty string reads back as null, so resetState sees no destFilePath and
				// resets the task.
				if (!StringUtil.isEmpty(val)) {
					path = new FilePath(val);
				}
			}
			
			return path;
		}
	}
    
    // 以带时间戳的文件名备份无法解析的任务文件
    private void backupCorruptFile(DataFile filePath) {
    	// The suffix is the current time in milliseconds, for example "tasks.json_" followed by
    	// that number, so repeated failures do not overwrite earlier backups.
    	String fileNameNew = filePath.getPath().toString() + "_" + System.currentTimeMillis();
    	DataFile backupFile = new DataFile(filePath.getPath());
    	backupFile.renameTo(fileNameNew);
	}

    // 解析下载文件
	public List<DownloadTask> parseTasks(DataFile filePath) {
		List<DownloadTask> ret = null;
        InputStream inputStream = filePath.toInputStream();
        // Empty or unreadable content gives an empty list rather than an error, as it does on the
        // very first run.
        byte[] buffer = StreamUtil.readAndClose(inputStream);
        
        if (buffer != null && buffer.length != 0) {
        	try {
        		Type listType = new TypeToken<List<DownloadTask>>() { }.getType();
                ret = GSON.fromJson(new String(buffer), listType);
            } catch (Exception e) {
                e.printStackTrace();
                // Renaming the bad file means the next save writes a fresh file instead of failing
                // on the same content again.
                backupCorruptFile(filePath);
                ret = Collections.emptyList();
            }
        } else {
        	ret = Collections.emptyList();
        }
        
        return ret;
	}

	// 保存下载文件
	public boolean saveTasks(DataFile filePath, Collection<DownloadTask> taskList) {
		// Both this and parseTasks use the platform default charset, so a file round-trips on the
		// same device.
		String jsonString = GSON.toJson(taskList);
		OutputStream outputStream = filePath.toOutputStream();
		// A false result makes saveTasksAsync set dirty again, so the save is retried later.
		return StreamUtil.writeAndClose(jsonString.getBytes(), outputStream);
	}
}
