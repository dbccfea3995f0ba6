/*
 * Watches a path with Commons IO polling and wakes one thread waiting on a shared AtomicBoolean
 * whenever a file is created there. start builds an observer for the given file, attaches a
 * listener that holds the same lock object, and starts a monitor that polls every 100 ms. The lock
 * serves only as a monitor for wait and notify, and its boolean value is never read or changed
 * here.
 */
package com.lc.ibps.cloud.file.listener;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.monitor.FileAlterationListenerAdaptor;
import org.apache.commons.io.monitor.FileAlterationMonitor;
import org.apache.commons.io.monitor.FileAlterationObserver;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * PDF文件事件监听器
 * 当指定的目录下有新的文件生成时，通知转换。
 */
public class PdfFileAlterationListenerAdaptor extends FileAlterationListenerAdaptor {

    //定义获得日志对象
    private static final Logger logger = LoggerFactory.getLogger(PdfFileAlterationListenerAdaptor.class);

    /**
     * 转换锁
     */
    private AtomicBoolean lock;


    /**
     * The caller keeps this same instance and waits on it, and both sides must share one object
     * for the notify to reach the waiter.
     */
    public PdfFileAlterationListenerAdaptor(AtomicBoolean lock) {
        this.lock = lock;
    }

    /**
     * 开始监听文件写入情况。
     *
     * @param pdfFile
     */
    public static void start(AtomicBoolean lock, File pdfFile) {
        try {
            //定义监听器
            FileAlterationObserver observer = new FileAlterationObserver(pdfFile);
            //添加一个监听器。
            observer.addListener(new PdfFileAlterationListenerAdaptor(lock));
            //设置监听的时间为 100ms
            FileAlterationMonitor fileMonitor = new FileAlterationMonitor(100, new FileAlterationObserver[]{observer});
            //开始监听
            fileMonitor.start();
        } catch (Exception e) {
            // Start-up errors are only logged, not rethrown, so the caller is not told the monitor
            // failed to start.
            logger.error("Starting the ibps pdf monitor failed! cause is {}", e.getMessage(), e);
        }
    }

    @Override
    public void onFileCreate(File file) {
        logger.warn("Monitoring the ibps pdf of {}", file.getAbsolutePath());
        try {
        	// notify must be called while holding the lock's monitor, or it throws
        	// IllegalMonitorStateException. Each created file wakes at most one waiting thread.
        	synchronized(lock) {
        		logger.warn("lock notify.");
        		lock.notify();
        	}	
        } catch (Exception e) {
            logger.warn("Monitoring the ibps pdf of {} failed! cause is {}", file.getAbsolutePath(), e.getMessage());
        }
    }

    @Override
    public void onFileDelete(File file) {
        // This and the remaining overrides only delegate to the base adaptor's empty handlers, so
        // deletes, changes and directory events cause no action.
        super.onFileDelete(file);
    }

    @Override
    public void onFileChange(File file) {
        super.onFileChange(file);
    }

    @Override
    public void onDirectoryCreate(File directory) {
        super.onDirectoryCreate(directory);
    }

    @Override
    public void onDirectoryDelete(File directory) {
        super.onDirectoryDelete(directory);
    }

    @Override
    public void onDirectoryChange(File directory) {
        super.onDirectoryChange(directory);
    }
}
