package upload;

import java.io.File;

/**
 * Upload config from "/upload/getUploadConfig": the OSS post policy for one file, plus the url the
 * file has once uploaded. The local file is attached by UploadConfigRequest.getResult.
 */
public class UploadResultBean {
    public String accessKeyId;
    public String policy;
    public String signature;
    public String key;
    public String callback;
    // OSS endpoint the form is posted to
    public String host;
    // url of the file once uploaded
    public String url;
    public transient File file;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getPolicy() {
        return policy;
    }

    public String getSignature() {
        return signature;
    }

    public String getKey() {
        return key;
    }

    public String getCallback() {
        return callback;
    }

    public String getHost() {
        return host;
    }

    public String getUrl() {
        return url;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    /**
     * Path of the local file to upload; null until a file is attached.
     */
    public String getUploadUrl() {
        return file == null ? null : file.getPath();
    }
}
