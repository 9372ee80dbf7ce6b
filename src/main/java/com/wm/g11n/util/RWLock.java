package com.wm.g11n.util;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Readers/writer lock. A writer waits until no other thread holds the lock.
 */
public class RWLock
  {
    private final ReentrantReadWriteLock m_lock = new ReentrantReadWriteLock();

    public void writeRequest()
      {
        m_lock.writeLock().lock();
      }

    /** Releases the write lock if the calling thread holds it. */
    public void writeDone()
      {
        if (m_lock.isWriteLockedByCurrentThread())
            m_lock.writeLock().unlock();
      }
  }
