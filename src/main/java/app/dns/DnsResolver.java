package app.dns;

import com.hpplay.sdk.source.mDNS.xbill.DNS.Name;
import com.hpplay.sdk.source.mDNS.xbill.DNS.a0;
import com.hpplay.sdk.source.mDNS.xbill.DNS.c0;
import com.hpplay.sdk.source.mDNS.xbill.DNS.r;

import java.io.Closeable;

/**
 * DNS 解析器接口
 */
public interface DnsResolver extends a0, Closeable {

    /**
     * 512 bytes is the classic DNS size limit for a UDP message without EDNS; longer replies come
     * back truncated.
     */
    int UDP_MAX_SIZE = 512;
    int DEFAULT_TIMEOUT = 6000;
    int INITIAL_RETRY_DELAY = 500;
    int MAX_RETRY_DELAY = 1000;

    void setPortAndLimit(int port, int maxRetry);

    c0 sendMessage(c0 query);

    Name[] getSearchPaths();

    void setTimeout(int millis);

    boolean isTcp();

    boolean isIgnoreTruncation();

    boolean isEdns();

    void sendRecord(r r, boolean reliable);

    c0 sendMessageAsync(c0 query);
}
