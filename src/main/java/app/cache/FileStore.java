/*
 * Keeps string and long values in memory and persists them to one binary file. load fills the maps
 * from that file. importFrom copies a SharedPreferences snapshot, bumps writeCount and posts a
 * FlushTask 100 ms later, with at most one pending at a time. FlushTask sends persistTask to a
 * pool thread, which calls writeFile. writeFile skips the write if lastWritten already matches
 * writeCount; otherwise it snapshots the maps, writes a temp file and renames it over the target.
 * The instance monitor guards the maps, and the lastWritten monitor serializes writes.
 */
package app.cache;

import android.content.SharedPreferences;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 键值对持久化存储工具类
 */
public final class FileStore {

    // 按名称缓存的存储实例
    public static final HashMap<String, FileStore> storeCache = new HashMap<>();
    public final File file;
    /**
     * 字符串键值对存储
     */
    public final HashMap<String, String> strings;
    /**
     * 长整数键值对存储
     */
    public final HashMap<String, Long> longs;
    /**
     * True while a FlushTask is posted but has not yet run, so a burst of changes shares one
     * flush.
     */
    public final AtomicBoolean flushScheduled;
    // 修改次数
    public final AtomicInteger writeCount;
    // 已写入文件时的修改次数
    public final AtomicInteger lastWritten;
    /**
     * One instance per store, reused for every flush.
     */
    public final PersistTask persistTask;


    public FileStore(File file) {
        // 字符串/整型存储
        strings = new HashMap<>();
        longs = new HashMap<>();
        // 管理刷新
        flushScheduled = new AtomicBoolean();
        // 持久化管理
        persistTask = new PersistTask(this);
        writeCount = new AtomicInteger(0);
        // Starts at -1, below writeCount's 0, so the first writeFile call writes even before any
        // change (0 > -1).
        lastWritten = new AtomicInteger(-1);
        this.file = file;
    }

    /**
     * 目标文件只读处理
     */
    public static void makeWritable(File file) {
        // Only clears read-only state on a file that exists; a missing file is left for
        // FileOutputStream to create.
        if (file.exists() && !file.canWrite()) {
            Log2.logVerbose("making file " + file + " writable.");
            file.setWritable(true);
        }
    }

