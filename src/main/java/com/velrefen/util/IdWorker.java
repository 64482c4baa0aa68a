/*
 * Builds 64-bit ids from three parts: the milliseconds since a fixed start time, a 4-bit worker id
 * and a 10-bit per-millisecond counter. nextId keeps lastTimestamp and sequence between calls and
 * is synchronized, so concurrent calls on one instance do not reuse a sequence within a
 * millisecond. getId routes every caller through one shared instance.
 */
package com.velrefen.util;

/**
 * <p>
 * 基于SnowFlake思路的ID生成器:<br>
 * (当前时间截 - 开始时间截)左移14位，4位workerId，10位毫秒内序列号<br>
 * <p/>
 */
public class IdWorker {

    //sequence最大值，1023
    private final long sequenceMask;
    //最大机器id
    public static final long maxWorkerId = 15L;

    //毫秒内序列号
    private long sequence = 0L;
    //上次生成ID的时间截
    private long lastTimestamp = -1L;

    //worker的id
    private final long workerId;

    //开始时间截
    private static final long twepoch = 1288834974657L;
    private static final long workerIdBits = 4L;

    private static final long sequenceBits = 10L;
    private static final long workerIdShift = sequenceBits;
    /**
     * With a time delta D, worker 2 and sequence 3, the id is (D << 14) | (2 << 10) | 3, that is
     * D*16384 + 2048 + 3.
     */
    private static final long timestampLeftShift = sequenceBits + workerIdBits;

    // The generator that getId shares between calls.
    private static final IdWorker ID_WORKER = new IdWorker(2L);

    /**
     * 构造函数
     * @param workerId 机器id (0~15)
     */
    public IdWorker(final long workerId) {

        //sequence最大值，1023
        this.sequenceMask = -1L ^ -1L << sequenceBits;
        this.lastTimestamp = -1L;

        // Valid worker ids are 0 to 15, the range 4 bits can hold.
        if (workerId > maxWorkerId || workerId < 0) {
            throw new IllegalArgumentException(String.format("worker Id can't be greater than %d or less than 0", maxWorkerId));
        }
        this.workerId = workerId;
    }

    /**
     * 获得下一个ID (该方法是线程安全的)
     * @return SnowflakeId
     */
    public synchronized long nextId() {
        long timestamp = timeGen();

        if (this.lastTimestamp == timestamp) {
            //如果上一个timestamp与新产生的相等，则sequence加一(0-1023循环)
            this.sequence = (this.sequence + 1) & sequenceMask;
            //重新生成timestamp
            if (this.sequence == 0) {
                // A wrap to 0 means 1024 ids already came from this millisecond, so it spins until
                // the clock moves on, and the new millisecond starts at sequence 0.
                timestamp = tilNextMillis(this.lastTimestamp);
            }
        } else {
            // The first id of each new millisecond carries sequence 0.
            this.sequence = 0;
        }

        //如果当前时间小于上一次ID生成的时间戳，说明系统时钟回退过这个时候应当抛出异常
        if (timestamp < this.lastTimestamp) {
            try {
                throw new Exception(String.format("Clock moved backwards. Refusing to generate id for %d milliseconds", this.lastTimestamp - timestamp));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The next call compares against this to decide whether it is still in the same
        // millisecond.
        lastTimestamp = timestamp;

        //移位并通过或运算拼到一起组成64位的ID
        return ((timestamp - twepoch) << timestampLeftShift) |
                (this.workerId << workerIdShift) |
                this.sequence;
    }

    //保证返回的毫秒数在参数之后(阻塞到下一个毫秒，直到获得新的时间戳)
    private long tilNextMillis(final long lastTimestamp) {
        long timestamp = this.timeGen();
        // Busy-waits, reading the clock until it passes lastTimestamp.
        while (timestamp <= lastTimestamp) {
            timestamp = this.timeGen();
        }
        return timestamp;
    }

    //获得系统当前毫秒数
    private long timeGen() {
        return System.currentTimeMillis();
    }

    /**
     * 使用workerId为2的生成器生成一个ID
     * @return
     */
    public static long getId() {
        // One shared generator with worker id 2, so calls within one millisecond get new sequences.
        return ID_WORKER.nextId();
    }

}
