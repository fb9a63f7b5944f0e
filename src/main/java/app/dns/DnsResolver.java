/*
 * Declares a closeable resolver built on the dnsjava Resolver, adding port and retry limits,
 * search paths, transport flags, and synchronous, asynchronous and per-record sends.
 */
package app.dns;

import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.Record;
import org.xbill.DNS.Resolver;

import java.io.Closeable;

/**
 * DNS 解析器接口
 */
public interface DnsResolver extends Resolver, Closeable {

    /**
     * 512 bytes is the standard DNS size limit for a UDP message sent without EDNS.
     */
    int UDP_MAX_SIZE = 512;
    int DEFAULT_TIMEOUT = 6000;
    int INITIAL_RETRY_DELAY = 500;
    int MAX_RETRY_DELAY = 1000;

    void setPortAndLimit(int port, int maxRetry);

    Message sendMessage(Message query);

    Name[] getSearchPaths();

    void setTimeout(int millis);

    boolean isTcp();

    boolean isIgnoreTruncation();

    boolean isEdns();

    void sendRecord(Record r, boolean reliable);

    Message sendMessageAsync(Message query);
}
