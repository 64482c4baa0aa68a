// Stand-in for Xiaomi MiPush's LoggerInterface (MiPush SDK jar).
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {
    void setTag(String tag);

    void log(String content, Throwable t);

    void log(String content);
}
