/*
 * Pairs a caller-supplied token with either a failure or a resolved record, so that a single
 * object reports the outcome of one send.
 */
package app.dns;

import org.xbill.DNS.Record;

public class SendResult {
    public Object token;
    public Exception error;
    public Record record = null;

    public SendResult(Object id, Exception e) {
        this.token = id;
        this.error = e;
    }

    public SendResult(Object id, Record r) {
        this.token = id;
        this.record = r;
    }

    public Exception getError() {
        return this.error;
    }

    public Object getToken() {
        return this.token;
    }

    public Record getRecord() {
        return this.record;
    }

    /**
     * A result built with a record leaves the error null, so it reports no error.
     */
    public boolean hasError() {
        return this.error != null;
    }
}