    /**
     * 导入SharedPreferences
     */
    public synchronized void importFrom(SharedPreferences prefs) {
        // Runs under this store's lock, so getters see either none or all of the import.
        Map<String, ?> all = prefs.getAll();
        // 更新键值对
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            Object entryValue = entry.getValue();
            if (entryValue instanceof String) {
                strings.put(entry.getKey(), (String) entryValue);
            } else if (entryValue instanceof Integer) {
                longs.put(entry.getKey(), ((Integer) entryValue).longValue());
            } else if (entryValue instanceof Long) {
                longs.put(entry.getKey(), (Long) entryValue);
            } else if (entryValue instanceof Boolean) {
                // Booleans become the longs 1 or 0, so they read back through getInt or getLong.
                longs.put(entry.getKey(), (Boolean) entryValue ? 1L : 0L);
            } else {
                // Any other type, such as Float or a string set, is logged and dropped.
                Log2.logVerbose("Unhandled value type:  " + entry.getKey() + " "
                        + entryValue + " " + entryValue.getClass());
            }
        }
        // 触发持久化,	防止多次执行
        writeCount.incrementAndGet();
        // Only the first change since the last flush posts a FlushTask. FlushTask clears the flag
        // before persisting, so later changes schedule another flush.
        if (flushScheduled.compareAndSet(false, true)) {
            MainThread.postToMainDelayed(new FlushTask(this), 100);
        }
    }

    /**
     * 从文件系统加载
     */
    public void load() {
        // File layout, as writeFile produces it: UTF key and value pairs, a sentinel string, then
        // UTF key and 8-byte long pairs, then the sentinel again.
        try {
            InputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(this.file), 32768);
            DataInputStream prefsReader = new DataInputStream(bufferedInputStream);
            // Parsing runs under the store lock, so getters never see a half-loaded map.
            synchronized (this) {
                // 读取字符串
                while (true) {
                    String str = prefsReader.readUTF();
                    // A key equal to the sentinel ends the section, so that exact string cannot
                    // round-trip as a key.
                    if ("~~%%!!".equals(str)) {
                        break;
                    }
                    String str2 = prefsReader.readUTF();
                    this.strings.put(str, str2);
                }
                // 读取整型数字
                while (true) {
                    String string = prefsReader.readUTF();
                    if ("~~%%!!".equals(string)) {
                        break;
                    }
                    long readLong = prefsReader.readLong();
                    this.longs.put(string, readLong);
                }
            }
            bufferedInputStream.close();
        } catch (Exception e) {
            Log2.logVerbose("Error reading from " + this.file, e);
            // 数据格式损坏时删除文件
            if (e instanceof EOFException) {
                try {
                    this.file.delete();
                } catch (Exception e3) {
                    // ignore
                }
            }
        }
    }

    public static void writeFile(FileStore fileStore, File targetFile) throws IOException {
        // 避免重复写文件
        synchronized (fileStore.lastWritten) {
            // writeCount is read before the snapshot. A change made during the write raises
            // writeCount above the value recorded at the end, so the next flush writes again.
            int i = fileStore.writeCount.get();
            int i2 = fileStore.lastWritten.get();
            // For example, writeCount 5 with lastWritten 5 returns at once, while writeCount 6
            // writes and records 6.
            if (i <= i2) {
                return;
            }
            // 先写入临时文件, 再替换目标文件
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(32768);
            DataOutputStream prefsWriter = new DataOutputStream(byteArrayOutputStream);
            HashMap<String, String> strings;
            HashMap<String, Long> longs;
            // Copying under the store lock and serializing outside it blocks readers only for the
            // copy.
            synchronized (fileStore) {
                strings = new HashMap<String, String>(fileStore.strings);
                longs = new HashMap<String, Long>(fileStore.longs);
            }
            // 写入字符串
            for (Map.Entry<String, String> entry : strings.entrySet()) {
                prefsWriter.writeUTF(entry.getKey());
                prefsWriter.writeUTF(entry.getValue());
            }
            prefsWriter.writeUTF("~~%%!!");
            // 写入整型
            for (Map.Entry<String, Long> entry : longs.entrySet()) {
                prefsWriter.writeUTF(entry.getKey());
                long longValue = entry.getValue();
                prefsWriter.writeLong(longValue);
            }
            prefsWriter.writeUTF("~~%%!!");
            prefsWriter.flush();
            byteArrayOutputStream.close();
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            // 写入临时文件
            File tempFile = new File(targetFile.getPath() + ".tmp");
            // 确保临时文件可写
            makeWritable(tempFile);
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(tempFile);
                fileOutputStream.write(byteArray);
            } finally {
                if (fileOutputStream != null) fileOutputStream.close();
            }
            // 确保目标文件可写
            makeWritable(targetFile);
            // 临时文件改名, 防止写入时出现问题
            if (!tempFile.renameTo(targetFile)) {
                Log2.logVerbose("rename " + tempFile + " to " + targetFile + " failed.");
                // 删除目标文件后重试
                if (targetFile.delete()) {
                    // ignore
                } else {
                    Log2.logVerbose("unable to delete file " + targetFile);
                }
                // 没成功
                boolean renameSuccess = false;
                // 1.文件存在
                if (tempFile.exists()) {
                    // 2.再次改名
                    if (tempFile.renameTo(targetFile)) {
                        Log2.logVerbose("rename succeeded after deleting target file");
                        renameSuccess = true;
                    }
                } else {
                    Log2.logVerbose("temp file is gone after failed rename " + tempFile);
                }
                // 改名失败, 直接写目标文件
                if (!renameSuccess) {
                    Log2.logVerbose("writing file directly");
                    // 确保目标文件可写
                    makeWritable(targetFile);
                    fileOutputStream = null;
                    try {
                        fileOutputStream = new FileOutputStream(targetFile);
                        fileOutputStream.write(byteArray);
                    } finally {
                        if (fileOutputStream != null) fileOutputStream.close();
                    }

                }


            }
            // Recorded only after a successful write. An IOException above skips this line, so the
            // next flush writes again.
            fileStore.lastWritten.set(i);
        }

    }

    /**
     * 获取数字类型
     */
    public synchronized int getInt(String key, int defaultVal) {
        Long aLong = longs.get(key);
        // intValue keeps the low 32 bits; for example, a stored 4294967297 reads as 1.
        return aLong == null ? defaultVal : aLong.intValue();
    }

    /**
     * 获取长整型
     */
    public synchronized long getLong(String key, long defaultVal) {
        Long aLong = longs.get(key);
        return aLong == null ? defaultVal : aLong;
    }

    /**
     * 获取字符串
     */
    public synchronized String getString(String key, String defaultVal) {
        String s = this.strings.get(key);
        return s != null ? s : defaultVal;
    }
}
