package com.belnevik.danjuan.util;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 对于读写锁的使用控制
 *
    读写锁的特性
        多线程状态下进行写锁操作时，只有一个线程进行写操作并且 不能进行读操作
        多线程状态下进行读操作时，可以多个线程同时读取数据，但是不能进行写操作
        锁具有可重入性
    使用方式
        下面就是其使用的示例 如果当前线程已经有读锁，就会堵塞，等待读锁解锁后获取
            写锁，并非其他线程等待读锁。
            LockUtils.writeLock().lock();  //获取写锁
            try{
                // do something
            }finally{
                LockUtils.writeLock().unlock(); //释放写锁
            }
        同时获取锁只能以下顺序：写锁->读锁或者只有写锁。
       读锁的使用方式与写锁一样，并且需要在try/finally中使用，避免发生死锁，未
       释放锁
    解决问题
        加锁顺序不正确导致，释放未释放锁，一般会在加锁时候，应该将起放锁写在对应
        的lock代码行后面，避免不释放导致死锁
 *
 */
public class LockUtils {
    //非公平锁
    public static ReadWriteLock lock = new ReentrantReadWriteLock(false);

    /**
     * Every caller shares the same static lock, so this serializes all writers across the app.
     */
    public static Lock readLock() {
        return lock.readLock();
    }

    /**
     * The write lock is reentrant and may be downgraded to a read lock, but a thread holding the
     * read lock blocks forever if it asks for the write lock.
     */
    public static Lock writeLock() {
        return lock.writeLock();
    }
}
